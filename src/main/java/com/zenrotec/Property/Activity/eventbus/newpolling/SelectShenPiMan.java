/*
 * Wraps one ShenPiManDetails list given to the constructor; getShenPiMan returns that same list,
 * so edits made through it reach every holder.
 */
package com.zenrotec.Property.Activity.eventbus.newpolling;

import com.zenrotec.business.Entities.ShenPiManDetails;

import java.util.List;

public class SelectShenPiMan {
    private List<ShenPiManDetails> mShenPiMan;
    public SelectShenPiMan(List<ShenPiManDetails> shenPiMan){
        this.mShenPiMan = shenPiMan;
    }

    public List<ShenPiManDetails> getShenPiMan() {
        return mShenPiMan;
    }
}
