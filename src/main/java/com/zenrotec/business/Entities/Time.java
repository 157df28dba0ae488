/*
 * Holds a time window with start and end Dates and a PWA list, which may be null.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Time implements Serializable {
    public String Id;
    public Date StartDate;
    public Date EndDate;
    public List<PWA> PWA;
}
