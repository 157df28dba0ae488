package com.zenrotec.business.Entities;

import java.io.Serializable;

public class lstAPPFees implements Serializable {
  /**
   * Status is a boxed Boolean; unboxing a missing value throws NullPointerException.
   */
  public String  ID	;//	string	缴费记录编号
    public String  ItemId;//		string	缴费项目编号
    public String  ItemTitle;	//	string	缴费项目标题
    public String  FeeDate;//		string	缴费日期
    public Double  Payable	;//	number	缴费金额
    public String  PayType;//		string	缴费方式
    public Boolean Status;	//	boolean	缴费状态

}
