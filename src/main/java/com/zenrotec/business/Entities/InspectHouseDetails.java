/*
 * Serializable inspection detail with the InspectHouse fields minus the community name, plus a
 * ContentImg field; every value is a string.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class InspectHouseDetails implements Serializable{
    public String TypeName;
    public String Tel;

    public String Id;
    public String RoomAbb;
    public String ResidentName;
    public String OrderNumber;
    public String Status;
    public  String InspectionItem;
    public  String Position;
    public  String Content;
    public  String ContentImg;
    public  String Created;

}
