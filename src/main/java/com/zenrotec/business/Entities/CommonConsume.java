/*
 * A serializable shared meter type whose public fields also have getters, shown in a spinner by
 * name.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * 公摊类型: a shared meter type of a community, with its last reading and the date of that
 * reading (empty when there is none).
 */
public class CommonConsume implements Serializable {
    public String Id;
    public String Name;
    public String Date;
    public String LastData;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getDate() {
        return Date;
    }

    public String getLastData() {
        return LastData;
    }

    /**
     * The type spinner's ArrayAdapter shows this text.
     */
    @Override
    public String toString() {
        // Only Name is shown; Id, Date and LastData stay on the object for the selected item.
        return Name;
    }
}
