/*
 * Aggregates a room's owner name and phone, its abbreviation, residents, cars, car ports and a
 * roomInfo object. Every field is public and starts null, so a payload that omits a list, such as
 * CarPort, leaves null rather than an empty list. Callers should check lists before iterating.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

//全部租房信息数据
public class RoomInfoList implements Serializable{

    /**
     * residentInfo : [{"Id":"c625f23cb8df4db49e34d82bfefc5d43","TreatyEnd":"4905-05-10","Name":"woqq"}]
     * Car : [{"Id":"2329aab9-b250-46f1-ac03-4803aea12446","CarNO":"","CarType":"测试类型："}]
     * CarPort : []
     * OwnerName : 
     * OwnerTel : 
     * Abbreviation : A01-1
     */

    public List<residentInfo>residentInfo;
    public String OwnerName;
    public String OwnerTel;
    public String Abbreviation;
    public List<Car> Car;
    public List<CarPort> CarPort;
    public roomInfo roomInfo;
}
