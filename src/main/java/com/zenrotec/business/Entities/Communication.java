/*
 * A chat message between two ids, with its type, content, creation time, resident details, and
 * community and property ids. Instances sort by creation time.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public  class Communication implements Serializable ,Comparable<Communication> {
    public String Id;
    /*
    * fromId
    * */
    public String From;
    /*
    * ToId
    * */
    public String To;
    /*
    * 类型/聊天
    * */
    public String Type;
    /*
    * 内容
    * */
    public String Content;
    /*
    * 时间
    * */
    public Date Created;
    /*
    * 头像
    * */
    public String ResidentImg;
    /*
    * 名称
    * */
    public String ResidentName;
    /*
    * sendType
    * */
    public Boolean SendType;
    /*
    * CI
    * */
    public String CommunityId;
    /*
    * PI
    * */
    public String PropertyId;
    /*
    * RID
    * */
    public String Residentid;

    @Override
    public int compareTo(Communication o) {
        // Sorts ascending by Created, so Collections.sort puts the oldest message first. Both
        // objects need a non-null Created, or the call throws NullPointerException.
        return Created.compareTo(o.Created);
    }
}
