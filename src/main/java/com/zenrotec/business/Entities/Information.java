/*
 * Serializable information item: title, title image id, description, link, release date, type name
 * and a preview count.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class Information implements Serializable {
    public String ID;
    public String Title;
    public String TitleImageID;
    public String Description;
    public String InfoUrl;
    public Date ReleaseDate;
    public String TypeName;
    public Integer PreviewCnt;
}
