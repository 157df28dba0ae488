/*
 * Holds a home-screen entry's string and icon resource ids and its position; compareTo orders by
 * Index alone, so a null Index throws NullPointerException.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Model;

public class Home_Item implements Comparable<Home_Item> {
    public Integer Name;
    public Integer Index;
    public Home_Item( Integer name,Integer iconId, Integer index)
    {
       this.Name=name;
        this.IconId=iconId;
        this.Index=index;
    }
    public Integer IconId;
    @Override
    public int compareTo(Home_Item o) {
       return this.Index.compareTo(o.Index);
    }
}
