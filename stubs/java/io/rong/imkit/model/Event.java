/* Stand-in for the Rong IM kit's events (no registry serves it). */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class Event {

    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;
        private final boolean offline;

        public OnReceiveMessageEvent(Message message, int left, boolean offline) {
            this.message = message;
            this.left = left;
            this.offline = offline;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }
}
