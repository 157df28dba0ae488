package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * Every column, household counts included, is held as a string.
 */
public class TableData implements Serializable {
    public String Item;//明细
    public String Count;//户数
    public String Amount;//金额
    public String Arrearage;//欠费
    public String Recovery;//追交
    public String Total;//总额
    public String Refund;//退款
    public String Receivable;//实收
    public String Type;//标识：为Total时显示背景色
}
