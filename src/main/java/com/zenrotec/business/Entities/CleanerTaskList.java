/*
 * One row of a cleaning task list: schedule, place, title, completion code, and the QR code,
 * community and sign ids.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CleanerTaskList implements Serializable {
    /*
    * 时间
    * */
    public String WorkTime;
    /*
    * 时间
    * */
    public String WorkDate;
    /*
    * 场所
    * */
    public String Place;
    /*
    * 标题
    * */
    public String Title;
    /*
    * 是否完成
    * */
    public Integer IsSign;
    /*
    * Id
    * */
    public String Id;
    /*
    * QrcodeId
    * */
    public String QrcodeId;
    /*
    * CommunityId
    * */
    public String CommunityId;
    public String SignID;
}
