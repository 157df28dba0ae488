/*
 * Serializable use-detail row describing an asset, its warehouse and its counts, with a nested
 * list of A_Inventory_Use_Detail entries.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Inventory_Use_Detail_List implements Serializable {
    public String ID;
    public String CID;
    public String UID;
    public String PAID;
    public String AID;
    public String AssetName;
    public String AssetModel;
    public String AssetImgs;
    public String AssetTypeName;
    public String AssetBrand;
    public Integer AssetAT;
    public String WareHouseName;
    public String WareHouseStaffName;
    public String WHID;
    /**
     * cnt is a Double while TCnt and UseCnt are Integers, so only cnt can hold a fractional
     * amount.
     */
    public Double cnt;
    public Integer TCnt;
    public Integer UseCnt;
    public Date CreateDay;
    public List<A_Inventory_Use_Detail> A_Inventory_Use_Detail;
}
