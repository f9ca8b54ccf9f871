/*
 * Extends the IM library's conversation fragment so that each text sent with its send button is
 * also reported to the app's server. A successful report posts a SendEvent on EventBus.
 */
package com.caldelio.helper.im;

import app.friend.FriendApi;

import android.net.Uri;
import android.view.View;

import com.caldelio.helper.bean.ResultSuccess;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.network.NetworkCallback;

import io.rong.imkit.fragment.ConversationFragment;

import org.greenrobot.eventbus.EventBus;

public class RongConversationFragment extends ConversationFragment {

  public boolean sendEnabled = true;

  public String targetId;

  @Override public void initFragment(Uri uri) {
    super.initFragment(uri);
    if (uri != null) {
      targetId = uri.getQueryParameter("targetId");
    }
  }

  @Override public void onSendToggleClick(View v, String text) {
    super.onSendToggleClick(v, text);
    ConversationActivity activity = (ConversationActivity) getActivity();
    // The last argument is 1 until the first successful report flips sendEnabled, then 0 for the
    // life of this fragment; the host must be a ConversationActivity or the cast fails.
    FriendApi.getDefault().sendMessage(new NetworkCallback<ResultSuccess>() {

      @Override public void onSuccess(ResultSuccess data) {
        if (data != null) {
          sendEnabled = false;
          EventBus.getDefault().post(new ImHomeActivity.SendEvent(targetId));
        }
      }
    }, activity.mPlayer.Id, activity.targetId, text, sendEnabled ? "1" : "0");
  }
}
