/*
 * Groups approvers under one title for an expandable list. isExpand starts true, so each group
 * shows open until toggled.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class ShenPiMan implements Serializable {

    /**
     * title : 1级
     * ShenPiManDetails : [{"StaffID":"3f1bb5271af246ddba73108aa18797d0","StaffName":"商三","StaffImg":""},{"StaffID":"3c97a4ff98bf4567976cfef13966d3ae","StaffName":"商四","StaffImg":""}]
     */

    public boolean isExpand = true;//是否展开
    public String title;
    public List<ShenPiManDetails> ShenPiManDetails;

    public ShenPiMan() {

    }

    /**
     * Stores the given list reference as is, without copying, and keeps isExpand at true.
     */
    public ShenPiMan(String title, List<com.zenrotec.business.Entities.ShenPiManDetails> shenPiManDetails) {
        this.title = title;
        ShenPiManDetails = shenPiManDetails;
    }
}
