/*
 * Wraps a list of ShenPiManDetails passed to the constructor; getSelectedMan returns that same
 * list reference, so changes made through it are seen by every holder.
 */
package com.zenrotec.Property.Activity.eventbus;

import com.zenrotec.business.Entities.ShenPiManDetails;

import java.util.List;

public class SelectMenBX {
    private List<ShenPiManDetails> datas;

    public SelectMenBX(List<ShenPiManDetails> datas) {
        this.datas = datas;
    }
    public List<ShenPiManDetails> getSelectedMan() {
        return datas;
    }
}
