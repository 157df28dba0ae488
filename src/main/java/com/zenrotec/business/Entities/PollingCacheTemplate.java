/*
 * Locally cached facility task template with its edition data, community, staff details and ITFT
 * items. LastOptionDay is a Date but CreateDay is a string, so only LastOptionDay can be compared
 * as a date without parsing.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

//设施任务模板
public class PollingCacheTemplate implements Serializable {
    public String CommunityID;
    public Date LastOptionDay;
    public String ID;
    public String Title;
    public String Edition;//模板编号
    public String EditionID;
    public String Types;
    public String TypesName;
    public String CommunityName;
    public String StaffID;//将此字段存在数据库,防止不是同一个人登录缓存混乱;
    public String StaffName;
    public String StaffTel;
    public List<ITFT> ITFT;
    public String CreateDay;
}
