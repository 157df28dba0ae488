/*
 * Serializable summary row of a purchase request list: applicant, serial number, item description,
 * date, total, place, status code and phone.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

/**
 * 采购申请单列表
 */

public class CaiGouBean implements Serializable {

    /**
     * 申请人grouID
     */

    public String ApplicantID;
    /**
     * 申请人名称
     */

    public String ApplicantName;
    /**
     * 主键
     */

    public String ID;
    /**
     * 报销单号（流水号）
     */
    public String CID;

    /**
     * 采购的物品名称及数量
     */

    public String CName;
    /**
     * 申请时间
     */

    public Date CreateDay;

    /**
     * A string with no documented format.
     */
    public String Number;

    /**
     * 合计金额
     */

    public Double Money;
    /**
     * 所在场所
     */

    public String Remark;
    /**
     * 状态：1：草稿/2：采购侧（未审核）/3：采购侧（已审核）/4：业主侧（未审核）/5：业主侧（已审核）/6：业主侧确认
     */

    public Integer Status;

    /**
     * 申请人电话
     */
    public String Tel;
}
