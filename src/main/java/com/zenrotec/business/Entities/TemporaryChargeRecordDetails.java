package com.zenrotec.business.Entities;

import java.io.Serializable;

    public class TemporaryChargeRecordDetails implements Serializable{


    /**
     * Id : e5c62c6ac8494d80887d247e544bc6d3
     * ParkingSerial : 1
     * CarPlateNo :
     * ParkingOrder : 1009464
     * PayValue : 0.01
     * ParkingTime : null
     * ParkingId : NL75202D2DE75011454947DC
     * ParkingName :
     * ParkingMinute : 16
     * EnterStation : 本地入场
     * EnterTime : 2018-11-28 16:21:28
     * ExitTimeDesc : 2018-11-28 16:37:47
     * EnterTimeDesc : 2018-11-28 16:21:28
     * PayType : 1
     * PayTypeDesc : 现金
     * Token :
     * Status : true
     * Memo :
     */

    public String Id;
    public String ParkingSerial;
    public String CarPlateNo;
    public String ParkingOrder;
    public Double PayValue;
    public String ParkingId;
    public String ParkingName;
    /**
     * Matches the sample's enter and exit times: 16:21:28 to 16:37:47 is 16 minutes 19 seconds,
     * which gives 16.
     */
    public Integer ParkingMinute;
    public String EnterStation;
    /**
     * ExitStation does not appear in the sample above.
     */
    public String ExitStation;
    public String EnterTime;
    public String ExitTimeDesc;
    public String EnterTimeDesc;
    /**
     * In the sample, PayType 1 pairs with PayTypeDesc 现金.
     */
    public Integer PayType;
    public String PayTypeDesc;
    public String Token;
    public Boolean Status;
    public String Memo;
    public String ParkingTime;
}
