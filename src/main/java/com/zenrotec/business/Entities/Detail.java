/*
 * Serializable record holding FName, an Integer Status and a list of Detail_User entries.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class Detail implements Serializable {
    public String FName;
    public Integer Status;
    public List<Detail_User> Detail_User;
}
