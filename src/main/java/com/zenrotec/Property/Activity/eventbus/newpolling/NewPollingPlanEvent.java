/*
 * Like NewPollingHomeEvent without the status and upload tasks: holds a cid plus tmids and
 * detailids lists, stored and returned as the same references.
 */
package com.zenrotec.Property.Activity.eventbus.newpolling;

import java.util.List;

public class NewPollingPlanEvent {
    private String cid;

    private List<String> mTmids;
    private List<String> mDetailids;
    public NewPollingPlanEvent(String cid,List<String> tmids,List<String> detailids){
        this.cid = cid;
        this.mTmids = tmids;
        this.mDetailids = detailids;
    }

    public String getCid() {
        return cid;
    }
    public List<String> getTmids() {
        return mTmids;
    }

    public List<String> getDetailids() {
        return mDetailids;
    }
}
