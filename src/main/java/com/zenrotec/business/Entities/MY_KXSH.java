/*
 * Serializable record with order number, staff, Integer status, date and remark, plus three nested
 * lists of Inspection_ApplyForPatrol detailer, approver and operation rows, each row also carrying
 * an ApplyForPatrolID.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MY_KXSH implements Serializable {
    public String OrderNumber;
    public String StaffName;
    public String StaffTel;
    public Integer Status;
    public Date CreateDate;
    public String CID;
    public String ID;
    public String StaffID;
    public String Remark;
    public List<Inspection_ApplyForPatrol_Detailer_List> Inspection_ApplyForPatrol_Detailer_List;
    public List<Inspection_ApplyForPatrol_Approver_List> Inspection_ApplyForPatrol_Approver_List;
    public List<Inspection_ApplyForPatrol_Oper_List> Inspection_ApplyForPatrol_Oper_List;

}
