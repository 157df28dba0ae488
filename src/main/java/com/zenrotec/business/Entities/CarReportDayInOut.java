/*
 * One entry or exit event of a day: type code and name, plate, time and parking space information,
 * all strings.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CarReportDayInOut implements Serializable {
   /*
   * 进出类型
   * */
   public String InOutType;
   /*
   * 进出类型名称
   * */
   public String InOutTypeName;
   /*
   * 车牌号
   * */
   public String VehiclePlate;
   /*
   * 时间
   * */
   public String EnterDateTime;
   /*
   * 车位信息
   * */
   public String PassportName;
}
