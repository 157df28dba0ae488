/*
 * Holds the submitter's summary: staff contact, completion time, coordinates as Strings, remark
 * and error details.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class UserSubInfo implements Serializable {
    public String StaffName;
    public String StaffTel;
    public String CompleteDay;
    public String longitude;
    public String latitude;
    public String Remark;
    /**
     * Boxed, so it can be null when absent, and unboxing it without a check throws.
     */
    public Boolean IsError;
    public String InternalNewsNumber;
    public String RemarkErrorImg;
}
