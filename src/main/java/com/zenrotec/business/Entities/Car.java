/*
 * Serializable vehicle record pairing a plate number and vehicle type with a contact name and
 * phone.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Car implements Serializable {
    /*
    * 车牌号
    * */
    public String CarNo;
    /*
    * 车辆类型
    * */
    public String VehicleType;
    /*
    * 联系人
    * */
    public String Contack;
    /*
    * 电话
    * */
    public String Mobile;

}
