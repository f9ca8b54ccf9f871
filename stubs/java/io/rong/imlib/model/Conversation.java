/* Stand-in for the Rong IM library's conversation model (no registry serves it). */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP, SYSTEM;

        /** The name used in conversation links, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
