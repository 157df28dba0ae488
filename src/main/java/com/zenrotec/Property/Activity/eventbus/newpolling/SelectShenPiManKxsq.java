/*
 * Matches SelectShenPiMan in structure, holding a ShenPiManDetails list by reference, but as a
 * separate class its instances are never SelectShenPiMan instances.
 */
package com.zenrotec.Property.Activity.eventbus.newpolling;

import com.zenrotec.business.Entities.ShenPiManDetails;

import java.util.List;

public class SelectShenPiManKxsq {
    private List<ShenPiManDetails> mShenPiMan;
    public SelectShenPiManKxsq(List<ShenPiManDetails> shenPiMan){
        this.mShenPiMan = shenPiMan;
    }

    public List<ShenPiManDetails> getShenPiMan() {
        return mShenPiMan;
    }
}
