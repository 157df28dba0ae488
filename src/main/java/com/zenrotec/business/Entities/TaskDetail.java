/*
 * Holds one task's detail: title, remark, begin and end Dates, a status code, and Detail items to
 * answer.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TaskDetail implements Serializable {

    /**
     * Title : 任务1
     * Remark : d去i去大北京二伽利略建档立卡i级录取
     * BeginDate : 2017-07-17T14:31:05.173
     * EndDate : 2017-07-29T11:21.703
     * Status : 0
     * CompleteDate :
     * Detail : [{"TName":"缺陷和簿冊低頻！secokoe!imdui9383","TValues":"","TID":"620301"},{"TName":"你面對缺陷和簿冊低！imdui9383","TValues":"比喻的認真嗎？","TID":"17579aaeaaff419c8c6bb5502014fdf7"},{"TName":"","TValues":"","TID":"形象obop2=4097-1d5u6jm"}]
     */

    public String Title;
    public String Remark;
    public Date BeginDate;
    public Date EndDate;
    public Integer Status;
    /**
     * A String, unlike the two Date fields, so an empty completion time arrives as "" or null
     * rather than failing to parse.
     */
    public String CompleteDate;
    public List<Detail> Detail;


}
