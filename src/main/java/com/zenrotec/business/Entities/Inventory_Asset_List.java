/*
 * Serializable asset record with type and warehouse names, measurement, model, brand, image text
 * and flags; AllCnt is an Integer whereas AllLastCnt is held as a String.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class Inventory_Asset_List implements Serializable {
    public String ID;
    public String CID;
    public String AssetTypeID;
    public String AssetTypeName;
    public String Measurement;
    public String WareHouseID;
    public String WareHouseName;
    public Integer AT;
    public Boolean IsDec;
    public Date CreateDay;
    public String Imgs;
    public String Model;
    public String Brand;
    public String Name;
    public Boolean IsContainAppurtenan;
    public Integer AllCnt;
    public String AllLastCnt;
}
