/*
 * Serializable month and payable amount, with an isSelect flag that starts false.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Fee implements Serializable {
    public String Month;
    public Double Payable;
    public Boolean isSelect = false;
}
