/*
 * Builds the fixed list of home-screen entries, each pairing a string resource with the same icon
 * and an ordering index, then sorts the list by that index.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Business;

import com.zenrotec.Property.Activity.EntranceGuard.Model.Home_Item;
import com.zenrotec.Property.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeItems {
    public List<Home_Item> Items=new ArrayList<Home_Item>();
    public HomeItems()
    {
        Items.add(new Home_Item(R.string.function_eg, R.mipmap.home_information,3));
        Items.add(new Home_Item(R.string.function_open,R.mipmap.home_information,1));
        Items.add(new Home_Item(R.string.function_visitor, R.mipmap.home_information,2));
        Items.add(new Home_Item(R.string.function_card_copy,R.mipmap.home_information,4));
        Items.add(new Home_Item(R.string.function_log,R.mipmap.home_information,5));
        Items.add(new Home_Item(R.string.function_visitor_log,R.mipmap.home_information,6));
        // Sorting by Index puts the entries in the order open, visitor, entrance guard, card copy,
        // log, visitor log.
        Collections.sort(Items);
    }
}
