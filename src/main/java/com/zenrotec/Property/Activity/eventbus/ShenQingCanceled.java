/*
 * The message is assigned only in the constructor and has no setter, so getMessage returns that
 * same value.
 */
package com.zenrotec.Property.Activity.eventbus;

/**
 * Event carrying one message string.
 */
public class ShenQingCanceled {
    private String message;
    public ShenQingCanceled(String message) {
        this.message = message;
    }
    public String getMessage() {
        return message;
    }
}
