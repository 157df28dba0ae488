/*
 * Public fields only: operator and staff ids and names, the creation Date, the linked
 * reimbursement id and a remark.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

//子任务的执行日志数据
public class Reimbursement_Oper_List implements Serializable {
    public String CID;
    public String  StaffName;
    public Date  CreateDay;
    public String   ReimbursementID; //子任务的ID
    public String  StaffID;   //报销管理表 的ID
    public String   ID;
    public String  OperName;
    public String   OperID;
    public String   Remark;
}
