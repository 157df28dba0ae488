/*
 * Parking space with its id and two string labels, held in public fields with no behaviour.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * desc   : 停车位实体类
 */
public class ParkingSpace implements Serializable {

    public String Id;
    public String CarportNO;// 车位编号
    public String RoomAbb;//车牌号

}
