/*
 * Bundles an int status, a cid, two string lists (tmids and detailids) and a NewPollingUploadTask
 * list, all passed to one constructor and read back as the same references.
 */
package com.zenrotec.Property.Activity.eventbus.newpolling;

import com.zenrotec.business.Entities.NewPollingUploadTask;

import java.util.List;

public class NewPollingHomeEvent {
    private int mStatus;
    private String cid;
    private List<String> mTmids;
    private List<String> mDetailids;
    private List<NewPollingUploadTask> mUploadTasks;

    /**
     * Nothing checks that tmids and detailids have matching sizes or that any argument is
     * non-null.
     */
    public NewPollingHomeEvent(int status,String cid,List<String> tmids,List<String> detailids,List<NewPollingUploadTask> uploadTasks){
        this.mStatus = status;
        this.cid = cid;
        this.mTmids = tmids;
        this.mDetailids = detailids;
        this.mUploadTasks = uploadTasks;
    }

    public String getCid() {
        return cid;
    }
    public  int getStatus() {
        return  mStatus;
    }

    public List<String> getTmids() {
        return mTmids;
    }

    public List<String> getDetailids() {
        return mDetailids;
    }
    /**
     * Returns the uploadTasks list, under a getter name that differs from its field.
     */
    public List<NewPollingUploadTask> getUploadData() {return mUploadTasks;}
}
