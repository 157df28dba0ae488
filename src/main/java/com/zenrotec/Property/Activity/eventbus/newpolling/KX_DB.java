/*
 * Carries one cid string, set by the constructor and returned by getCid.
 */
package com.zenrotec.Property.Activity.eventbus.newpolling;

public class KX_DB {
    private String cid;
    public KX_DB(String cid) {
        this.cid = cid;
    }
    public String getCid() {
        return cid;
    }
}
