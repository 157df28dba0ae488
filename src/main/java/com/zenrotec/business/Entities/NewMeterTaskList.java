/*
 * Describes one meter-reading task through public fields set by one of two constructors. The
 * longer constructor also fills the template name and id, the range and the building, which the
 * shorter one leaves null. Every int field is primitive and defaults to 0 rather than null.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * desc：抄表任务列表实体
 **/

public class NewMeterTaskList implements Serializable
{
    public  String mCid;
    public  String mUUID;
    public String taskName;
    public int meterType;
    public int isReading;
    public int meterCount;
    public int isFee;  //表示是否是上家未处理过来的数据  1  是 0 否
    public String createTime;
    /**
     * createTimeSrtr is stored next to createTime with no link between them; both are taken as
     * given.
     */
    public String createTimeSrtr;
    public String endTime;
    public String workingTime;
    public String buildingId;
    public String meterTempletName;  // 模板名称
    public String meterTempletId;  // 模板ID
    public String meterRange;  // 户表范围：（公共楼栋or房屋）

    //初始化任务列表
    public NewMeterTaskList(String mUUID,String mCid,String taskName, int meterType, int isReading, int meterCount, String createTime, String createTimeSrtr, String endTime, String workingTime,int isFee) {
        // The signature takes mUUID before mCid and isFee last, unlike the assignment order here,
        // so call sites must follow the parameter list.
        this.mCid = mCid;
        this.isFee=isFee;
        this.mUUID=mUUID;
        this.taskName = taskName;
        this.meterType = meterType;
        this.isReading = isReading;
        this.meterCount = meterCount;
        this.createTime = createTime;
        this.createTimeSrtr = createTimeSrtr;
        this.endTime = endTime;
        this.workingTime = workingTime;
    }

    /**
     * Same as the shorter constructor plus meterTempletName, meterTempletId, meterRange and
     * buildingId, placed after workingTime and before the trailing isFee. Adjacent String
     * parameters can be swapped at a call site without a compile error.
     */
    public NewMeterTaskList(String mUUID, String mCid, String taskName, int meterType, int isReading, int meterCount, String createTime, String createTimeSrtr, String endTime, String workingTime, String meterTempletName, String meterTempletId, String meterRange,String buildingId ,int isFee) {
        this.mCid = mCid;
        this.isFee=isFee;
        this.mUUID=mUUID;
        this.taskName = taskName;
        this.meterType = meterType;
        this.isReading = isReading;
        this.meterCount = meterCount;
        this.createTime = createTime;
        this.createTimeSrtr = createTimeSrtr;
        this.endTime = endTime;
        this.workingTime = workingTime;
        this.meterTempletName = meterTempletName;
        this.meterTempletId = meterTempletId;
        this.meterRange = meterRange;
        this.buildingId=buildingId;
    }
}
