/*
 * Holds one step in a service timeline: the node, the operator and the assigned staff. OperateDay
 * is typed as Date, so whatever fills this object must convert its time text into a Date.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class ServicesTimeLine implements Serializable {
    public String Explain;
    public String ID;
    public String NodesID;
    public String NodesName;
    public Date OperateDay;
    public String OperateID;
    public String OperateName;
    public String RID;
    public String Remark;
    public String StaffID;
    public String StaffName;
    public String StaffTel;
}
