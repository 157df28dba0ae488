/*
 * Display row for a resident message: name, avatar, raw and formatted time, text, and a nullable
 * resident flag.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Communication_Resident implements Serializable {
    public String name;
    /*
    * 头像
    * */
    public String avatar;
    /*
    * 时间
    * */
    public String time;
    /*
    * 时间_格式化
    * */
    public String CreatedFormat;
    /*
    * 信息内容
    * */
    public String message;
    /*
    * 是否是业主/接受广播
    * */
    public Boolean isresident;
}
