/* Stand-in for the Rong IM client library (an IM service no registry serves): the types the app's code uses. */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    public enum ErrorCode {
        RC_CONN_ID_REJECT, RC_NET_UNAVAILABLE, UNKNOWN
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** One receiver for the app's incoming messages: the same slot RongIM's setter fills. */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        io.rong.imkit.RongIM.setOnReceiveMessageListener(listener);
    }
}
