package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class ShenQingBean implements Serializable {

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
     * CreateDay : /Date(1554376768077+0800)/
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
     * Status codes are boxed Integers and may be null; the sample gives 2 and 1.
     */
    public Integer UseStatus;
    public Integer ApprovalStatus;
    public String ApplicantID;
    public String ApplicantName;
    /**
     * The sample sends CreateDay as /Date(ms+0800)/; turning that into a Date is left to the
     * deserializer.
     */
    public Date CreateDay;
}
