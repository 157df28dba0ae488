/*
 * Serializable state of one vehicle: plate, contact, entry or exit status, room and car park,
 * whitelist flag, bound cars, and temporary-parking entry time, duration, title and amount.
 * CarStatus, IsAdd, Temp and Payable are Integer and may be null. The temporary-parking values are
 * strings.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class CarInfo implements Serializable {
    /*
    * 车牌号
    * */
    public String CarNo;
    /*
    * 联系人
    * */
    public String Contack;
    /*
    * 电话
    * */
    public String Mobile;
    /*
    * 车辆状态（0 入场 1出场）
    * */
    public Integer CarStatus;
    /*
    * 房间编号
    * */
    public String RoomId;
    /*
    * 停车场id
    * */
    public String ParkingId;
    /*
    * 是否是白名单车
    * */
    public Integer IsAdd;
    /*
    * 绑定车辆
    * */
    public List<RoomBingCars>RoomBingCars;
    /*
    * 临时车是否入场
    * */
    public Integer Temp;
    /*
    * 结束日期
    * */
    public String EndDate;
    /*
    * 应付
    * */
    public Integer Payable;
    /*
    * 简称
    * */
    public String Abbreviation;
    /*
    * 入场时间
    * */
    public String TempEnterTime;
    /*
    * 时间
    * */
    public String TempMinutes;
    /*
    * 标题
    * */
    public String TempTitle;
    /*
    * 停车金额
    * */
    public String TempPayable;
}
