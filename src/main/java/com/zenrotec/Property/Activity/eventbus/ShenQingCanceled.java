package com.zenrotec.Property.Activity.eventbus;

/**
 * Event carrying one message string, stored in a field named cleanerTaskMessage.
 */
public class ShenQingCanceled {
    private String cleanerTaskMessage;
    public ShenQingCanceled(String message) {
        this.cleanerTaskMessage = message;
    }
    public String getMessage() {
        return cleanerTaskMessage;
    }
}
