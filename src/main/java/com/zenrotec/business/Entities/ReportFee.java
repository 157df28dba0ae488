/*
 * Holds one community's row in a fee report. The constructor fills all eight fields and the
 * getters read them back. Amounts and household counts are stored as Strings exactly as received,
 * so any sum or comparison must parse them first. BackAmount has no getter and can only be read
 * through the public field.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class ReportFee implements Serializable {
    public  String CommunityId; //小区ID
    public  String CommunityName; //小区名称
    public  String ChargeAmount; //收费金额
    public  String BackAmount;
    public  String TotalAmount; //总金额
    public  String ArrearageAmount;
    public String ArrearageRooms;//欠费户数
    public String TotalRooms;//总户数

    /**
     * The argument order differs from the field order: arrearage rooms and total rooms come first,
     * then community id, name, charge, back, total and arrearage amounts. Swapping two String
     * arguments still compiles and silently stores values in the wrong fields.
     */
    public ReportFee(String arrearageRooms,String totalRooms,String CommunityId, String communityName, String chargeAmount, String backAmount, String totalAmount, String arrearageAmount) {
        ArrearageRooms = arrearageRooms;
        TotalRooms = totalRooms;
        this.CommunityId = CommunityId;
        CommunityName = communityName;
        ChargeAmount = chargeAmount;
        BackAmount = backAmount;
        TotalAmount = totalAmount;
        ArrearageAmount = arrearageAmount;
    }

    public  String getCommunityId() {
        return CommunityId;
    }

    public  void setCommunityId(String communityId) {
        CommunityId = communityId;
    }

    public  String getCommunityName() {
        return CommunityName;
    }


    public  String getChargeAmount() {
        return ChargeAmount;
    }


    public  String getTotalAmount() {
        return TotalAmount;
    }


    public  String getArrearageAmount() {
        return ArrearageAmount;
    }

    public  String getTotalRooms() {
        return TotalRooms;
    }

    public  String getArrearageRooms() {
        return ArrearageRooms;
    }
}
