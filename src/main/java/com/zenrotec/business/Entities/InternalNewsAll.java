/*
 * Serializable news entry; getImage turns the Image text into a list of strings.
 */
package com.zenrotec.business.Entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InternalNewsAll implements Serializable {
    public String Id;
    public String CommunityID;
    public String CommunityName;
    public Date Created;
    public String Content;
    public String Status;
    public String Image;

    public List<String> getImage() {
        // Strips brackets and double quotes, then splits on commas: ["a","b"] gives a and b, and
        // [] gives an empty list.
        String img = this.Image.replace("[", "").replace("]", "").replace("\"", "");
        List<String> newList;
        if(!TextUtils.isEmpty(img)){
            // Arrays.asList returns a fixed-size list, so adding or removing items fails.
            newList = Arrays.asList(img.split(","));
        }else{
            newList = new ArrayList<>();
        }
        return newList;
    }

}
