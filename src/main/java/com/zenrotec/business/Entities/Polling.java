/*
 * Facility inspection summary held in public fields: community, title, creation date, total and
 * unfinished counts, completion flag and the inspecting staff. ALLCNT and NCNT are Integer
 * wrappers, so unboxing one that was never set throws NullPointerException.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class Polling implements Serializable {
    public String CommunityID;//小区编号
    public Date CreateDay;
    public String Title;
    public String WFName;
    public Integer ALLCNT; //总任务
    public Integer NCNT; //未完成任务
    public Boolean IsComplete;
    public String CommunityName;
    public String FWID;//内容ID
    public String ID;
    public String InspectionStaffID;//Polling_Staff_S_List 这个表内的数据；
    public String InspectionStaffName;
    public String InspectionStaffTel;
}
