/*
 * Builds the list of report entries from a permission map, adding each of the five entries whose
 * key, 0 to 4, is mapped to true. The keys equal each entry's third constructor argument. A null
 * map leaves the list empty; otherwise the result is sorted by Report_Item's own comparison.
 */
package com.zenrotec.Property.Datas;

import com.zenrotec.Property.R;
import com.zenrotec.business.Entities.Report_Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Report_Items {
    public List<Report_Item> Items = new ArrayList<Report_Item>();

    public Report_Items(HashMap<Integer,Boolean> permission){
        Report_Item item_repair                  = new Report_Item(R.string.report_repair,R.mipmap.report_repair,0);
        Report_Item item_complain              = new Report_Item(R.string.report_complain,R.mipmap.report_complain,1);
        Report_Item item_patrols         = new Report_Item(R.string.report_patrols,R.mipmap.report_patrol,2);
        Report_Item item_polling                   = new Report_Item(R.string.report_polling,R.mipmap.report_polling,3);
        Report_Item item_fee             = new Report_Item(R.string.report_fee,R.mipmap.report_fee,4);
        // No entries are added unconditionally, so a null map or one with all values false yields
        // an empty list.
        if(permission != null){
            for (Map.Entry<Integer, Boolean> entry : permission.entrySet()) {
                if(entry.getValue()){
                    // Keys outside 0 to 4 are ignored; for example, {0:true, 3:true, 7:true} adds
                    // repair and polling only.
                    switch (entry.getKey()){
                        case 0:
                            Items.add(item_repair);
                            break;
                        case 1:
                            Items.add(item_complain);
                            break;
                        case 2:
                            Items.add(item_patrols);
                            break;
                        case 3:
                            Items.add(item_polling);
                            break;
                        case 4:
                            Items.add(item_fee);
                            break;
                    }
                }
            }
            // Sorting makes the order independent of HashMap iteration.
            Collections.sort(Items);
        }
    }
}
