/*
 * A community id and name, with longitude and latitude held as strings.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Communitys implements Serializable {
    //ID
    public String CId;
    //名称
    public String CName;
    //经度
    public String lng;
    //纬度
    public String lat;
}
