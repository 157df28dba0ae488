/*
 * Serializable message record linking a community, a resident and a property, with content,
 * creation time and From and To fields.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class Steward implements Serializable {
    public String Id;
    public String CommunityId;
    public String Content;
    public Date Created;
    public String From;
    public String To;
    public String Residentid;
    public String ResidentName;
    public String ResidentImg;
    public String Abbreviation;
    public String PropertyId;
}
