/*
 * One temporary parking charge of a day: plate, entry time, amount, payment state and parked
 * duration, all strings.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CarReportDayTempFee implements Serializable {
   /*
   * 车牌号
   * */
   public String VehiclePlate;
   /*
   * 时间
   * */
   public String EnterTime;
   /*
   * 支付金额
   * */
   public String payValue;
   /*
   * 支付状态
   * */
   public String payType;
   /*
   * 停车时间
   * */
   public String parkingTime;
}
