/*
 * Holds the same two values as BX_DB. Because it is a separate type, EventBus delivers it only to
 * subscribers declared for BX_YB.
 */
package com.zenrotec.Property.Activity.eventbus;

/**
 * 报销审批“已办”页的事件：选定的小区 ID 和名称。
 */
public class BX_YB {
    private String cid;
    private String cname;

    public BX_YB(String cid, String cname) {
        this.cid = cid;
        this.cname = cname;
    }

    public String getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }
}
