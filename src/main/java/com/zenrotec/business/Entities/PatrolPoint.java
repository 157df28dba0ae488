/*
 * Patrol point record whose constructor sets five fields. WorkscheduleTimeId, Memo and the
 * exception and staff fields stay null until assigned.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class PatrolPoint implements Serializable{

    public String Id;
    public String AddressId;
    public String WorkscheduleTimeId;
    public String AddressName;
    public String Status;
    public Boolean ImgType;
    /**
     * The argument order (Id, Status, ImgType, AddressName, AddressId) differs from the field
     * order. Status is a string here, unlike the Integer status in PWA.
     */
    public PatrolPoint(String Id,String Status,Boolean ImgType,String AddressName,String AddressId){
        this.Id = Id;
        this.Status = Status;
        this.ImgType = ImgType;
        this.AddressName = AddressName;
        this.AddressId = AddressId;
    }


    public String Memo ;
    public Integer IsException ;
    public String ExceptionContent;
    public String ExceptionImage;
    public String staffName;
    public String staffTel;

}
