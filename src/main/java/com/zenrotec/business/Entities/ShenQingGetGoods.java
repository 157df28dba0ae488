/*
 * Holds one goods type or category that can be checked in a picker and can carry its own nested
 * Inventory_AssetType_List.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ShenQingGetGoods implements Serializable {

    /**
     * Inventory_AssetType_List : [{"ID":"97cb0b42cbab42756wfa4492b89","Name":"保洁","CreateDay":"11","CID":"taobao8888","Types":1},{"ID":"b8350de5c8980807b91ab6c79331b4be","Name":"礼包","CreateDay":"11","CID":"taobao0000","Types":1}]
     * Inventory_AssetType_List : [{"ID":"b0143ce20b3b4f17b139f664a6f30b6d","Name":"花草","CreateDay":"12","CID":"jd7777","Types":1},{"ID":"b0143ce20b3b4f17b139f664a6f30b6d","Name":"花草","CreateDay":"12","CID":"jd7777","Types":1}]
     */

    public String ID;
    public Date CreateDay;
    public String Name;
    public String CID;
    public Integer Types;
    /**
     * Boxed and starts false, so checked state is never null unless code assigns null.
     */
    public Boolean isChecked = false;
    public List<Inventory_AssetType_List> Inventory_AssetType_List;

    public ShenQingGetGoods() {

    }

    /**
     * Fills only the five scalar fields; the nested list stays null and isChecked stays false.
     */
    public ShenQingGetGoods(String ID, Date CreateDay, String Name, String CID, Integer Types) {
        this.ID = ID;
        this.CreateDay = CreateDay;
        this.Name = Name;
        this.CID = CID;
        this.Types = Types;
    }
}
