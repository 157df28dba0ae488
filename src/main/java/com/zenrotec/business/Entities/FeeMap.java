/*
 * A serializable title and amount, with the amount stored as a double.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * A title and an amount of the monthly fee report (收费, 账户入账, 退费).
 */
public class FeeMap implements Serializable {
    private String title;
    /**
     * A primitive, so it reads 0.0 until setValue is called.
     */
    private double value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
