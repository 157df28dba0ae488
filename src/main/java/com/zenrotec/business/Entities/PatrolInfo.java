/*
 * Patrol list entry whose state is private and reached through getters. The constructor fills nine
 * fields and leaves Lng and Lat null; only EndDate and CommunityId have setters.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * desc   : 巡更列表实体类
 */
public class PatrolInfo implements Serializable {


    private String WTId; // 值班Id
    private String StartDate; // 开始时间
    private String EndDate; // 结束时间
    private String WorkName; // 名称like:8-12,14-18（后天返回，可能出现字段空）
    private String StatusText; // 状态 dateNotStart(未开始) | 正常(data unOk) | 异常（data has Error）
    private String RoadlineTitle; // 巡更路线名
    private String CommunityId; // 小区Id
    /**
     * Both point counts are strings, so they must be parsed before any arithmetic.
     */
    private String PatrolAddress; // 巡更点总数
    private String NoPatrolAddress; // 未巡更地址点总数
    private String Lng;
    private String Lat;

    /**
     * Takes EndDate before StartDate, the reverse of the field order, so callers pass the end time
     * second and the start time third. CommunityId comes last.
     */
    public PatrolInfo(String WTId, String EndDate, String StartDate, String WorkName, String StatusText,
                      String RoadlineTitle,String PatrolAddress,String NoPatrolAddress,String CommunityId
                      ){
        this.WTId = WTId;
        this.EndDate = EndDate;
        this.WorkName = WorkName;
        this.StartDate = StartDate;
        this.StatusText = StatusText;
        this.CommunityId = CommunityId;
        this.RoadlineTitle = RoadlineTitle;
        this.PatrolAddress = PatrolAddress;
        this.NoPatrolAddress = NoPatrolAddress;
    }

    /**
     * Nothing in this class assigns Lng, so this returns null unless the object was filled by
     * deserialization.
     */
    public String getLng() {
        return Lng;
    }

    /**
     * Lat is never assigned here either, so the same null result applies.
     */
    public String getLat() {
        return Lat;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getWorkName() {
        return WorkName;
    }

    public String getStatusText() {
        return StatusText;
    }

    public String getRoadlineTitle() {
        return RoadlineTitle;
    }

    public String getWTId() {
        return WTId;
    }

    public String getPatrolAddress() {
        return PatrolAddress;
    }

    public String getNoPatrolAddress() {
        return NoPatrolAddress;
    }

    public String getCommunityId() {
        return CommunityId;
    }

    public void setCommunityId(String communityId) {
        CommunityId = communityId;
    }
}
