package com.zenrotec.business.Entities;

import java.io.Serializable;

//投诉信息Data对象
public class ComplaintListViewData implements Serializable {

    //投诉信息ID
    public String ID;
    //投诉类型Id
    public String Type;
    //投诉内容
    public String Content;
    //创建时间
    public String CreateDay;
    //投诉人名称
    public String UName;
}
