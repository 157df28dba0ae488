/*
 * Holds one purchase row's label and five typed values. Being Serializable, it can travel in a
 * Bundle or an Intent.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * One purchase row on the add screen: tv is the row label (采购明细(n)), et1 to et5 are the
 * content, brand, model, amount and quantity typed into it.
 */
public class CaiGouList implements Serializable {
    public String tv;
    public String et1;
    public String et2;
    public String et3;
    public String et4;
    public String et5;

    public CaiGouList(String tv, String et1, String et2, String et3, String et4, String et5) {
        // tv has no setter, so the label is fixed once the row is built. et1 to et5 are replaced
        // through the setters.
        this.tv = tv;
        this.et1 = et1;
        this.et2 = et2;
        this.et3 = et3;
        this.et4 = et4;
        this.et5 = et5;
    }

    public void setEt1(String et1) {
        this.et1 = et1;
    }

    public void setEt2(String et2) {
        this.et2 = et2;
    }

    public void setEt3(String et3) {
        this.et3 = et3;
    }

    public void setEt4(String et4) {
        this.et4 = et4;
    }

    public void setEt5(String et5) {
        this.et5 = et5;
    }
}
