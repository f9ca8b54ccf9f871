/*
 * Opens a chat screen from a data URI. The last path segment picks the conversation type, and
 * query parameters give the target and the title. The URI is then rebuilt into one that the
 * embedded conversation fragment loads. If the URI uses the rong scheme, and either the IM client
 * is absent or the launch came from a push, it first connects with the cached player's token and
 * shows the conversation again once connected.
 */
package com.caldelio.helper.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

import app.im.ConversationListener;

public class ConversationActivity extends BaseA {

  public String title;
  public String targetId;
  public String targetIds;
  public Conversation.ConversationType conversationType;
  public String token;

  public final void handleRoutingIntent(Intent intent) {
    if (intent == null || intent.getData() == null) return;
    String scheme = intent.getData().getScheme();

    if (scheme.equals("rong")) {
      // A push launch always reconnects, even when a client already exists; other launches
      // reconnect only when no client is present.
      if (intent.getData().getQueryParameter("push") != null && intent.getData().getQueryParameter("push").equals("true")) {
        connectRong(token);
      } else {
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
          connectRong(token);
        } else {
          showConversation(conversationType, targetId);
        }
      }
    }
  }

  // Connect only from the main process.
  @SuppressLint("NewApi") public final void connectRong(String token) {
    // In any other process nothing happens, so the fragment keeps the URI that parseIntent gave
    // it.
    if (this.getApplicationInfo().packageName.equals(SmartHelperApplication.getProcessName(this.getApplicationContext()))) {
      RongIM.connect(token, new RongIMClient.ConnectCallback() {

        @Override public void onSuccess(String userid) {
          showConversation(conversationType, targetId);
        }

        @Override public void onError(RongIMClient.ErrorCode errorCode) {

        }

        @Override public void onTokenIncorrect() {

        }
      });
    }
  }

  public final void initDefaults() {
  }

  public final void setTitleRes(int id) {
    title(id);
  }

  public final void setTitleText(String t) {
    setTitle(t);
  }

  public final void setBehaviorListener() {
    // This needs targetId, so it runs after parseIntent in onCreate; the listener is set on RongIM
    // as a whole, not just on this screen.
    RongIM.setConversationBehaviorListener(new ConversationListener(mPlayer.Id, targetId));
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout must be set before parseIntent, because showConversation looks up the fragment
    // with id conversation inside it.
    setContentView(R.layout.rong_home_a);

    Intent intent = getIntent();

    // The token comes from the Player object cached under its class's simple name. It is read
    // before handleRoutingIntent, which may connect with it.
    token = ((Player) VooCache.get(this).getAsObject(Player.class.getSimpleName())).RongToken;

    initDefaults();
    parseIntent(intent);
    handleRoutingIntent(intent);
    setBehaviorListener();
  }

  public final void parseIntent(Intent intent) {
    targetId = intent.getData().getQueryParameter("targetId");
    title = intent.getData().getQueryParameter("title");
    targetIds = intent.getData().getQueryParameter("targetIds");

    // Uppercasing with Locale.US turns a segment of private into PRIVATE on any device locale; a
    // segment that names no type makes valueOf throw IllegalArgumentException.
    conversationType =
        Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));

    showConversation(conversationType, targetId);

    // Private chats take their title from the URI, groups use a fixed string resource, and other
    // types leave the title unchanged.
    switch (conversationType) {
      case PRIVATE:
        setTitleText(title);
        break;
      case GROUP:
        setTitleRes(R.string.tab_chat_group);
        break;
    }
  }

  @SuppressLint("NewApi") public final void showConversation(Conversation.ConversationType type, String targetId) {
    ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
    Uri uri = Uri.parse("rong://" + this.getApplicationInfo().packageName).buildUpon()
        .appendPath("conversation")
        .appendPath(type.getName().toLowerCase())
        .appendQueryParameter("targetId", targetId)
        .build();
    fragment.setUri(uri);
  }
}
