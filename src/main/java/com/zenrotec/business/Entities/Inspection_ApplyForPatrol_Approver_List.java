/*
 * Serializable approver row held in MY_KXSH lists; every field, Status included, is a String, and
 * ApplyForPatrolID refers back to the owning record.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/*
审核人表
ID:ID
ApplyForPatrolID：巡查单外键
CID：小区ID
StaffID：审核人ID
StaffName：审核人姓名
StaffTel：审核人电话
Status：审核状态
 */

public class Inspection_ApplyForPatrol_Approver_List implements Serializable {
    public String ID;
    public String CID;
    public String ApplyForPatrolID;
    public String StaffID;
    public String StaffName;
    public String StaffTel;
    public String Status;
}
