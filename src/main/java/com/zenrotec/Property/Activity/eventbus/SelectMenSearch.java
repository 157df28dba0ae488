/*
 * Carries one id string, which getMessage returns despite the getter's name.
 */
package com.zenrotec.Property.Activity.eventbus;

public class SelectMenSearch {
    private String id;

    public SelectMenSearch(String id) {
        this.id = id;
    }

    public String getMessage() {
        return id;
    }
}
