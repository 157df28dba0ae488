/*
 * One month's car-park totals (entries, exits and amount paid) plus the car park id, with every
 * value held as a string.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CarMonth implements Serializable {
    /*
    * 月份
    * */
    public String date;
    /*
    * 所有车场停车辆数
    * */
    public String totalCarIn;
    /*
    * 所有车场出车辆数
    * */
    public String totalCarOut;
    /*
    * 车场总支付金额
    * */
    public String totalPayable;
    /*
    *车场id
    * */
    public String parkingId;
}
