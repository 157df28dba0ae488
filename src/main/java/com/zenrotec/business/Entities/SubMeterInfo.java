/*
 * Holds one submitted meter reading with its time and memo, all as Strings.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class SubMeterInfo implements Serializable {
    public String guid;
    public String id;
    public String EtmeterThisRecord;
    public String meterSubmitTime;
    public String EtMeterMemo;
}
