/*
 * One list row made of a type code, an ID and ten other string slots, all set through a single
 * constructor.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class BaoXiaoList implements Serializable {
    public String tv;
    public int type;
    public String et1;
    public String tv1;
    public String et2;
    public String et3;
    public String tv2;
    public String tv3;
    public String tv4;
    public String tv5;
    public String tv6;
    public String ID;

    /**
     * The arguments are positional and mostly strings, so swapping two of them still compiles.
     * Their order follows the field order.
     */
    public BaoXiaoList(String tv, int type, String et1, String tv1, String et2, String et3, String tv2, String tv3, String tv4, String tv5, String tv6, String ID) {
        this.tv = tv;
        this.type = type;
        this.et1 = et1;
        this.tv1 = tv1;
        this.et2 = et2;
        this.et3 = et3;
        this.tv2 = tv2;
        this.tv3 = tv3;
        this.tv4 = tv4;
        this.tv5 = tv5;
        this.tv6 = tv6;
        this.ID = ID;
    }

}
