/*
 * Holds one community's row in a monthly fee report. Every figure is kept as a String, including
 * amounts, surplus, deficit, carry-over values and household counts. Values therefore reach the
 * display as received, and any arithmetic, sorting or totaling must parse them first.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class ReportFeeMonth implements Serializable {
    public String CommunityId;
    public String CommunityName;
    public String MonthPayable;//（当月）应收合计
    public String MonthPrivilege;//（当月）减免合计
    public String MonthYuShou;//（当月）预收合计
    public String MonthPayed;//（当月）已收合计
    public String MonthPayOwe;//（当月）结欠合计
    public String MonthTanShow;//（当月）碳收合计
    public String YuShowJieYu;//预收结余数
    public String MonthYing;//月盈
    public String MonthKui;//月亏
    public String MonthOutAccount;//上月带出
    public String MonthInAccount;//本月带入
    public String PayTotal;//上月带入
    public String MonthBack;//本月回款
    public String totalPayCount;//先收本期月费总户数
    public String totalOweCount;//上期缴费欠费总户数
    public String totalCount;//上期结欠本期到账总户数
    public String monthPayCount;//本期缴费本期月费总户数
    public String monthOweCount;//本期缴费上期欠费总户数
    public String Payable;
    public String monthCount;
    public String OweTotal;
    public String ItemTitle;
}
