/*
 * ZiChanFragmentInUse splits the joined message back apart: its first character picks the request
 * and the rest is sent as the id.
 */
package com.zenrotec.Property.Activity.eventbus;

public class ZiChanInUseEvent {
    private String message;
    /**
     * Stores the two strings joined. ("a", "b") gives "ab"; a null part is joined as the text
     * "null".
     */
    public ZiChanInUseEvent(String str,String str1) {
        this.message = str + str1;
    }
    public String getMessage() {
        return message;
    }
}
