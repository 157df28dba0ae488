/*
 * Holds one approver or approval step, with UI expand and check flags and the staff and process
 * details.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class ShenPiManDetails implements Serializable {

    /**
     * StaffID : 3f1bb5271af246ddba73108aa18797d0
     * StaffName : 商三
     * StaffImg :
     */

    public boolean isExpand = true;
    /**
     * Starts false, so a freshly built or parsed entry is unchecked.
     */
    public boolean isChecked = false;
    public String StaffID;
    public String StaffName;
    public String StaffImg;
    public String Remark;//审批备注
    public String CreateDay;//审批时间
    public String ID;//流程id
    public String CID;
    /**
     * The step code is kept as a String, so comparisons must use string values such as "0", not
     * ints.
     */
    public String Types;//审批节点 0申请 1申请审批 2领取 3领取审批
    public String StaffTel;

    public ShenPiManDetails() {

    }

    /**
     * Sets only the three staff fields; the other Strings stay null and the flags keep their
     * defaults.
     */
    public ShenPiManDetails(String staffID, String staffName, String staffImg) {
        StaffID = staffID;
        StaffName = staffName;
        StaffImg = staffImg;
    }
}
