/*
 * Groups the residents of a room under a name and an Integer type, holding the ResidentData
 * entries in a public list.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class PersonInfosOfRoom implements Serializable {

    public String Name;
    public Integer Type;
    public List<ResidentData> ResidentData;

}
