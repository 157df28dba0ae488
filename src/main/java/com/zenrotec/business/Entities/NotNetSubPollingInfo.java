/*
 * Every value except IsError is a string, so the coordinates and time must be parsed before use.
 * JsonStr carries a serialized payload as text.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * Describe: 断网的情况下子任务提交的数据实体类
 */
public class NotNetSubPollingInfo implements Serializable{
    public String ID;
    public String JsonStr;
    public String Latitude;
    public String Longitude;
    public String Remark;
    public String DateTime;
    public String ImageIds;
    public Boolean IsError;
}
