/*
 * Current parking state of a vehicle: whitelist membership as a nullable Boolean, the car park
 * name and id, and the entry lane and time.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CarStatus implements Serializable {
    /*
    * 是否在白名单
    * */
    public Boolean IsInWhilteList;
    /*
    * 停车场名称
    * */
    public String ParkingName;
    /*
    * 停车场id
    * */
    public String ParkingId;
    /*
    * 入场车道名称
    * */
    public String EnterStation;
    /*
    * 入场时间
    * */
    public String  EnterTime;
}
