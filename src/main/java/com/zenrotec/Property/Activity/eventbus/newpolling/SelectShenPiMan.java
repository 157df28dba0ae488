package com.zenrotec.Property.Activity.eventbus.newpolling;

import com.zenrotec.business.Entities.ShenPiManDetails;

import java.util.List;

/**
 * Despite the field name, this holds ShenPiManDetails, not ids.
 */
public class SelectShenPiMan {
    private List<ShenPiManDetails> mDetailids;
    public SelectShenPiMan(List<ShenPiManDetails> detailids){
        this.mDetailids = detailids;
    }

    public List<ShenPiManDetails> getShenPiMan() {
        return mDetailids;
    }
}
