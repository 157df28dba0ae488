/*
 * Four Integer status codes for work orders, 0 to 3, one for each order state.
 */
package com.zenrotec.Property.Activity.Orders;

public class OrderConstant {
    public static final Integer HAVE_TO_ACCEPT = 1;

    // 待接单
    public static final Integer WAIT_RECEIVING = 0;

    // 未接受
    public static final Integer DID_NOT_RECEIVE = 2;

    // 已完成
    public static final Integer ALREADY_COMPLETED = 3;

}
