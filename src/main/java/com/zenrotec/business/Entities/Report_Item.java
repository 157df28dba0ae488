/*
 * Holds three Integers for one entry, and its natural ordering is by Index.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Report_Item implements Comparable<Report_Item>, Serializable {

    public Report_Item(Integer n, Integer img, Integer i){
        Name = n;
        IconId = img;
        Index = i;
    }

    public Integer Name;
    public Integer IconId;
    public Integer Index;

    @Override
    public int compareTo(Report_Item p) {
        // Sorts by Index in ascending order. A null Index on either item throws
        // NullPointerException during sorting.
        return this.Index.compareTo(p.Index);
    }
}
