/*
 * A parking space number paired with its start date string.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CarPort implements Serializable {
    public String No;
    public String StartDate;
}
