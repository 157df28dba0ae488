/*
 * Immutable after construction. getMessage returns exactly the string passed in, null included.
 */
package com.zenrotec.Property.Activity.eventbus;

/**
 * Event carrying one message string as given.
 */
public class ZiChanLingYongEvent {
    private String message;
    public ZiChanLingYongEvent(String message) {
        this.message = message;
    }
    public String getMessage() {
        return message;
    }
}
