/*
 * Serializable approval entry holding an id, a display name and a head id, all set by the
 * constructor.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class APP_ApprovalInfo implements Serializable {
    public String ApprovalID;
    public String ApprovalName;
    public String HeadID;

    public APP_ApprovalInfo(String ApprovalID, String ApprovalName, String HeadID) {
        this.ApprovalID = ApprovalID;
        this.ApprovalName = ApprovalName;
        this.HeadID = HeadID;
    }
}
