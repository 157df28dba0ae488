/*
 * Holds a plate number bound to a room, with a boxed status code.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class RoomBingCars implements Serializable {
    public String CarNo;

    /**
     * CarStatus : 0
     * 车牌状态：0无牌、1有牌
     */

    public Integer CarStatus;
}
