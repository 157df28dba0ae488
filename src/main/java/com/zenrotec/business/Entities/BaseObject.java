/*
 * A serializable Id and Name pair used as a list item in pickers and adapters.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * An Id and a Name: the entrance-guard lists (companies, communities, units, unit numbers, the
 * CNO/PBNO/UBNO values) and the door types the swiping-card screen builds itself.
 */
public class BaseObject implements Serializable {
    public String Id;
    public String Name;

    /**
     * Leaves Id and Name null until they are set.
     */
    public BaseObject() {
    }

    public BaseObject(String id, String name) {
        Id = id;
        Name = name;
    }

    /**
     * Pickers and adapters show the Name.
     */
    @Override
    public String toString() {
        // A null Name makes toString return null.
        return Name;
    }
}
