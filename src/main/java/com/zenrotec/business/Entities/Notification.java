/*
 * Serializable record of a titled entry with company name, update time, URL, cover and share URL,
 * all as public fields.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable{
    public String Id;
    public String Title;
    public String CompanyName;
    public Date Updated;
    public String URL;
    public String Cover;
    public String ShareURL;
}
