/*
 * Serializable record for one meter location's reading: ids, names, the previous and current
 * readings, a confirmation flag with its rejection reason, and timestamps.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CacheGuidData implements Serializable {
    /*
    * 场所id
    * */
    public String Id;
    /*
    * 业主已确认
    * */
    public Boolean Status;
    /*
    * 驳回原因
    * */
    public String Reason;
    /*
    * 场所名称
    * */
    public String MeterRoomName;
    /*
    * 场所编号
    * */
    public String MeterRoomNO;
    /*
    * 场所简称
    * */
    public String RoomAbb;
    /*
    * 上月抄表数
    * */
    public String PrevRecord;
    /*
    * 本月抄表数
    * */
    public String ThisRecord;
    /*
    * 抄表时间
    * */
    public String Created;
    /**
     * Kept next to Created as a separate string; nothing in this class derives one from the other.
     */
    public String CreatedStr;
    /*
    * 场所编号
    * */
    public String MeterRoomID;
    /*
    * 场所上次抄表时间
    * */
    public String LastTime;
    /**
     * Likewise set on its own, apart from LastTime.
     */
    public String LastTimeStr;
}
