/*
 * Serializable approver entry with ids, name, phone, head image, an Integer approval type and an
 * IsApproval flag.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Inventory_Approval_List implements Serializable {
    public String ID;
    public String CID;
    public String TID;
    public String ApprovalID;
    public String ApprovalName;
    public String ApprovalTel;
    public String HeadImg;
    public Integer ApprovalType;
    public Boolean IsApproval;
}
