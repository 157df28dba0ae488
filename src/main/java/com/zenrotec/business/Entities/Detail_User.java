/*
 * Serializable pair of a staff name and an Integer Status.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Detail_User implements Serializable {
    public String StaffName;
    public Integer Status;
}
