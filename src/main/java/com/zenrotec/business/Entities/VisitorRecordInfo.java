/*
 * Serializable visitor pass record with only public fields for ids, names, phones, codes and times
 * and no logic, so every value arrives exactly as whatever fills it sets it.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class VisitorRecordInfo implements Serializable {

public String Id;
    public String CommunityId;
    public String SponsorId;
    public String SponsorName;
    public String PassInId;
    public String PassInName;
    public String PassOutId;
    public String PassOutName;
    public String InviterName;
    public String InviterTel;
    public String SponsorTel;
    public Integer IdentityType;//1：居民2：租客3：员工4：物业
        public Integer InputType;//输入方式 1、人工登记2、扫码识别
        public String CarNo;
    public Integer Status;//0=已申请 10=访客审批通过 11=访客审批未通过 20=业主审批通过 21=业主审批未通过 40=访客在小区内 50=申请作废 60=访客离开小区
        public String Memo;
    public String MemoOut;
    /**
     * Times are kept as text, and the Str fields below hold separate display strings; nothing here
     * keeps the two in step.
     */
    public String TimeIn;
    public String TimeOut;

    public String RoomId;
    public String Created;
    public String CreatedStr;
    public Boolean IsDriving;


    public String RoomNo;

    public String Date;
    public String DateStr;
    public String TimeInStr;
    public String TimeOutStr;
    public String Reasons;

}
