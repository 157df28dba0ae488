/*
 * String codes for service categories and statuses, compared with intent extras such as
 * SERVICE_TYPE and STATUS.
 */
package com.zenrotec.Property.Activity.Services;

public class ServicesConstant {

    //服务分类
    public static final String REPAIRS = "0"; // 报修
    public static final String COMPLAINS = "1"; // 投诉
    public static final String INTERNALNEWS = "2"; // 内部通知
    public static final String WX = "3";

    //状态分类
    public static final String DCL = "0"; // 待处理
    public static final String CLZ = "1"; // 处理中
    public static final String YCL = "2"; // 已处理
    public static final String END = "3"; // 已终止
    public static final String FINISH = "4"; // 已完成
    public static final String FAILURE = "5"; // 已作废
    /**
     * HANDLE and PENDING reuse the values "2" and "1", so a status of "1" equals both CLZ and
     * PENDING.
     */
    public static final String HANDLE = "2";
    public static final String PENDING = "1";
}
