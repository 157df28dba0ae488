/*
 * Serializable asset type: ids, name, public flag and types, all kept as strings, plus a creation
 * Date.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class Inventory_AssetType_List implements Serializable {
    public String ID;
    public String CID;
    public String Name;
    public String IsPublic;
    public String Types;
    public Date CreateDay;
    public String Inventory_AssetType_List;
}
