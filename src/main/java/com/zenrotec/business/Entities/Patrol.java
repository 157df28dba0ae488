package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

/**
 * desc   : 巡逻点实体类
 */
public class Patrol implements Serializable{

    /**
     * These belong to each instance and are serialized with it.
     */
    public String PartolDate ; // 巡逻日期
    public String CommunityId ; // 小区ID

    public List<Time> Time ; // 时间段

}
