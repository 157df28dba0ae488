/*
 * Serializable payment record for one car number: id, creation text, amount paid and fee count.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class FixedCarsFeeHistory implements Serializable {
    public String CarNO;
    public String Id;
    public String Created;
    public Double Paid;
    public Integer FeeCount;
}
