/*
 * Wraps a list of patrol entries behind a getter and setter. The list reference is stored and
 * returned as is, so callers share one list.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

/**
 * desc   : 巡更列表 实体类
 */
public class Patrols implements Serializable {

    /**
     * 巡更列表Info信息
     */
    private List<PatrolInfo> patrolInfos;

    public List<PatrolInfo> getPatrolInfos() {
        return patrolInfos;
    }

    public void setPatrolInfos(List<PatrolInfo> patrolInfos) {
        this.patrolInfos = patrolInfos;
    }
}
