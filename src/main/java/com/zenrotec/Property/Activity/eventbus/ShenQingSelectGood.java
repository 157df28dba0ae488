/*
 * Same four payloads as ShenQingGZ but without a message: an Integer-valued map, a Double-valued
 * map, a ShenQingSpCar2 list and an Inventory_Asset_List list, all passed in one constructor call
 * and returned by reference.
 */
package com.zenrotec.Property.Activity.eventbus;

import com.zenrotec.business.Entities.Inventory_Asset_List;
import com.zenrotec.business.Entities.ShenQingSpCar2;

import java.util.HashMap;
import java.util.List;

public class ShenQingSelectGood {
    private HashMap<String,Integer> mHashMap;
    private HashMap<String,Double> mHashMapDouble;
    private List<ShenQingSpCar2> mSpDatas;
    private List<Inventory_Asset_List> mSelectedDatas ;

    /**
     * The constructor stores each argument as given, so the caller and every reader of this object
     * share the same maps and lists.
     */
    public ShenQingSelectGood(HashMap<String,Integer> hashMap,HashMap<String,Double> hashMapDouble,List<ShenQingSpCar2> spDatas,List<Inventory_Asset_List> selectedDatas){
        this.mSpDatas = spDatas;
        this.mHashMap = hashMap;
        this.mHashMapDouble = hashMapDouble;
        this.mSelectedDatas = selectedDatas;
    }
    public HashMap<String,Integer> getHashMap(){
        return mHashMap;
    }
    /**
     * Returns the Double-valued map that came in as hashMapDouble.
     */
    public HashMap<String,Double> getHashMap2(){
        return mHashMapDouble;
    }
    public List<ShenQingSpCar2> getSpDatas(){
        return mSpDatas;
    }
    public List<Inventory_Asset_List> getSelectedDatas(){
        return mSelectedDatas;
    }
}
