/*
 * Same shape as KX_DB: one cid string fixed at construction.
 */
package com.zenrotec.Property.Activity.eventbus.newpolling;

public class KX_YB {
    private String cid;
    public KX_YB(String cid) {
        this.cid = cid;
    }
    public String getCid() {
        return cid;
    }
}
