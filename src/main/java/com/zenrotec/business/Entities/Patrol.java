package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

/**
 * desc   : 巡逻点实体类
 */
public class Patrol implements Serializable{

    /**
     * These are static, so all instances share them and serialization skips them.
     */
    public static String PartolDate ; // 巡逻日期
    public static String CommunityId ; // 小区ID

    public List<Time> Time ; // 时间段

}
