/*
 * Holds one user's completed submission: ids, a name, summary info and the answered template
 * items.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class UserDetail implements Serializable {
    public String ID;
    public String TMID;
    public String FName;
    public UserSubInfo UserSubInfo;
    public List<UserSubTemp> UserSubTemp;
}
