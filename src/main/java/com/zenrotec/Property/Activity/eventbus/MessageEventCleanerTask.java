/*
 * Holds one message string set by the constructor; there is no setter, so getMessage returns
 * exactly that value, or null if null was passed.
 */
package com.zenrotec.Property.Activity.eventbus;

public class MessageEventCleanerTask {
    private String cleanerTaskMessage;
    public MessageEventCleanerTask(String message) {
        this.cleanerTaskMessage = message;
    }
    public String getMessage() {
        return cleanerTaskMessage;
    }
}
