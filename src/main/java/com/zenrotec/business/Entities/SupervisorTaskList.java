/*
 * Holds a supervisor task: title, remark, status and count codes, dates and the assigned StaffInfo
 * list.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SupervisorTaskList implements Serializable {
    /**
     * ID : 85df64b584344062bb655aa3398235dc
     * Title : 任务1
     * Remark : d去i去大北京二伽利略建档立卡i级录取
     * Status : 1
     * FCnt : 0
     * CreateDay : 17日29号1270
     * BeginDate : 2017-07-17T14:31:05.173
     * EndDate : 2017-07-29T11:21.703
     * StaffInfo : [{"StaffID":"z94476944250398b1fff2e3f59f38244e9f8b6d996s","Name":"","Tel":"","NTMID":"d26a588c634c43959d57aa38fb708xcd","NotStartedCnt":0,"CompletedCnt":0},{"StaffID":"a0c5a0b0e390474f9693e148010fb60b","Name":"","Tel":"","NTMID":"","NotStartedCnt":0,"CompletedCnt":0}]
     */
    public String ID;
    public String Title;
    public String Remark;
    public Integer Status;
    public Integer FCnt;
    /**
     * CreateDay is a plain String, while the begin and end dates are Date, so only those two need
     * date parsing.
     */
    public String CreateDay;
    public Date BeginDate;
    public Date EndDate;
    /**
     * Null if the payload omits it.
     */
    public List<StaffInfo> StaffInfo;
}
