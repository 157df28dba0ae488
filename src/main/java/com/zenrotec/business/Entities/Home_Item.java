/*
 * Serializable home entry holding server fields plus a local resource id, and a red-dot flag that
 * starts false.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Home_Item implements Serializable{
    public int resId;
    public String NAME;

    public String ID;
    public String PID;
    public Object PName;
    public String REMARK;
    public String IMAGE;
    public String ANDROND_CONTROLLER;
    public Integer SORT;
    public Boolean ISDEFAULT;
    public Boolean ISENABLE;
    public String CREATEDAY;
    public Boolean IsChecked;
    public Boolean isShowRedDot = false;

    /**
     * Sets only NAME and resId; every boxed field stays null.
     */
    public Home_Item(String NAME, int resId){
        this.NAME = NAME;
        this.resId = resId;

    }

    public Home_Item(){
    }
}
