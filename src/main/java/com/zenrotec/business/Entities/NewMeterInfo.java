/*
 * Serializable carrier of one meter's display details, all public. initValue is the only numeric
 * field; spin, rate and the previous reading stay strings.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class NewMeterInfo implements Serializable
{
    public String rate;
    public String preData;
    public String meterTitle;
    public String title;
    public String roomName;
    public String spin;
    public String meterRoomId;
    public String range;
    public String meterNo;
    public String preDateTime;
    public Double initValue;
    public String measures;

}
