/*
 * Groups meter task lists under one time label; the constructor stores the list reference as
 * given, so later changes to that list show through here.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class NewMeterHistoryTask implements Serializable {
    public String timeStr;
    public List<NewMeterTaskList> meterTaskLists;

    public NewMeterHistoryTask(String timeStr, List<NewMeterTaskList> meterTaskLists) {
        this.timeStr = timeStr;
        this.meterTaskLists = meterTaskLists;
    }
}
