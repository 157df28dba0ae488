/*
 * The complaint count for one community, with that community's id and name.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class ComplaintReportCommunityData implements Serializable {

    //投诉数量
    public Integer CNT;
    //社区Id
    public String CID;
    //社区名称
    public String CName;
}
