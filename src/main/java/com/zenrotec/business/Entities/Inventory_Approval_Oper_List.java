/*
 * Serializable operation record: ids, approval type as text, operator and staff names, a remark
 * and a creation Date.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class Inventory_Approval_Oper_List implements Serializable {
    public String ID;
    public String CID;
    public String TID;
    public String ApprovalType;
    public String OperID;
    public String OperName;
    public String StaffID;
    public String StaffName;
    public String Remark;
    public Date CreateDay;
}
