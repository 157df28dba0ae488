/*
 * Serializable checked task: title, cleaner, place, work date and time, update text and an Integer
 * status.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class InspectorCheckedTaskList implements Serializable {
    public String Id;
    public String Title;
    public String Cleaner;
    public String Place;
    public String WorkDate;
    public String WorkTime;
    public String Updated;
    public Integer Status;
}
