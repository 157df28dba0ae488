/*
 * Plain serializable holder for one household meter row. Fields are filled by the seven-argument
 * constructor or assigned directly, and translateTime renders any Date, such as LastReadingTime,
 * as text.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * desc: 户表列表bean
 **/
public class MeterListData implements Serializable {
    /**
     * 户表 唯一标识
     */
    public String MeterRoomID;
    /**
     * 房屋 唯一标识
     */
    public String RoomId;
    /**
     * 最后抄表数
     */
    public String LastRecord;
    /**
     * 户表编号
     */
    public String No;
    /**
     * 户表是否旋转
     */
    public Boolean Spin;
    /**
     * 户表别名
     */
    public String MeterRoomName;
    /**
     * 上次抄表日期
     */
    public Date LastReadingTime;
    /**
     * IniValue, MeterRange and BuildingId are set by neither constructor, so they stay null unless
     * assigned after construction.
     */
    public String IniValue;
    public String MeterRange;
    public String BuildingId;

    /**
     * The argument order differs from the field order: spin comes first and is autoboxed into
     * Spin, so this constructor never leaves Spin null.
     */
    public MeterListData(boolean spin,String koid, String tid, String record, String no, String name, Date readingTime) {
        MeterRoomID=koid;
        this.RoomId=tid;
        this.LastRecord=record;
        this.No=no;
        this.Spin=spin;
        this.MeterRoomName=name;
        this.LastReadingTime=readingTime;
    }

    public MeterListData() {
    }

    /**
     * Builds a new formatter on every call, so calls share no state. The output uses seconds and
     * the default time zone, and a null date throws from format.
     */
    public String translateTime(Date date){
       SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime= sdf.format(date);
        return datetime;
    }
}
