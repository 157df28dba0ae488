/*
 * Pending-task counter with private fields behind getters and setters. The count itself is a
 * String, so it must be parsed before any arithmetic.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * 待办任务实体类
 */

public class Count implements Serializable {

    private String wId;
    private String count;
    private String Id;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getwId() {
        return wId;
    }

    public void setwId(String wId) {
        this.wId = wId;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
}
