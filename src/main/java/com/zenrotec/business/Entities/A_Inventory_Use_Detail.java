/*
 * Serializable asset usage record with asset, warehouse and staff names, several counts and ids.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class A_Inventory_Use_Detail implements Serializable {
    public Integer AssetAT;
    public String AssetImgs;
    public String AssetModel;
    public String AssetName;
    public String AssetTypeName;
    public String AssetBrand;
    /**
     * A nested list of the same type, so one record can hold child records; it stays null unless
     * set.
     */
    public List<A_Inventory_Use_Detail> A_Inventory_Use_Detail;
    public String AID;
    public String CID;
    public Date CreateDay;
    public String ID;
    public String PAID;
    public Integer TCnt;
    public String UID;
    public Integer cnt;
    public Integer UseCnt;
    public String WHID;
    public String WareHouseName;
    public String WareHouseStaffName;
}
