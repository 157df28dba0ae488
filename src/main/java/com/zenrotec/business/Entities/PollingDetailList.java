/*
 * Detail row of a facility inspection task. Two methods named after the date fields render
 * CompleteDay and CreateDay as text, each building a fresh formatter per call.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设施巡检任务详情表的详情数据
 */
public class PollingDetailList implements Serializable{
    public String ID;
    public String TMID; //设施巡检任务的唯一标识
    public String Remark;
    public Boolean Status; //状态 true 合格 false 不合格
    public Boolean IsError;  //是否异常
    public String ErrorStatus;
    public String FName;//设施名
    public String TName;//设施任务的标题
    public String TEdition;//设施任务编号
    public String TEID;//设施任务版本号
    public String FID;//设施ID
    public Date CompleteDay;
    public Date CreateDay;
    public String InspectionStaffID;
    public String InspectionStaffName;
    public String InspectionStaffTel;
    public String CommunityID;
    public String CommunityName;

    /**
     * Shares its name with the CompleteDay field, which Java allows because methods and fields are
     * looked up separately. The output includes seconds in the default time zone, and a null
     * CompleteDay throws NullPointerException.
     */
    public String CompleteDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = sdf.format(this.CompleteDay);
        return datetime;
    }

    /**
     * Applies the same formatting to CreateDay. A new SimpleDateFormat on each call means no
     * formatter is shared across threads.
     */
    public String CreateDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = sdf.format(this.CreateDay);
        return datetime;
    }
}
