/*
 * Saved search-history entry for a work order. It is built either empty or from nine strings given
 * in field order.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/***
 * 工单搜索历史
 *
 */
public class OrderSearchBean implements Serializable {
    public String id;//历史id
    public String orderNumber;//工单编号
    public String roomNumber;//房间编号
    public String commitContent;//搜索工单的内容
    public String commitName;//提交人名称
    public String commitTel;//提交人的电话号
    public String status;//工单的状态
    public String statusName;//工单状态接口返回的名字
    public String orderType;//工单类型  其中经过转化之后分为投诉 报修 通知

    /**
     * All nine parameters are strings, so swapping two at a call site still compiles. status and
     * statusName are passed separately and not checked against each other.
     */
    public OrderSearchBean(String id, String orderNumber, String roomNumber, String commitContent, String commitName, String commitTel, String status, String statusName, String orderType) {
        this.id = id;
        this.orderNumber = orderNumber;
        this.roomNumber = roomNumber;
        this.commitContent = commitContent;
        this.commitName = commitName;
        this.commitTel = commitTel;
        this.status = status;
        this.statusName = statusName;
        this.orderType = orderType;
    }

    public OrderSearchBean() {
    }
}
