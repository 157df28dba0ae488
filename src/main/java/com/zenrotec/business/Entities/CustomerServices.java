/*
 * A customer service order record carrying community, room, resident, staff, status, score and
 * timestamps. Both ID and Id, and both CommunityID and CommunityId, exist as separate fields.
 * getImage turns the ContentImg text into a list of image references.
 */
package com.zenrotec.business.Entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CustomerServices implements Serializable {

    public Boolean IsScore;
    public String Abbreviation;
    public String CommunityID;
    public String CommunityId;
    public String CommunityName;
    public String Content;
    public String ContentImg;
    public Date Created;
    public Date CreateDay;
    public String Explain;
    public String ID;
    public String Id;
    public String Image;
    public String Name;
    public String NewCount;
    public String NodesName;
    public String NodesID;
    public Date OperateDay;
    public String OperateName;
    public String OperateID;
    public String OrderNumber;
    public String PropertyId;
    public String Remark;
    public String ResidentId;
    public String RoomId;
    public String RoomName;
    public String Score;
    public String StaffID;
    public String StaffName;
    public String StaffTel;
    public String Status;
    public String RID;
    public String Rtype;
    public String RtypeName;
    public String StatusCode;
    public String Type;
    public String Tel;


    public List<String> getImage() {
        List<String> list = null;
        // Removes square brackets and double quotes, then splits on commas, so a ContentImg of
        // ["a","b"] becomes a list of a and b. Spaces after commas remain. ContentImg must be
        // non-null.
        String resultImg = ContentImg.replace("[", "");
        String value = resultImg.replace("]", "");
        String imgResult = value.replace("\"", "");
        if (!TextUtils.isEmpty(imgResult)) {
            String[] imgList = imgResult.split(",");
            // Arrays.asList gives a fixed-size list backed by the array, while the empty case
            // returns a growable ArrayList.
            list = Arrays.asList(imgList);
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

}
