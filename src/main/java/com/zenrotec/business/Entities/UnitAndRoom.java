/*
 * Pairs a room with its unit, by id and title.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class UnitAndRoom implements Serializable {

    /**
     * RoomId : 1
     * RoomTitle : A1-1-1101
     * UnitId : 1
     * UnitTitle : A1
     */

    public String RoomId;
    public String RoomTitle;
    public String UnitId;
    public String UnitTitle;
}
