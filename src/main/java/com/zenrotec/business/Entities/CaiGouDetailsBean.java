/*
 * Holds the same row fields as a purchase request list entry, plus its approval, operation,
 * reimbursement and staff record lists, its purchase detail lines and the applicant's avatar.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 采购申请单列表的条目数据
 */

public class CaiGouDetailsBean implements Serializable {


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
     * 申请人
     */

    public String ApplicantID;
    /**
     * 申请人姓名
     */

    public String ApplicantName;

    /**
     * Number and Tel carry no documented format.
     */
    public String Number;

    public String Tel;

    /**
     * Each list field stays null until it is assigned; each field is named after its element type.
     */
    public List<Inventory_Approval_List> Inventory_Approval_List;

    public List<Inventory_Approval_Oper_List> Inventory_Approval_Oper_List;

    public List<Reimbursement_Detail_List> Reimbursement_Detail_List;

    public List<Reimbursement_Oper_List> Reimbursement_Oper_List;

    public List<Reimbursement_Staff_List> Reimbursement_Staff_List;
    /**
     * 采购申请单详情
     */

    public List<_Inventory_Purchase_DetailList> _Inventory_Purchase_DetailList;

    /**
     * 申请人头像
     */
    public String ApplicantImg;
}
