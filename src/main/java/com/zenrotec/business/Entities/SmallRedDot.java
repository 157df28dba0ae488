package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * Holds only a type code; boxed Integer, so check for null before switching on it.
 */
public class SmallRedDot implements Serializable {

    /**
     * Type : 0
     * 0 日报表
     * 1 公告
     * 2 小管家
     * 3 咨询留言
     * 4 办事处
     */

    public Integer Type;
}
