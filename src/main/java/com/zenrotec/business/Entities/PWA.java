/*
 * Patrol checkpoint row with public fields. isCook starts false on each new instance, and Status
 * is an Integer, so it is null when unset.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class PWA implements Serializable {    //巡更点
    public String AddressName;
    public String WorkscheduleTimeId;
    public Boolean ImgType;
    public Boolean isCook=false;
    public String Id;
    public String AddressId;
    public Integer Status; // 0:未巡查, 1:正常, 2:异常
}
