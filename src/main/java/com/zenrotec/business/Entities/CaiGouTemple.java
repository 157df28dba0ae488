/*
 * Serializable header block of a purchase request: applicant, serial number, item description,
 * date, place and status.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

/**
 * 采购申请单3个标题的信息
 */

public class CaiGouTemple implements Serializable {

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

    public String Number;

    /**
     * An Integer, so it can be null; this class documents no code table for it.
     */
    public Integer Status;
    /**
     * 所在场所
     */

    public String Remark;
}
