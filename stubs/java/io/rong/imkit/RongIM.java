/*
 * Stand-in for the Rong IM kit (an IM service no registry serves): it keeps the listeners and the connected user;
 * a connection succeeds for any non-empty token, and the received messages go to the kit's receive listener. Conversations open as the kit opens them, through a
 * rong://<package>/conversation/<type>?targetId=..&title=.. link that the app's conversation screen handles.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Gives the name and portrait of a user the conversation shows. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static final java.util.Map<String, UserInfo> userInfoCache = new java.util.HashMap<>();
    private static Context appContext;
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static ConversationBehaviorListener behaviorListener;
    private static String userId;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.removeObserver(receiveListener);
        receiveListener = listener;
        if (listener != null) RongIMClient.addObserver(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean cacheInfo) {
        // The provider is kept, but nothing here asks it for user info, and cacheInfo is ignored.
        // The real kit calls the provider when it shows a user and caches the result when
        // cacheInfo is true.
        userInfoProvider = provider;
    }

    public void refreshUserInfoCache(UserInfo info) {
        userInfoCache.put(info.getUserId(), info);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            callback.onTokenIncorrect();
            return;
        }
        // Any non-empty token connects, and the token itself becomes the user id. The real kit
        // sends the token to Rong's server and gets the user id back.
        userId = token;
        RongIMClient.connect(userId);
        callback.onSuccess(userId);
    }

    /** The client of the connected user, or null before a connection. */
    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        if (RongIMClient.getInstance() == null) {
            callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void logout() {
        userId = null;
        RongIMClient.disconnect();
    }
}
