/*
 * Selectable meter template. Either constructor leaves isSelected false and count null; only the
 * two-argument form sets id and name.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class NewMeterTemplet implements Serializable {
    public String id;
    public String name;
    public Integer count;

    public boolean isSelected=false;

    public NewMeterTemplet() {
    }

    public NewMeterTemplet(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
