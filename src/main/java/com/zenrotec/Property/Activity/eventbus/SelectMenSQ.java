/*
 * Holder that bundles an int status, two string-keyed maps (one with Integer values, one with
 * Double values), a ShenQingSpCar list and a list of T, all supplied in a single constructor call
 * and exposed through getters.
 */
package com.zenrotec.Property.Activity.eventbus;

import com.zenrotec.business.Entities.ShenQingSpCar;

import java.util.HashMap;
import java.util.List;

/**
 * T is chosen by whoever creates the object, so getDatas returns List<T> with no cast.
 */
public class SelectMenSQ<T> {
    private List<T> datas;
    private List<ShenQingSpCar> mSp;
    private HashMap<String,Integer> hashMap;
    private HashMap<String,Double> hashMap2;
    private int mStatus;
    /**
     * hashMap0 backs getHashMap and hashMap00 backs getHashMap2; each argument is stored by
     * reference, with no copy and no null check.
     */
    public SelectMenSQ(int status,HashMap<String,Integer> hashMap0,HashMap<String,Double> hashMap00,List<ShenQingSpCar> sp,List<T> data) {
        this.mStatus = status;
        this.hashMap = hashMap0;
        this.hashMap2 = hashMap00;
        this.datas = data;
        this.mSp = sp;
    }
    public List<T> getDatas() {
        return datas;
    }

    public int getmStatus() {
        return mStatus;
    }
    public List<ShenQingSpCar> getSp() {
        return mSp;
    }

    public HashMap<String, Integer> getHashMap() {
        return hashMap;
    }

    public HashMap<String, Double> getHashMap2() {
        return hashMap2;
    }
}
