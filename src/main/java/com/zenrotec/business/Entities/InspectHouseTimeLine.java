/*
 * Serializable; Status is a boxed Integer and Created is kept as text rather than a Date.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/*
审核明细：
Created:时间
Status：状态
StaffName：员工名称
StaffTel：员工电话
Memo：备注
 */
public class InspectHouseTimeLine implements  Serializable{
    public String StaffName;
    public String StaffTel;
    public Integer Status;
    public String  Memo;
    public String Created;

}
