/*
 * Serializable record of one order. It holds room, number and contact details, creation, accept
 * and completion dates, type and status codes with display names, money amounts kept as strings,
 * assigned staff, and linked wfRepairs, wfComplaint and wfInternalNews objects.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class Orders implements Serializable{

    public String ID;
    public String RoomName;
    public String OrderNumber;
    public Date CreateDay;
    public String Name;
    public String Tel;
    public Date AcceptDay;
    public Date CompDay;
    public String CommunityId;
    public String OrderType;
    public String OrderTypeName;
    public String Content;
    public String JSStatus;
    public String JSStatusName;
    public String RGMoeny;
    public String CLMoeny;
    public String OrtherMoney;
    public String PDStaffName;
    public String PDStaffID;
    public String PDStaffTel;
    public String StaffId;
    public wfRepairs wfRepairs;
    public wfComplaint wfComplaint;
    public wfInternalNews wfInternalNews;
    /**
     * The no-argument constructor leaves every field null.
     */
    public Orders(){}



}
