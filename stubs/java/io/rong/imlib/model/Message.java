/* Stand-in for the Rong IM library's message model (no registry serves it): a text message of one conversation. */
package io.rong.imlib.model;

import io.rong.message.TextMessage;

/**
 * Holds one text message: getContent always gives a TextMessage, where the Rong library's gives a
 * MessageContent, which TextMessage extends.
 */
public class Message {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final TextMessage content;
    private final long sentTime;

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId, String text, long sentTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = new TextMessage(text);
        this.sentTime = sentTime;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public TextMessage getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
