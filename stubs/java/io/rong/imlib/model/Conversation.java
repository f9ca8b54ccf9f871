/* Stand-in for the Rong IM library's conversation model (no registry serves it). */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP, SYSTEM
    }
}
