/*
 * Serializable grouping of one car id with its list of Fee entries.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class FixedFeeList implements Serializable{
    public String CarId;
    public List<Fee> Fee;
}
