/*
 * A serializable reply holding a patrol point's Id and its new Status, both as text, read through
 * getters.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * The reply to a patrol-point submission: the point's Id and its new Status.
 */
public class PatrolSuccess implements Serializable {
    public String Id;
    public String Status;

    public String getId() {
        return Id;
    }

    public String getStatus() {
        return Status;
    }
}
