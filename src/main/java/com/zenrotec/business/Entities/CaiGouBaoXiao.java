/*
 * Serializable line of a purchase reimbursement. It links a reimbursement number, purchase records
 * and an asset to brand, model, unit price and quantity. Money and Cnt are Double and TCnt and
 * Status are Integer, so each may be null when not supplied.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CaiGouBaoXiao implements Serializable {
    /*
     * ID
     * */
    public String ID;
    /*
     * 物品品牌
     * */
    public String Brand;
    /*
     * 申请时间
     * */
    public String CreateDay;
    /*
     * 资产id
     * */
    public String AssetID;
    /*
     * 单价
     * */
    public Double Money;
    /*
     * 款项说明
     * */
    public String Context;
    /*
     * 合计报销
     * */
    public Integer TCnt;
    /*
     * 进销ID
     * */
    public String IPID;
    /*
     * 数目
     * */
    public Double Cnt;
    /*
     * 进销细ID
     * */
    public String IPDID;
    /*
     * 报销单号
     * */
    public String CID;
    /*
     * 物品型号
     * */
    public String Model;
    /*
     * 申请人id
     * */
    public String StaffID;
    /*
     * 0:采购侧（待备案）/1：业主侧（待备案）/2：业主侧（已备案）
     * */
    public Integer Status;
}
