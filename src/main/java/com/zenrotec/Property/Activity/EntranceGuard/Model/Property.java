/*
 * Serializable holder for a property staff member's Id and Name.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Model;

import java.io.Serializable;

public class Property implements Serializable {
    public String Id;//物业人员Id
    public String Name;//物业人员姓名
}
