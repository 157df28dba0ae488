/*
 * Fee option linking a fee type id and name to a parking id, with an Integer type code and no
 * behaviour.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Package implements Serializable{
    public String FeeTypeId;
    public Integer Type;
    public String ParkingId;
    public String FeeTypeName;
}
