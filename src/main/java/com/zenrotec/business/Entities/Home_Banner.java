/*
 * Serializable banner record: link, title, cover, id, type text and share link.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Home_Banner implements Serializable {
    public String Url;
    public String Title;
    public String Cover;
    public String Id;
    public String type;
    public String ShareURL;
}
