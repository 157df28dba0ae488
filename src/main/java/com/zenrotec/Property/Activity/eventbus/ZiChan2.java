package com.zenrotec.Property.Activity.eventbus;

/**
 * Event carrying one message string as given.
 */
public class ZiChan2 {
    private String cleanerTaskMessage;
    public ZiChan2(String message) {
        this.cleanerTaskMessage = message;
    }
    public String getMessage() {
        return cleanerTaskMessage;
    }
}
