/*
 * Serializable holder for a visitor password and its validity date.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Model;

import java.io.Serializable;
import java.util.Date;

public class Visitor implements Serializable {
    public String Password;
    public Date ValidDate;
}
