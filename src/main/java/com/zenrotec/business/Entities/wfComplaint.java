/*
 * Serializable complaint work-order record whose public fields carry order, room, resident and
 * progress values as plain data. getImage turns the bracketed, quoted ContentImg text into a list
 * of image entries, and toString renders every field on one line for logging.
 */
package com.zenrotec.business.Entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * PackageName: com.zenrotec.business.Entities
 * 工单投诉
 */
public class wfComplaint implements Serializable {
    public String NodesID;
    public String CommunityId;	//	string	小区Id
    public String CommunityName;	//	string	小区名称
    public String Rtype;	//	string	申请类型：1=报修 2=投诉 3=建议
    public String NodesName;	//	string	工单进度
    public String ContentImg;	//	string	工单图片
    /**
     * Boolean wrapper that may be null; toString then prints null.
     */
    public Boolean IsScore;	//	boolean	是否评分
    public String Name	;//	string	姓名
    public Date LastOptionDay	;//	string($date-time)	最后修改时间
    public String RoomId;//		string	房屋
    public String ResidentId;	//	string	居民
    public String OrderNumber;	//	string	单号
    public String ID;	//	string	ID
    public Date CreateDay	;//	string($date-time)	申请时间
    public String RtypeName;	//	string	申请类型名称
    public String RoomName;	//	string	房屋号
    public String Content;	//	string	申请内容
    public String Tel;	//	string	联系方式



    /**
     * contenImg 转List
     */
    public List<String> getImage(){
     // A null source yields a new empty ArrayList rather than null, so callers can iterate without
     // a check.
     if(ContentImg==null){
         return new ArrayList<>();
     }
        // Strips every bracket and double quote, so [\"a.jpg\",\"b.jpg\"] becomes a.jpg,b.jpg,
        // while text such as [] becomes empty.
        String content = ContentImg.replace("[","").replace("]","")
                .replace("\"","");
        if(!TextUtils.isEmpty(content)){
            String[] split = content.split(",");
            // Arrays.asList gives a fixed-size list backed by the array, so add or remove on it
            // throws, unlike the ArrayList returned on the empty paths.
            List<String> list = Arrays.asList(split);
            return list;
        }
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        return "wfComplaint{" +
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
