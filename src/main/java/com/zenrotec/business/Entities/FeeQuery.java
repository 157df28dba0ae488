/*
 * Serializable id and name record with member and property ids; toString returns Name for display.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class FeeQuery implements Serializable {
    public String Id;
    public String Name;
    public String FaceMemberId;
    public String PropertyId;

    /**
     * Leaves FaceMemberId and PropertyId null.
     */
    public FeeQuery(String Id, String Name) {
        this.Id = Id;
        this.Name = Name;
    }

    public FeeQuery() {
    }

    @Override
    public String toString() {
        return Name;
    }
}
