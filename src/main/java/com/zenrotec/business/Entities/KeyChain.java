/*
 * Serializable entrance key with guard id, password and community, plus a lazily created map of
 * integer statuses per key, written by checked and read by checkedFrom.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.HashMap;

public class KeyChain implements Serializable {
    public String EntranceGuardId;
    public String Name;
    public String Id;
    public Integer DeviceType;
    public String CommunityId;

    public HashMap<String,Integer> hashMap;
    public Integer type;

    public String EntranceGuardPassword;
    public KeyChain(){
    }

    /**
     * Leaves DeviceType, type and the status map null.
     */
    public KeyChain(String Id,String Name,String CommunityId ,String EntranceGuardId,String EntranceGuardPassword){
        this.Name = Name;
        this.EntranceGuardId = EntranceGuardId;
        this.EntranceGuardPassword = EntranceGuardPassword;
        this.Id = Id;
        this.CommunityId = CommunityId;
    }

    /**
     * Creates the map on first use, then stores status under Key, replacing any earlier value for
     * that key.
     */
    public void checked(String Key, int status){
        if (hashMap == null){
            hashMap = new HashMap<>();
        }
        hashMap.put(Key, status);
    }

    /**
     * Call checked first: with no map, or no entry for Key, the lookup or its unboxing to int
     * throws NullPointerException.
     */
    public int checkedFrom(String Key){
        int status = hashMap.get(Key);
        return status;
    }

    public String getEntranceGuardId() {
        return EntranceGuardId;
    }

    public String getEntranceGuardPassword() {
        return EntranceGuardPassword;
    }

    @Override
    public String toString() {
        return Name;
    }
}
