/*
 * Notification list row holding the title, link, share link, cover, company name, id and update
 * time, held in public fields with no behaviour.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class NotificationLists implements Serializable {
    public String Title;
    public String URL;
    public String ShareURL;
    public String Cover;
    public String CompanyName;
    public String Id;
    public Date Updated;
}
