/*
 * Serializable record that pairs a display name with an Integer count and a color string.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Report implements Serializable {
    public String Name;
    public Integer Count;
    public String Color;
}
