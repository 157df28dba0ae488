/*
 * Parking summary for one community: id, name, two vehicle counts and the day's income as a
 * string.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CarReport implements Serializable {
   public String communityId;//小区主键
    public String name;//小区名称
    public Integer totalCarIn;//小区当前停车辆数（入场减出场）
    public Integer totalCarOut;//小区当前在场车辆超时车辆数
    public String totalPayable;// 小区总进账金额(所有车场当天收费)
}
