/*
 * Holds a staff member's completed task: a name, begin and end dates, and a list of UserDetail
 * records. Each UserDetail carries the submitter's info and the answered template items.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class StaffCompleteDetail implements Serializable {

    /**
     * Name : qqq
     * BeginDay : 2863-01-24T08:00:00+08:00
     * EndDay : 2863-01-24T08:00:00+08:00
     * UserDetail : [{"ID":"42bd4c8cab174c72833b430d11d8f7a7","TMID":"dfgdtewr1456365","FName":"186xxxxxxxx","UserSubInfo":{"StaffTel":"","StaffName":"123","CompleteDay":"2863-01-24T08:00:00+08:00","longitude":"123123","latitude":"2000","Remark":"qwqeradfa","IsError":true,"InternalNewsNumber":"13和72","RemarkErrorImg":""},"UserSubTemp":[{"ID":"69","TID":"845930","Types":"S","TypesName":"","Sort":"2","StaffName":"","StaffTel":"","CreateDay":"2863-01-24T08:00:00+08:00","Title":"is?1标题1","Values":"10","LastOptionDay":"全部","ITF":[]},{"ID":"70","TID":"845930","Types":"N","TypesName":"sdfsdf","Sort":"5","StaffName":"","StaffTel":"","CreateDay":"2863-01-24T08:00:00+08:00","Title":"数据对方","Values":"234","LastOptionDay":"全部","ITF":[]}]}]
     */
    public String Name;
    /**
     * Both ends are Dates, while the sample shows ISO-8601 text with an offset, which the reader
     * must parse.
     */
    public Date BeginDay;
    public Date EndDay;
    /**
     * Null when absent.
     */
    public List<UserDetail> UserDetail;
}
