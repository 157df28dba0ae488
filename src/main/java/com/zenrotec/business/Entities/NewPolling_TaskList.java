/*
 * Facility inspection plan entry that is built either empty or from date strings. The string
 * constructors parse BeginDate and EndDate with a lazily created formatter, and transformDate
 * turns a Date back into text with the same pattern. Each path calls getInstance first so that
 * mFormat exists before use. The formatter belongs to one instance and SimpleDateFormat is not
 * thread-safe, so one instance should not be parsed or formatted from several threads at once.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Describe: 新的设施巡检计划实体类
 */
public class NewPolling_TaskList implements Serializable {
    /**
     * Created on first use and kept per instance; transient, so neither the JSON reader nor
     * serialization touches it. It is printed by toString.
     */
    private transient SimpleDateFormat mFormat;
    public String ID;
    public Date CreateDay;
    public String Title;
    public String TPPID; //设施巡检模板ID
    public String FWID;//设施工作内容ID
    public String CID;//小区ID
    public Integer Status;//设施巡检计划状态 值[0-5]
    public String StatusName;//设施巡检计划状态 值[0-5]
    public Date BeginDate;
    public Date EndDate;
    public String CompleteDate; //提交计划完成日期
    public Inspection_NewTask_Detailer_List list;
    public String Remark;
    public List<Inspection_NewTask_Detailer_List> Inspection_NewTask_Detailer_List;

    /**
     * Calls getInstance before format because mFormat is null on any instance made by the
     * no-argument constructor or by deserialization. A null date throws from format.
     */
    public String transformDate(Date date) {
        getInstance();
        return mFormat.format(date);
    }


    /**
     * Creates the formatter only when it is missing, using year-month-day hour:minute with no
     * seconds and the Chinese locale; every later parse or format on this instance reuses it.
     */
    private void getInstance() {
        if (mFormat == null) {
            mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        }
    }

    public NewPolling_TaskList(String iD, String title, String beginDate, String endDate, List<Inspection_NewTask_Detailer_List> inspection_NewTask_Detailer_List) {
        super();
        // Must run before the parse calls below, or mFormat would still be null there.
        getInstance();
        this.ID = iD;
        this.Title = title;
        // EndDate is parsed before BeginDate. If endDate fails, BeginDate is never attempted and
        // both stay null, while a bad beginDate alone leaves EndDate set. A string that carries
        // seconds still parses, because parse stops after the minutes and ignores trailing text.
        try {
            this.EndDate = mFormat.parse(endDate);
            this.BeginDate = mFormat.parse(beginDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.Inspection_NewTask_Detailer_List = inspection_NewTask_Detailer_List;
    }

    public NewPolling_TaskList() {
    }

    /**
     * Variant for a single detail entry: it goes into list rather than the list-typed field, and
     * ID is left null.
     */
    public NewPolling_TaskList(String title, String beginDate, String endDate, Inspection_NewTask_Detailer_List list) {
        super();
        getInstance();
        this.Title = title;
        try {
            this.EndDate = mFormat.parse(endDate);
            this.BeginDate = mFormat.parse(beginDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.list = list;
    }

    /**
     * Leaves out both list and Inspection_NewTask_Detailer_List, so detail entries never appear in
     * this text.
     */
    @Override
    public String toString() {
        return "NewPolling_TaskList{" +
                "mFormat=" + mFormat +
                ", ID='" + ID + '\'' +
                ", CreateDay=" + CreateDay +
                ", Title='" + Title + '\'' +
                ", TPPID='" + TPPID + '\'' +
                ", FWID='" + FWID + '\'' +
                ", CID='" + CID + '\'' +
                ", Status=" + Status +
                ", StatusName='" + StatusName + '\'' +
                ", BeginDate=" + BeginDate +
                ", EndDate=" + EndDate +
                ", CompleteDate='" + CompleteDate + '\'' +
                ", Remark='" + Remark + '\'' +
                '}';
    }
}
