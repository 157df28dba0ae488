/*
 * Serializable per-staff completion record: ids, name, phone, a Boolean status with its display
 * name and a completed count.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Inspection_NewTask_Staff_CompletedStatus implements Serializable{
    public String NTMID;
    public String StaffID;
    public String StaffName;
    public String StaffTel;
    public Boolean Status;
    public String StatusName;
    public Integer CompletedCnt;
}
