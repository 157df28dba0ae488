/*
 * One internal report. Its pictures arrive as one JSON-like text, which getImage splits.
 */
package com.zenrotec.business.Entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 内部报事: one report in the list and in its detail. NodesID "1" to "9" is the work-flow step.
 */
public class Internal_News implements Serializable {
    public String ID;
    public String Name;
    public String Tel;
    public String CommunityName;
    public String NodesID;
    public String NodesName;
    public String Content;
    public String ContentImg;
    public String OrderNumber;
    public Date CreateDay;

    /**
     * ContentImg ["a","b"] as a list of picture paths; an empty list when there is none.
     */
    public List<String> getImage() {
        if (ContentImg == null) {
            return new ArrayList<>();
        }
        // Brackets and quotes are stripped, then the text is split on commas: ["a.jpg","b.jpg"]
        // becomes a.jpg,b.jpg and then [a.jpg, b.jpg]. "[]" becomes empty and takes the fallback
        // below.
        String img = ContentImg.replace("[", "").replace("]", "").replace("\"", "");
        if (!TextUtils.isEmpty(img)) {
            // Arrays.asList returns a fixed-size list, so add or remove on this result throws,
            // unlike on the empty lists.
            return Arrays.asList(img.split(","));
        }
        return new ArrayList<>();
    }
}
