/*
 * Carries a single int status, set once by the constructor and read through getStatus.
 */
package com.zenrotec.Property.Activity.eventbus;

public class ShenPiEvent {
    private int status;
    public ShenPiEvent(int status) {
        this.status = status;
    }
    public int getStatus() {
        return status;
    }
}
