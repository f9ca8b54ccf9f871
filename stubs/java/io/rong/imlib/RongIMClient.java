/*
 * Stand-in for the Rong IM client library (an IM service no registry serves). It keeps the messages of each
 * conversation of this device in memory; a connected user has a client, named by his token. Messages travel
 * through stubs/server, at the address the system property api.base.url gives: a sent one is posted to im/send,
 * and while the user is connected a background poll fetches the ones sent to him from im/receive and hands each,
 * on the main thread, to the receive listeners.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The kit's listeners (its own receive listener, the open conversation screens). */
    private static final List<OnReceiveMessageListener> observers = new CopyOnWriteArrayList<>();
    private static RongIMClient client;
    private static OnReceiveMessageListener receiveListener;
    private final String userId;
    private final Map<String, List<Message>> conversations = new HashMap<>();
    private volatile boolean connected = true;

    private RongIMClient(String userId) {
        this.userId = userId;
    }

    /** The client of the connected user, or null before a connection. */
    public static RongIMClient getInstance() {
        return client;
    }

    public static RongIMClient connect(String userId) {
        if (client != null && client.userId.equals(userId)) return client;
        disconnect();
        client = new RongIMClient(userId);
        client.startReceiving();
        return client;
    }

    public static void disconnect() {
        if (client != null) client.connected = false;
        client = null;
    }

    public static void addObserver(OnReceiveMessageListener observer) {
        observers.add(observer);
    }

    public static void removeObserver(OnReceiveMessageListener observer) {
        observers.remove(observer);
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
        final JsonObject fields = new JsonObject();
        fields.addProperty("Token", userId);
        fields.addProperty("TargetId", targetId);
        fields.addProperty("Type", type.getName());
        fields.addProperty("Text", text);
        new Thread(new Runnable() {
            @Override
            public void run() {
                post("im/send", fields);
            }
        }, "RongIM-send").start();
        return message;
    }

    /** Fetches, every second while connected, the messages sent to this user since the last one fetched. */
    private void startReceiving() {
        Thread poll = new Thread(new Runnable() {
            @Override
            public void run() {
                long after = 0;
                while (connected) {
                    JsonObject fields = new JsonObject();
                    fields.addProperty("Token", userId);
                    fields.addProperty("After", after);
                    JsonObject reply = post("im/receive", fields);
                    JsonArray list = reply != null && reply.has("Messages") ? reply.getAsJsonArray("Messages") : new JsonArray();
                    for (int i = 0; i < list.size() && connected; i++) {
                        JsonObject m = list.get(i).getAsJsonObject();
                        after = Math.max(after, m.get("Id").getAsLong());
                        Conversation.ConversationType type = Conversation.ConversationType.valueOf(m.get("Type").getAsString().toUpperCase(Locale.US));
                        // a private message belongs to the conversation with its sender, a group one to the group's
                        String target = type == Conversation.ConversationType.PRIVATE ? m.get("UserId").getAsString() : m.get("TargetId").getAsString();
                        receive(new Message(type, target, m.get("UserId").getAsString(), m.get("Text").getAsString(), m.get("SentTime").getAsLong()), list.size() - 1 - i);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "RongIM-receive");
        poll.setDaemon(true);
        poll.start();
    }

    private void receive(final Message message, final int left) {
        synchronized (this) {
            store(message);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (receiveListener != null) receiveListener.onReceived(message, left);
                for (OnReceiveMessageListener observer : observers) observer.onReceived(message, left);
            }
        });
    }

    /** Posts {"Message":fields} to the server path; the reply, or null when there is no server or no answer. */
    private static JsonObject post(String path, JsonObject fields) {
        String base = System.getProperty("api.base.url");
        if (base == null) return null;
        JsonObject body = new JsonObject();
        body.add("Message", fields);
        Request request = new Request.Builder().url(base + path)
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body.toString())).build();
        try (Response response = HTTP.newCall(request).execute()) {
            JsonElement reply = JsonParser.parseString(response.body().string());
            return reply.isJsonObject() ? reply.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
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
