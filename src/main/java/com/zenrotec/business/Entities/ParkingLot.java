/*
 * Selectable parking lot item. isSelect is a Boolean initialised to false and becomes null only if
 * null is assigned.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * desc   : 停车场实体类
 */
public class ParkingLot implements Serializable {

    public String Id;
    public String ParkingName; // 停车场名称
    public Boolean isSelect = false;

}
