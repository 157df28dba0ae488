/*
 * Serializable record of one meter reading entry, made only of public fields with no behaviour.
 * Readings, prices and payable amounts are held as strings, so any arithmetic must parse them
 * first.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

/**
 * desc：抄表记录列表实体
 **/

public class MeterRecordList implements Serializable
{
    public String Payable;      // 应缴
    public String CutRecord;    // 立抄
    public String MeterRoomNO;  // 表编号
    public String SumRecord;
    public String Price;            // 单价
    public String MeterRoomID;  // 户表唯一标识
    public String ThisRecord;
    public String Memo;
    public String StatusName;
    public String TieredRecord;
    public String MeterRange;
    public Boolean Approve;
    public String Community_Name;
    public Date ReadingTime;
    /**
     * CommunityId and Community_Id are independent fields, and nothing here keeps them in step.
     */
    public String CommunityId;
    public String Id;
    public String Community_Id;
    public String PrevRecord;
    public String StaffName;
    public String MeterRoomName;
    public String StaffId;
    public String RoomId;
    public String RoomAbb;
    /**
     * Updated, Created and ReadingTime are Date objects, unlike the string-valued readings.
     */
    public Date Updated;
    public Boolean Status;
    public Date Created;

}
