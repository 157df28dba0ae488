/*
 * A serializable name and value pair for one fee-detail table row, set only through the
 * constructor.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * One table row of a fee detail: a name and its value as text (a number).
 */
public class FeeDetailTable implements Serializable {
    public String Name;
    /**
     * Value must be parsed before it can be summed.
     */
    public String Value;

    public FeeDetailTable(String name, String value) {
        Name = name;
        Value = value;
    }

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }
}
