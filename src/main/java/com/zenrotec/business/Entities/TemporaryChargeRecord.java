package com.zenrotec.business.Entities;

import java.io.Serializable;

    public class TemporaryChargeRecord implements Serializable{

    /**
     * Id : fa66c493a07644569b65ee2d1abb537b
     * Created : 2018-09-10 15:09
     * EnterTime : 2018-09-10 14:47:45
     * Time : 42 分钟
     * Paid : 是
     * ParkingName : A130
     * ParkingTime : null
     * CarNO :
     * PayValue : 6.0
     * CarPlateNo :
     */

    public String Id;
    public String Created;
    public String EnterTime;
    /**
     * Time and Paid hold display text, e.g. "42 分钟" and "是", not numbers or booleans.
     */
    public String Time;
    public String Paid;
    public String ParkingName;
    public String ParkingTime;
    public String CarNO;
    /**
     * Boxed Double; a null value throws when unboxed.
     */
    public Double PayValue;
    public String CarPlateNo;
}
