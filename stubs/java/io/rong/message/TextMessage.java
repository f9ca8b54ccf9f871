/* Stand-in for the Rong IM text message content (no registry serves it). */
package io.rong.message;

public class TextMessage {
    private final String content;

    public TextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
