/*
 * Holds a resident's face record with contact details and a selection flag.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class ResidentData implements Serializable {

    public String id;
    public String FaceMenberId; //人脸唯一标识
    public String Tel;
    public String Name;
    public String Image;
    /**
     * Starts false, so a new or parsed item is unselected until code sets it.
     */
    public Boolean isSelected = false;

}
