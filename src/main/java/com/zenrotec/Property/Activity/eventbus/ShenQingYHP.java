/*
 * Bundles a message, an Integer-valued string map, a list of id strings, a ShenQingSpCar list and
 * an Inventory_Asset_List list, all set in one constructor call. Unlike ShenQingGZ, it holds
 * ShenQingSpCar rather than ShenQingSpCar2 and has no Double map.
 */
package com.zenrotec.Property.Activity.eventbus;

import com.zenrotec.business.Entities.Inventory_Asset_List;
import com.zenrotec.business.Entities.ShenQingSpCar;

import java.util.HashMap;
import java.util.List;

public class ShenQingYHP {
    private String msg;
    private HashMap<String,Integer> mHashMap;
    private List<String> mIds;
    private List<ShenQingSpCar> mSpCar;
    private List<Inventory_Asset_List> mSelectedDatas;

    public ShenQingYHP(String msg,HashMap<String,Integer> hashMap,List<String> ids,List<ShenQingSpCar> sp,List<Inventory_Asset_List> selectedDatas){
        this.mHashMap = hashMap;
        this.mIds = ids;
        this.mSpCar = sp;
        this.mSelectedDatas = selectedDatas;
        this.msg = msg;
    }
    public String getMessage(){
        return msg;
    }
    public HashMap<String,Integer> getHashMap(){
        return mHashMap;
    }
    /**
     * Returns the ids list given as the third constructor argument; the class does not check that
     * these ids match entries in the other lists.
     */
    public List<String> getSelectedIDs(){
        return mIds;
    }
    public List<Inventory_Asset_List> getSelectedDatas(){
        return mSelectedDatas;
    }
    public List<ShenQingSpCar> getSpDatas(){
        return mSpCar;
    }
}
