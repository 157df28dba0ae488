package com.zenrotec.business.Entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * PackageName: com.zenrotec.business.Entities
 * 报修
 */
public class wfRepairs implements Serializable {
    /**
     * Serializable repair work-order record with public fields for order, room, resident and
     * progress data. getImage turns the ContentImg text into a list of image entries and toString
     * writes each field on one line; both work the same way as in wfComplaint.
     */
    public String NodesID	;//	string	工单节点id
    public String CommunityId	;//	string	小区Id
    public String CommunityName	;//	string	小区名称
    public String Rtype	;//	string	申请类型：1=报修 2=投诉 3=建议
    public String NodesName	;//	string	工单进度
    public String ContentImg	;//	string	工单图片
    public Boolean IsScore	;//	boolean	是否评分
    public String Name	;//	string	姓名
    public Date LastOptionDay	;//	string($date-time)	最后修改时间
    public String RoomId	;//	string	房屋
    public String ResidentId	;//	string	居民
    public String OrderNumber	;//	string	单号
    public String ID	;//	string	ID
    public Date CreateDay	;//	string($date-time)	申请时间
    public String RtypeName	;//	string	申请类型名称
    public String RoomName	;//	string	房屋号
    public String Content	;//	string	申请内容
    public String Tel	;//	string	联系方式

    /**
     * contenImg 转List
     */
    public List<String> getImage(){
        // Returns a new empty ArrayList when no image text is set, so the result is never null.
        if(ContentImg==null){
            return new ArrayList<>();
        }
        // Drops every bracket and double quote, so [\"p1.jpg\",\"p2.jpg\"] turns into
        // p1.jpg,p2.jpg.
        String content = ContentImg.replace("[","").replace("]","")
                .replace("\"","");
        // After stripping, text such as [] or \"\" is empty and falls through to the empty list
        // below.
        if(!TextUtils.isEmpty(content)){
            String[] split = content.split(",");
            // Arrays.asList wraps the split array in a fixed-size list, so callers must copy it
            // before adding or removing entries.
            List<String> list = Arrays.asList(split);
            return list;
        }
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        // Null fields appear as the text null, and Date fields use Date.toString.
        return "wfRepairs{" +
                "NodesID='" + NodesID + '\'' +
                ", CommunityId='" + CommunityId + '\'' +
                ", CommunityName='" + CommunityName + '\'' +
                ", Rtype='" + Rtype + '\'' +
                ", NodesName='" + NodesName + '\'' +
                ", ContentImg='" + ContentImg + '\'' +
                ", IsScore=" + IsScore +
                ", Name='" + Name + '\'' +
                ", LastOptionDay=" + LastOptionDay +
                ", RoomId='" + RoomId + '\'' +
                ", ResidentId='" + ResidentId + '\'' +
                ", OrderNumber='" + OrderNumber + '\'' +
                ", ID='" + ID + '\'' +
                ", CreateDay=" + CreateDay +
                ", RtypeName='" + RtypeName + '\'' +
                ", RoomName='" + RoomName + '\'' +
                ", Content='" + Content + '\'' +
                ", Tel='" + Tel + '\'' +
                '}';
    }
}
