package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Meter implements Serializable {
    /*
    Id                  ID
    MeterId             抄表持久编号
    MeterRoomCount      多表数量
    No                  操作表号
    RoomId              房间ID
    MeterAdd            智能ID
    MeterAddper         传输仪地址
    Rate                倍率
    IniValue            初始抄表数
    LastRecord          抄表内容
    TieredRecord        阶梯底数
    Spin                表转盘
    RoomAbb             房屋简写
    MeterTypeName       表类型
    MeterTypePrice      表单价
    MeterTieredName     阶梯名称
    MeterTieredCycle    阶梯周期
    MeterRange          阶梯范围
    Created             创建时间
    Updated             最后抄表时间
    LastTime            读表时间
     */
    public String Id;
    public String MeterId;
    /**
     * MeterRoomNO is not listed in the header comment above.
     */
    public String MeterRoomNO;
    public String MeterRoomCount;
    public String No;
    public String RoomId;
    public String MeterAdd;
    public String MeterAddper;
    /**
     * Rate, IniValue, LastRecord and TieredRecord are all text, so parse them before arithmetic.
     */
    public String Rate;
    public String IniValue;
    public String LastRecord;
    public String TieredRecord;//阶梯底数
    public Boolean Spin;
    public String RoomAbb;
    public String MeterTypeName;
    public String MeterTypePrice;
    public String MeterTieredName;
    public String MeterTieredCycle;
    public String MeterRange;
    public String Community_Name;
    public String Community_Id;
    /**
     * These three are java.util.Date and stay null until assigned.
     */
    public Date Created;
    public Date Updated;
    public Date LastTime;

    /**
     * LastTime must be non-null. Keeps year-month-day only and drops the time, using the device's
     * default time zone. A new SimpleDateFormat per call means no formatter is shared across
     * threads.
     */
    public String lastTime(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(LastTime);
    }
}
