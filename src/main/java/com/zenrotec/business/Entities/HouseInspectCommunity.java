/*
 * Serializable community id and name with an isSelect flag that starts false.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class HouseInspectCommunity implements Serializable{
    public String Id;
    public String Name;
    public Boolean isSelect = false;
}
