/*
 * A community with its property id, name, the OpenUnionPay flag and its list of car parks.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class CommunityContainParkingLot implements Serializable{
    public String Id;
    public String PropertyId;
    public String Name;
    public Boolean OpenUnionPay;
    public List<Parking> Parking;
}
