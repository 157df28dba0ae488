package com.zenrotec.Property.Activity.eventbus;

public class ZiChan1 {
    private String cleanerTaskMessage;
    /**
     * Stores the two strings joined. ("a", "b") gives "ab"; a null part is joined as the text
     * "null".
     */
    public ZiChan1(String str,String str1) {
        this.cleanerTaskMessage = str + str1;
    }
    public String getMessage() {
        return cleanerTaskMessage;
    }
}
