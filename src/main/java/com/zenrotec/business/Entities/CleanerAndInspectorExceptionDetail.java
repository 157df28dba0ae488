/*
 * Full detail of one cleaning task exception. It covers schedule, place, content, standard and
 * notes, status codes, the names and dates of cleaner and inspector, a share URL, image
 * references, sign-in and sign-out records, and inspection records. Type and Status are Integer
 * and may be null, and the three lists stay null until assigned.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class CleanerAndInspectorExceptionDetail implements Serializable {
    /*
    * sharedUrl
    * */
    public String SharedUrl;
    /*
    * 时间
    * */
    public String WorkDate;
    /*
    * 时间
    * */
    public String WorkTime;
    /*
    * 地点
    * */
    public String Place;
    /*
    * 内容
    * */
    public String Content;
    /*
    * 标准
    * */
    public String Standard;
    /*
    * 备注
    * */
    public String Memo;
    /*
    * 通知
    * */
    public String Note;
    /*
    * Id
    * */
    public String Id;
    /*
    * Type 1 待处理 2已处理
    * */
    public Integer Type;
    /*
    * Status
    * */
    public Integer Status;
    /*
    * Title
    * */
    public String Title;
    /*
    * 保洁员
    * */
    public String CleanerName;
    /*
    * 巡检人
    * */
    public String StaffName;
    /*
    * 巡检日期
    * */
    public String CheckInfoDate;
    /*
    * 保洁员日期
    * */
    public String CleanerOperDate;
    /*
    * 图片
    * */
    public List<String> Image;
    /*
    * 签到签退数组
    * */
    public List<Sign> Sign;
    /*
    * 检查数组
    * */
    public List<CheckInfo> CheckInfo;
}
