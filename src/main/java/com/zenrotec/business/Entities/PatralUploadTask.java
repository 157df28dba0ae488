/*
 * Patrol check-in submission built by an eleven-argument constructor. Tel is the only field the
 * constructor leaves for the caller to set.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * desc   : 巡更打卡提交数据实体类
 */
public class PatralUploadTask implements Serializable{
    /**
     * Stays null unless assigned after construction.
     */
    public String Tel;
    public String WTID; // 任务ID
    public String AppDate; // 日期
    public String CommunityId; // 小区ID
    public String Image;  // 图片
    public String PWAID;  // 巡更点ID
    public String Lng; // 经度
    public String Lat; // 获取当前经纬度
    public String AddressName; // 巡更点名
    public int IsException; // 是否异常
    public String ExceptionContent; // 异常内容
    public String ExceptionImage; //异常图片

    /**
     * Parameters follow field order with Tel left out. Coordinates and the date arrive as strings
     * with no format check, and IsException is a plain int that cannot be null.
     */
    public PatralUploadTask(String WTID,String AppDate,String CommunityId,
                            String Image,String PWAID,String Lng,String Lat,
                            String AddressName, int IsException,String ExceptionContent,String ExceptionImage){
        this.WTID = WTID;
        this.AppDate = AppDate;
        this.CommunityId = CommunityId;
        this.Image = Image;
        this.PWAID = PWAID;
        this.Lng = Lng;
        this.Lat = Lat;
        this.AddressName = AddressName;
        this.IsException = IsException;
        this.ExceptionContent = ExceptionContent;
        this.ExceptionImage = ExceptionImage;
    }
}
