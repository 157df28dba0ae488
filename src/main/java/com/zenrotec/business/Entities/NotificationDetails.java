/*
 * Notification detail with its title, content, cover, update time and the names of its community
 * and company, held in public fields with no behaviour.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class NotificationDetails implements Serializable {
    public String Title;
    public String Content;
    public String Cover;
    public Date Updated;
    public String Id;
    public String CommunityName;
    public String CompanyName;
}
