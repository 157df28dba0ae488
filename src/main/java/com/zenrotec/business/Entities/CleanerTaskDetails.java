/*
 * Detail of one cleaning task: schedule, place, title, standard, notes, cleaner and checker names,
 * type, sign records and inspection records. Three Boolean flags mark cleaner sign-in, sign-out
 * and inspection done. These flags are Boolean objects, so a missing value is null rather than
 * false.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class CleanerTaskDetails implements Serializable {
    /*
    * 工作时间
    * */
    public String WorkTime;
    /*
    * 完成状态
    * */
    public String StatusName;
    /*
    * 巡检日期
    * */
    public String WorkDate;

    /*
    * 地点
    * */
    public String Place;
    /*
    * 内容
    * */
    public String Title;
    /*
    * 标准
    * */
    public String Standard;
    /*
    * 备注
    * */
    public String Memo;
    /*
    * 保洁员
    * */
    public String CleanerName;
    /*
    * 巡检内容
    * */
    public List<CheckInfo> CheckInfo;
    /*
    * 类型
    * */
    public Integer Type;
    /*
    * 通知
    * */
    public String Note;
    /*
    * Id
    * */
    public String Id;
    /*
    * SignId
    * */
    public String SignId;/*
    * 签到签退
    * */
    public List<Sign> Sign;
    /*
    * TypeName
    * */
    public String TypeName;
    /*
    * 巡检人
    * */
    public String CheckerName;
    /*
    * 保洁员签到
    * */
    public Boolean cleaner_signIn;
    /*
    * 保洁员签退
    * */
    public Boolean cleaner_signOut;
    /*
    * 已巡检
    * */
    public Boolean checkeder;
}
