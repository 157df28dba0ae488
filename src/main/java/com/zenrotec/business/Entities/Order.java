/*
 * Work order record that combines shared fields with three nested detail objects, one per order
 * kind according to their comments. The type sits in OrderType with a readable label in
 * OrderTypeName, and the status sits in JSStatus with JSStatusName. Money amounts and the type
 * code are strings, so callers parse them before any arithmetic or numeric comparison.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

// 得到工单主体实体类
public class Order implements Serializable {
    public String  StaffId; //执行人ID:流程走完之后才有,所以要做非空判断
    public String CommunityId;
    /**
     * CLMoeny, RGMoeny and OrtherMoney keep their spelling because Java serialization matches
     * fields by name, so renaming them changes the serialized form.
     */
    public String CLMoeny;
    public String PDStaffTel;
    public String RGMoeny;
    public String JSStatusName;
    public String Name; //OrderType对应称呼:维修人/投诉人/通知人
    public String PDStaffName; //自己是属于公司报修的 还是个人 是个人 木有这个原因是他们根本就不派人

    public String OrderNumber;
    public String  OrderType;
    public String  PDStaffID;
    public String  ID;
    /**
     * CreateDay, AcceptDay and CompDay are Date objects, while the money values are strings.
     */
    public Date   CreateDay;
    public String OrtherMoney;
    public Date  AcceptDay;
    public String   RoomName;
    public String  Content;
    public String   JSStatus; //对应状态
    public String   Tel;
    public String   OrderTypeName;//工单类型的中文标识
    public Date    CompDay;
    public String   DYID;

    public wfComplaint wfComplaint;//投诉工单
    public wfRepairs wfRepairs;    //报修工单
    public wfInternalNews wfInternalNews;//通知工单

    /**
     * Concatenates every field. Nested objects appear through their own toString, and any that is
     * unset prints as null.
     */
    @Override
    public String toString() {
        return "Order{" +
                "StaffId='" + StaffId + '\'' +
                ", CommunityId='" + CommunityId + '\'' +
                ", CLMoeny='" + CLMoeny + '\'' +
                ", PDStaffTel='" + PDStaffTel + '\'' +
                ", RGMoeny='" + RGMoeny + '\'' +
                ", JSStatusName='" + JSStatusName + '\'' +
                ", Name='" + Name + '\'' +
                ", PDStaffName='" + PDStaffName + '\'' +
                ", OrderNumber='" + OrderNumber + '\'' +
                ", OrderType='" + OrderType + '\'' +
                ", PDStaffID='" + PDStaffID + '\'' +
                ", ID='" + ID + '\'' +
                ", CreateDay=" + CreateDay +
                ", OrtherMoney='" + OrtherMoney + '\'' +
                ", AcceptDay=" + AcceptDay +
                ", RoomName='" + RoomName + '\'' +
                ", Content='" + Content + '\'' +
                ", JSStatus='" + JSStatus + '\'' +
                ", Tel='" + Tel + '\'' +
                ", OrderTypeName='" + OrderTypeName + '\'' +
                ", CompDay=" + CompDay +
                ", DYID='" + DYID + '\'' +
                ", wfComplaint=" + wfComplaint +
                ", wfRepairs=" + wfRepairs +
                ", wfInternalNews=" + wfInternalNews +
                '}';
    }


}
