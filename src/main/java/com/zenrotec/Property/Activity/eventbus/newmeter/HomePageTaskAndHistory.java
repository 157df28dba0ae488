/*
 * Pairs a cid with a list of NewMeterTaskList items and a list of NewMeterHistoryTask items. The
 * final fields fix which objects are held, but anyone holding the lists can still change their
 * contents, and those changes show through the obtain getters.
 */
package com.zenrotec.Property.Activity.eventbus.newmeter;

import com.zenrotec.business.Entities.NewMeterHistoryTask;
import com.zenrotec.business.Entities.NewMeterTaskList;

import java.util.List;

public class HomePageTaskAndHistory {
    private final List<NewMeterTaskList> mCurTaskDatas;
    private final List<NewMeterHistoryTask> mHistoryDatas;
    private final String mCid;

    public HomePageTaskAndHistory(String cid,List<NewMeterTaskList> curTaskDatas,List<NewMeterHistoryTask> historyDatas) {
        this.mCid = cid;
        this.mCurTaskDatas = curTaskDatas;
        this.mHistoryDatas = historyDatas;
    }
    public String obtainCid(){
        return mCid;
    }

    public List<NewMeterTaskList> obtainCurTaskLists() {
        return mCurTaskDatas;
    }
    public List<NewMeterHistoryTask> obtainHistoryLists() {
        return mHistoryDatas;
    }
}
