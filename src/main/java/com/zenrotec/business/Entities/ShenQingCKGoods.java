/*
 * Holds a request for warehouse goods: requester, location, remark, creation time and a nested
 * list of Inventory_Asset_List items.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ShenQingCKGoods implements Serializable {

    /**
     * ID : 2aecf11442874bffb9b8864d909c31af
     * StaffID : 7f8fc95f6a8f4b8586f825d6400819f5
     * CID : 2c91a78f7012e86a017032a3bbb75f55
     * Name :
     * Addreass : 重烧糊
     * Remark : 玩儿微微
     * CreateDay : /Date(1596065958327+0800)/
     * StaffName :
     * Inventory_Asset_List : [{"ID":"168a7fb2cbcc4c8e937d957b1a18cca0","Inventory_Asset_Type_List":"b835b46fc80445b09710ab6c7931b4be","Inventory_Asset_List_Position":1,"Inventory_Asset_List_Price":3.2,"Remark":"少儿组","Types":2,"Code":"二丫头","State":false,"Inventory_Asset_Type_List_Name":""}]
     */

    public String ID;
    public String StaffID;
    public String CID;
    public String Name;
    public String Addreass;
    public String Remark;
    /**
     * The sample shows the date as text, while the field is a Date, so whatever fills it has to
     * convert that text.
     */
    public Date CreateDay;
    public String StaffName;
    /**
     * Null when the payload has no such list; iterate only after a check.
     */
    public List<Inventory_Asset_List> Inventory_Asset_List;

}
