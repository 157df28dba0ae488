/*
 * Single pie-chart item with a label, a Float amount, a color string and a Double ratio, all
 * public.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class PieData implements Serializable{
    public String Item;
    public Float Amount;
    public String Color;
    public Double Ratio;
    
}
