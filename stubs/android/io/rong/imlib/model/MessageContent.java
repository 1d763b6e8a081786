// Stand-in for the RongIM chat SDK (io.rong.imlib.model.MessageContent): what a message carries.
package io.rong.imlib.model;

public abstract class MessageContent {
    /** A short text for conversation lists. */
    public abstract String getSummary();
}
