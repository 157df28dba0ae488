/*
 * Facility inspection task summary with a status, per-state counts and per-staff completion
 * entries. Its only behaviour is transformDate, which renders Date fields through a formatter
 * built once per instance.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Describe: 新的设施巡检任务列表实体类
 */
public class NewPolling_TaskPlan implements Serializable {
    public String ID;
    public String TPPID;
    public String Title;
    public Date CreateDay;
    public Date BeginDate;
    public Date EndDate;
    public String FWID;
    public String CID;
    public String CompleteDate;
    public Boolean IsPrincipal;//是否负责人（值（true）表示负责人）
    public Integer Status;//0-5
    public String StatusName;//状态中文表示
    public String Remark;
    public Integer AllCnt;//合格与不合格总数
    /**
     * The counts are Integer wrappers, so unboxing one that was never set throws
     * NullPointerException.
     */
    public Integer CompletedCnt;
    public Integer UndoneCnt;
    public Integer NotStartedCnt;
    public Integer Completed_SpecialCnt;
    public Integer ProcessingCnt;
    public Boolean StaffStatus;

    public List<Inspection_NewTask_Staff_CompletedStatus> Inspection_NewTask_Staff_CompletedStatus;
    /**
     * Created on the first transformDate call and reused afterwards; transient, so neither the
     * JSON reader nor serialization touches it.
     */
    private transient SimpleDateFormat mFormat;



    /**
     * Calls getInstance first because mFormat is null until the first call. The result uses
     * year-month-day hour:minute, so seconds are dropped, and a null date throws from format.
     */
    public String transformDate(Date date) {
        getInstance();
        return mFormat.format(date);
    }


    /**
     * Builds the formatter once per instance with the Chinese locale. The check is not
     * synchronized, so two threads calling transformDate on a fresh instance may each build one.
     */
    private void getInstance() {
        if (mFormat == null) {
            mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        }
    }
}
