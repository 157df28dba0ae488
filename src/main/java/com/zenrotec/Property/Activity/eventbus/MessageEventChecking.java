/*
 * Immutable holder for one message string: the field is final and set once in the constructor, so
 * getMessage always returns that value.
 */
package com.zenrotec.Property.Activity.eventbus;

//事件类型
public class MessageEventChecking {
    private final String checkingMessage;
    public MessageEventChecking(String message) {
        this.checkingMessage = message;
    }
    public String getMessage() {
        return checkingMessage;
    }
}
