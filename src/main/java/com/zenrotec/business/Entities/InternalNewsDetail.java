/*
 * Serializable news detail with staff and community names; getImage parses Image the same way
 * InternalNewsAll does.
 */
package com.zenrotec.business.Entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InternalNewsDetail implements Serializable {
    public String Id;
    public String StaffName;
    public String CommunityName;
    public Date Created;
    public String Content;
    public String Status;
    public String Image;

    public List<String> getImage() {
        // Removes [, ] and ", then splits on commas, so ["x"] yields the single item x and []
        // yields an empty ArrayList.
        String img = this.Image.replace("[", "").replace("]", "").replace("\"", "");
        List<String> newList;
        if(!TextUtils.isEmpty(img)){
            // This list is fixed in size, unlike the ArrayList branch.
            newList = Arrays.asList(img.split(","));
        }else{
            newList = new ArrayList<>();
        }
        return newList;
    }
}
