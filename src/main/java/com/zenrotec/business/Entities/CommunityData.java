/*
 * A community's id and name with its building count, which may be null because it is an Integer.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CommunityData implements Serializable {
    /*
    * 社区id
    * */
    public String CommunityId;
    /*
    * 社区名称
    * */
    public String CommunityName;
    /*
    * 楼栋数量
    * */
    public Integer AddressCount;
}
