/*
 * Handles taps inside RongIM conversation screens. A portrait tap in a private chat looks up the
 * tapped user's friend record through FriendApi and opens ImDetailActivity with it. The viewer's
 * own portrait and every other gesture start nothing here, and every gesture other than a
 * private-chat portrait tap returns false.
 */
package app.im;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.friend.FriendApi;

import com.caldelio.helper.im.activity.detail.ImDetailActivity;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.network.NetworkCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * conversation listener
 */
public class ConversationListener implements RongIM.ConversationBehaviorListener {

    /**
     * Compared with the tapped user's id so that taps on the viewer's own portrait open nothing,
     * and passed as the first user id in the friend lookup.
     */
    public final String currentUserId;
    public final String token;

    public ConversationListener(String currentUserId, String token) {
        this.token = token;
        this.currentUserId = currentUserId;
    }

    @Override
    public boolean onUserPortraitClick(final Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        // Only private conversations are handled here; group and other conversation types return
        // false.
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            // The viewer's own portrait returns true without starting any lookup or screen.
            if (currentUserId.equals(userInfo.getUserId())) {
                return true;
            }
            // The lookup is asynchronous: true is returned at once, and the detail screen opens
            // later, only if onSuccess is called.
            FriendApi.getDefault()
                    .getFriendInfo(new NetworkCallback<Friend>() {
                        @Override
                        public void onSuccess(Friend im) {
                            Intent intent = new Intent(context, ImDetailActivity.class);
                            // "1".equals tolerates a null Status; Status "1" gives detail type 2,
                            // and any other value, null included, gives type 1.
                            intent.putExtra("im_detail_type", "1".equals(im.Status) ? 2:1);
                            intent.putExtra("im_friend", im);
                            context.startActivity(intent);
                        }
                    }, currentUserId, userInfo.getUserId());
            return true;
        }
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

}
