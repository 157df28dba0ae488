/*
 * Holds the full detail of one resource-use request: requester, room, status codes, creation time
 * and three nested lists. Those lists are the use details, the approving operators, and the
 * approval records, which the sample does not show.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ShenQingDetailsBean implements Serializable {

    /**
     * ID : 826d6817b9a643439211eb43743ecb48
     * CID : 2c91a78f7012e86a017032a3bbb75f55
     * CName :
     * RoomID : d4f8d00fe63f4336934650ba1b0dbc86
     * RoomOwner :
     * Name : 6.27申请利用公共资源
     * Number : 134xxxxxxxx
     * Tel : 6.27申请利用公共资源
     * Remark : 134xxxxxxxx
     * UseUnitName : 申请细节
     * UseStatus : 2
     * ApprovalStatus : 1
     * ApplicantID : 5c97cd6bf12a411fa4022e6e3f34757f
     * ApplicantName :
     * ApplicantImg :
     * CreateDay : /Date(1554376768077+0800)/
     * Inventory_Use_Detail_List : [{"ID":"40addfa752ec4770bcf28bc9ee72bfde","Inventory_Asset_Type_List":"b0143ce20b3b4f17b139f664a6f30b6d"}]
     * Inventory_Approval_Oper_List : [{"StaffID":"a757cdadcbf1473da46e94ef08019f17","StaffName":"攻城狮","StaffTel":"8846","StaffImg":""},{"StaffID":"7f8fc95f6a8f4b8586f825d6400819f5","StaffName":"","StaffTel":"","StaffImg":""}]
     */

    public String ID;
    public String CID;
    public String CName;
    public String RoomID;
    public String RoomOwner;
    public String Name;
    public String Number;
    public String Tel;
    public String Remark;
    public String UseUnitName;
    /**
     * Both status codes are boxed Integers, so they can be null and comparing them with == against
     * ints needs unboxing.
     */
    public Integer UseStatus;
    public Integer ApprovalStatus;
    public String ApplicantID;
    public String ApplicantName;
    public String ApplicantImg;
    /**
     * A Date, while the sample shows a text form, so the reader that fills this object must
     * convert it.
     */
    public Date CreateDay;
    /**
     * Each list stays null when the payload omits it; check before iterating.
     */
    public List<Inventory_Use_Detail_List> Inventory_Use_Detail_List;
    public List<Inventory_Approval_Oper_List> Inventory_Approval_Oper_List;
    public List<Inventory_Approval_List> Inventory_Approval_List;

}
