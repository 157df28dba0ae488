/*
 * Serializable internal work-order record with the same fields and helpers as wfComplaint: public
 * values for order, room, resident and progress data. getImage parses the ContentImg text into
 * image entries and toString lists every field, labelled with this class name, for logging.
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
 * 物业内部 失物招聘
 */
public class wfInternalNews implements Serializable {

    public String NodesID;
    public String CommunityId;	//	string	小区Id
    public String CommunityName;	//	string	小区名称
    public String Rtype;	//	string	申请类型：1=报修 2=投诉 3=建议
    public String NodesName;	//	string	工单进度
    public String ContentImg;	//	string	工单图片
    public Boolean IsScore;	//	boolean	是否评分
    public String Name	;//	string	姓名
    /**
     * Both timestamps here are java.util.Date, not text, so toString prints them in Date.toString
     * form, or null.
     */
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
        // Null image text gives a fresh empty ArrayList, never null.
        if(ContentImg==null){
            return new ArrayList<>();
        }
        // Removes all brackets and double quotes before splitting, so [\"x.png\"] becomes x.png.
        String content = ContentImg.replace("[","").replace("]","")
                .replace("\"","");
        if(!TextUtils.isEmpty(content)){
            // Splits on the literal comma; text without one gives a single entry, so x.png yields
            // [x.png].
            String[] split = content.split(",");
            // The returned list is fixed-size and backed by the split array; adding or removing
            // throws, though entries may be replaced.
            List<String> list = Arrays.asList(split);
            return list;
        }
        return new ArrayList<>();
    }


    @Override
    public String toString() {
        return "wfInternalNews{" +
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
