/*
 * One expense line of a reimbursement subtask. Money is a Double, the date is a string, and Types
 * is an Integer code whose values are listed beside the field.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Reimbursement_Detail_List implements Serializable{
    public String ReimbursementID; //子任务ID
    public String CID;
    public String ID;
    public String Remark; //备注
    public String TID;
    public Double Money; //费用
    public String PDate; //日期
    public String Context; //费用内容描述
    public Integer Types; //费用类型0-20(费用类型：0燃料费,1路桥费,2住宿费,3餐费,4保险费,5维修费,6保养费,7车损费,8罚款,20其他费用)

}
