/*
 * Same shape as SelectMenBX: stores the given ShenPiManDetails list by reference and hands it back
 * unchanged, null included, from getSelectedMan.
 */
package com.zenrotec.Property.Activity.eventbus;

import com.zenrotec.business.Entities.ShenPiManDetails;

import java.util.List;

public class SelectMenCG {
    private List<ShenPiManDetails> datas;

    public SelectMenCG(List<ShenPiManDetails> datas) {
        this.datas = datas;
    }
    public List<ShenPiManDetails> getSelectedMan() {
        return datas;
    }
}
