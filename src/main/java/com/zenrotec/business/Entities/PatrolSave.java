/*
 * Minimal check-in payload of date, image, point id and coordinates, all strings, with no
 * behaviour.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * desc   : 巡更打卡提交数据实体类
 */
public class PatrolSave implements Serializable{

    public String AppDate ;
    public String Image ;
    public String PWAID ;
    public String Lng;
    public String Lat;

}
