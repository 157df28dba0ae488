/*
 * Serializable record of four text fields; Count is kept as a string.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Data implements Serializable {
    public String Name;
    public String Type;
    public String Count;
    public String Color;
}
