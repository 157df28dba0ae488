/*
 * Holds a single title string for one payment option, with no other state.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * desc   : 车位费缴费方式实体类
 */
public class ParkingFeePaymentWay implements Serializable {

    public String title;

}
