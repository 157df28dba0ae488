/*
 * Builds the list of home-screen entries from a permission map. Eight entries are always added;
 * nine more are each added only when their key in the map is true. Each optional key equals the
 * third constructor argument of the entry it enables. When a map is given, the list is sorted with
 * Collections.sort, so the final order comes from Home_Item's own comparison and not from HashMap
 * iteration order.
 */
package com.zenrotec.Property.Datas;

import com.zenrotec.Property.R;
import com.zenrotec.business.Entities.Home_Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Home_Items {
    /**
     * Filled entirely in the constructor; callers read this list directly.
     */
    public List<Home_Item> Items = new ArrayList<Home_Item>();

    public Home_Items(HashMap<Integer,Boolean> permission){
        // The third argument, 0 to 16, is the value that the permission switch below matches on.
        Home_Item item_fee                  = new Home_Item(R.string.home_item_fee,R.mipmap.home_fee,0);
        Home_Item item_service              = new Home_Item(R.string.home_item_service,R.mipmap.home_service,1);
        Home_Item item_notification         = new Home_Item(R.string.home_item_notification,R.mipmap.home_notification,2);
        Home_Item item_order                = new Home_Item(R.string.home_item_order,R.mipmap.home_order,3);
        Home_Item item_im                   = new Home_Item(R.string.home_item_im,R.mipmap.home_im,4);
        Home_Item item_information          = new Home_Item(R.string.home_item_information,R.mipmap.home_information,5);
        Home_Item item_contacts             = new Home_Item(R.string.home_item_contacts,R.mipmap.home_contacts,6);
        Home_Item item_internalNews         = new Home_Item(R.string.home_item_my_internalNews,R.mipmap.home_internalnews,7);
        Home_Item item_Meter                = new Home_Item(R.string.home_item_Meter,R.mipmap.home_meter,8);
        Home_Item item_Patrols              = new Home_Item(R.string.home_item_Patrols,R.mipmap.home_patrol,9);
        Home_Item item_Polling              = new Home_Item(R.string.home_item_Polling,R.mipmap.home_polling,10);
        Home_Item item_report_center        = new Home_Item(R.string.home_item_Report_center,R.mipmap.home_report,11);
        Home_Item item_settings             = new Home_Item(R.string.home_item_settings,R.mipmap.home_settings,12);
        Home_Item item_commonMeter          = new Home_Item(R.string.commonmeter,R.mipmap.home_commenmeter,13);
        Home_Item item_entranceGuard        = new Home_Item(R.string.entrance_guard,R.mipmap.home_entrance_guard_icon,14);
        Home_Item item_entryManagement      = new Home_Item(R.string.entry_management,R.mipmap.home_entry_management,15);
        Home_Item item_cleaningManagement   = new Home_Item(R.string.cleaning_management,R.mipmap.home_cleaning_icon,16);
        // These eight entries are always present, whatever the permission map holds.
        Items.add(item_fee);
        Items.add(item_order);
        Items.add(item_notification);
        Items.add(item_information);
        Items.add(item_contacts);
        Items.add(item_internalNews);
        Items.add(item_settings);

        Items.add(item_entranceGuard);

        // With a null map, the list holds just the eight fixed entries in insertion order,
        // unsorted.
        if(permission != null){
            for (Iterator<Map.Entry<Integer,Boolean>> iter=permission.entrySet().iterator(); iter.hasNext();) {
                Map.Entry<Integer,Boolean> entry=iter.next();
                // Entries set to false are skipped, as are keys with no case below, such as 0 or
                // 12; map keys are unique, so no entry is added twice.
                if(entry.getValue()){
                    switch (entry.getKey()){
                        case 1:
                            Items.add(item_service);
                            break;
                        case 4:
                            Items.add(item_im);
                            break;
                        case 8:
                            Items.add(item_Meter);
                            break;
                        case 9:
                            Items.add(item_Patrols);
                            break;
                        case 10:
                            Items.add(item_Polling);
                            break;
                        case 11:
                            Items.add(item_report_center);
                            break;
                        case 13:
                            Items.add(item_commonMeter);
                            break;
                        case 15:
                            Items.add(item_entryManagement);
                            break;
                        case 16:
                            Items.add(item_cleaningManagement);
                            break;
                    }
                }
            }

            // For example, {4:true, 9:false} adds only the IM entry, giving nine entries, which
            // are then sorted.
            Collections.sort(Items);
        }
    }
}
