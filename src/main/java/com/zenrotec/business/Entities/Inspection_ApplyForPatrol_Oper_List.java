/*
 * Serializable row held in MY_KXSH's operation list; CreateDate is a java.util.Date while every
 * other field, ids included, is a String.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

/*
ID:ID
ApplyForPatrolID：巡查单ID
CID：小区ID
Oper：操作摘要
StaffID：操作人ID
StaffName：操作人姓名
StaffTel：操作人电话
CreateDate：时间
Remark：依据
 */
public class Inspection_ApplyForPatrol_Oper_List implements Serializable{
    public String ID;
    public String CID;
    public String ApplyForPatrolID;
    public String Oper;
    public String StaffID;
    public String StaffName;
    public String StaffTel;
    public Date CreateDate;
    public String Remark;
}
