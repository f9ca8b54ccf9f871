/*
 * Stand-in for the Rong IM client library (an IM service no registry serves). It keeps the messages of each
 * conversation of this device in memory; a connected user has a client. Delivery between users is left to the
 * app's own requests (friend/sendMessage).
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    public enum ErrorCode {
        RC_CONN_ID_REJECT, RC_NET_UNAVAILABLE, UNKNOWN
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static RongIMClient client;
    private static OnReceiveMessageListener receiveListener;
    private final String userId;
    private final Map<String, List<Message>> conversations = new HashMap<>();

    private RongIMClient(String userId) {
        this.userId = userId;
    }

    /** The client of the connected user, or null before a connection. */
    public static RongIMClient getInstance() {
        return client;
    }

    public static RongIMClient connect(String userId) {
        client = new RongIMClient(userId);
        return client;
    }

    public static void disconnect() {
        client = null;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public String getCurrentUserId() {
        return userId;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    /** The messages of one conversation, oldest first. */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = conversations.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    public synchronized Message sendMessage(Conversation.ConversationType type, String targetId, String text) {
        Message message = new Message(type, targetId, userId, text, System.currentTimeMillis());
        store(message);
        return message;
    }


    private void store(Message message) {
        String k = key(message.getConversationType(), message.getTargetId());
        if (!conversations.containsKey(k)) conversations.put(k, new ArrayList<Message>());
        conversations.get(k).add(message);
    }

    public synchronized void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        conversations.remove(key(type, targetId));
        if (callback != null) callback.onSuccess(true);
    }
}
