// Stand-in for the RongIM chat SDK (io.rong.imlib.model.Conversation): a conversation (type and
// target) with its latest message.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM;

        /** The lower-case name used in conversation Uris. */
        public String getName() { return name().toLowerCase(Locale.ROOT); }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private Message latestMessage;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() { return conversationType; }

    public String getTargetId() { return targetId; }

    public Message getLatestMessage() { return latestMessage; }

    public void setLatestMessage(Message latestMessage) { this.latestMessage = latestMessage; }
}
