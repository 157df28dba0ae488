/*
 * Serializable inspection entry with community, type, contact, room, resident, order number,
 * status, item, position, content and created text.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class InspectHouse implements Serializable{
    public String CommunityName;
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
    public  String Created;

}
