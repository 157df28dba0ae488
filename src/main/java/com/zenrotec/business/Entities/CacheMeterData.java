/*
 * Serializable record of one meter reading as entered: who, when, where, which meter and the
 * value, all as strings.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class    CacheMeterData implements Serializable {
    /*
    * 员工Id
    * */
    public String StaffID;
    /*
    * 抄表时间
    * */
    public String SelectTime;
    /*
    * 场所Id
    * */
    public String GUID;
    /*
    * 本次抄表数
    * */
    public String ThisMeterReading;
    /*
    * 表具Id
    * */
    public String MeterID;
    /*
    * 创建时间
    * */
    public String Created;
    /*
    * 更新时间
    * */
    public String Updated;
    /*
    * 抄表方式
    * */
    public String Memo;

    /**
     * Leaves every field null so they can be filled one by one.
     */
    public CacheMeterData() {
    }

    /**
     * Every argument is a String, so the order must match exactly: staff, select time, GUID,
     * reading, meter, created, updated, memo.
     */
    public CacheMeterData(String staffID, String selectTime, String GUID, String thisMeterReading, String meterID, String created, String updated, String memo) {
        StaffID = staffID;
        SelectTime = selectTime;
        this.GUID = GUID;
        ThisMeterReading = thisMeterReading;
        MeterID = meterID;
        Created = created;
        Updated = updated;
        Memo = memo;
    }
}
