package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class _Inventory_Purchase_DetailList implements Serializable {
  /**
   * Money is text and Cnt is a Double, so totals need parsing and conversion first.
   */
  public String ID	;//	string	数据Id
  public String  Brand	;//	string	品牌
    public String  Model	;//	string	型号
    public String  Context	;//	string	备注，描述
    public String  Money	;//	string	金额
    public Date  CreateDay	;//	string	创建时间
    public Integer  Types;	//	number	类型 0=东西 1=工具
    public Double  Cnt	;//	number	数量
}
