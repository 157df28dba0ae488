/*
 * Bundles a message, two string-keyed maps (Integer and Double values), a ShenQingSpCar2 list and
 * an Inventory_Asset_List list, all set in one constructor call. Each getter returns the stored
 * reference, so a change to a map or list made through a getter shows up for every other reader.
 */
package com.zenrotec.Property.Activity.eventbus;

import com.zenrotec.business.Entities.Inventory_Asset_List;
import com.zenrotec.business.Entities.ShenQingSpCar2;

import java.util.HashMap;
import java.util.List;

public class ShenQingGZ {
    private String msg;
    private HashMap<String,Integer> mHashMap;
    private HashMap<String,Double> mHashMapDouble;
    private List<ShenQingSpCar2> mSpCar;
    private List<Inventory_Asset_List> mSelectedDatas;

    /**
     * Arguments arrive in the order msg, Integer map, Double map, sp, selectedDatas; none is
     * copied or null-checked.
     */
    public ShenQingGZ(String msg,HashMap<String,Integer> hashMap,HashMap<String,Double> hashMapDouble,List<ShenQingSpCar2> sp,List<Inventory_Asset_List> selectedDatas){
        this.mHashMapDouble = hashMapDouble;
        this.mHashMap = hashMap;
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
    public HashMap<String,Double> getHashMap2(){
        return mHashMapDouble;
    }
    public List<Inventory_Asset_List> getSelectedDatas(){
        return mSelectedDatas;
    }
    public List<ShenQingSpCar2> getSpDatas(){
        return mSpCar;
    }
}
