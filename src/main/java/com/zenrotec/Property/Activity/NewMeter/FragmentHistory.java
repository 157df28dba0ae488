/*
 * Shows past meter-reading tasks grouped by month in an always-expanded list, and turns any past
 * task back into a new pending task. The sticky HomePageTaskAndHistory event fills mDatas and
 * mCid, which the inner adapter reads directly. The per-task "create new task" button calls
 * copyData. copyData writes a NewMeterTask row under a fresh UUID, using the current time and an
 * end time worked out by obtainTime. For meter type 1 it also copies the task's GT_MeterList rows
 * and adds NewMeterInfo rows, then opens HomePageLists.
 */
package com.zenrotec.Property.Activity.NewMeter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotec.Property.Activity.eventbus.newmeter.HomePageTaskAndHistory;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp2;
import com.zenrotec.business.Entities.NewMeterHistoryTask;
import com.zenrotec.business.Entities.NewMeterTaskList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 历史记录
 *
 */

public class FragmentHistory extends BaseFragment {

    private TextView mTvEmptyData;
    private ExpandableListView mElv;
    private SimpleAdapter mAdapter;
    /**
     * Month groups from the latest event; the adapter reads this field on every call, so replacing
     * it and notifying is enough to refresh.
     */
    private List<NewMeterHistoryTask> mDatas;
    private SimpleDateFormat mFormat;
    private SQLiteDatabase mDatabase;
    /**
     * Community id from the event, written into the CID column of each new task row.
     */
    private String mCid;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is created again, so its
        // state survives.
        if (mView == null){
            mView = inflater.inflate(R.layout.module_fragment_newmeter_history_task,container,false);
        }
        // Runs on every onCreateView, so views are looked up again and a new database helper is
        // opened each time.
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        ZenroTecDBhelp2 help = new ZenroTecDBhelp2(getActivity());
        mDatabase = help.getWritableDatabase();
        // The same pattern is used to write CreateTime/EndTime and to parse them back in
        // obtainTime, so the two must stay in step.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mTvEmptyData = (TextView) view.findViewById(R.id.tv_no_data);
        mElv = (ExpandableListView) view.findViewById(R.id.elv_expandlistview);
        // Registration comes after the views are found because a sticky event is delivered during
        // register() and onEvent uses mElv at once; the guard stops a second registration when the
        // view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sticky, so the last posted event arrives as soon as this fragment registers, even if it was
     * posted earlier.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(HomePageTaskAndHistory eb) {
        mDatas = eb.obtainHistoryLists();
        mCid = eb.obtainCid();
        // A null or empty list shows only the empty-data text and leaves any existing adapter
        // untouched.
        if (mDatas == null || mDatas.isEmpty()){
            mElv.setVisibility(View.GONE);
            mTvEmptyData.setVisibility(View.VISIBLE);
        }else {
            mElv.setVisibility(View.VISIBLE);
            mTvEmptyData.setVisibility(View.GONE);
            initAdapter();
        }
    }

    private void initAdapter() {
        // The adapter is created once and reads mDatas live, so later events only need a notify.
        if (mAdapter == null){
            mAdapter = new SimpleAdapter();
            mElv.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Two-level adapter: each NewMeterHistoryTask is a month group and its meterTaskLists are the
     * rows under it.
     */
    private class SimpleAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Expects every group's meterTaskLists to be non-null.
            return mDatas.get(groupPosition).meterTaskLists.size();
        }

        @Override
        public NewMeterHistoryTask getGroup(int groupPosition) {
            return mDatas.get(groupPosition);
        }

        @Override
        public NewMeterTaskList getChild(int groupPosition, int childPosition) {
            return mDatas.get(groupPosition).meterTaskLists.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(getActivity(),convertView,parent,R.layout.list_item_newmeter_parent,groupPosition);
            // Expanding each group as it is drawn keeps every month open; the user cannot leave
            // one collapsed.
            mElv.expandGroup(groupPosition);
            NewMeterHistoryTask nt = getGroup(groupPosition);
            // timeStr must be at least seven characters in "yyyy-MM" form: characters 0-4 give the
            // year and 5-7 the month, shown with the Chinese year/month suffixes.
            holder.setText(R.id.tv_title,nt.timeStr.substring(0,4)+"年"+ nt.timeStr.substring(5,7)+"月");
            return holder.getConvertView();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(getActivity(),convertView,parent,R.layout.list_item_newmeter_child,childPosition);
            final NewMeterTaskList nt = getChild(groupPosition,childPosition);
            LinearLayout llTemplet = (LinearLayout) holder.getView(R.id.ll1);
            LinearLayout llRange = (LinearLayout) holder.getView(R.id.ll2);
            TextView tvCreateNewTask = (TextView) holder.getView(R.id.tv_create_new_task);
            TextView tvMeterType = (TextView) holder.getView(R.id.tv_meter_type);
            holder.setText(R.id.tv_task_name,nt.taskName);
            holder.setText(R.id.tv_meter_count,"仪表数量："+nt.meterCount);
            holder.setText(R.id.tv_working_time,"工        期："+nt.workingTime);
            holder.setText(R.id.tv_create_time,"开始时间："+nt.createTime);
            holder.setText(R.id.tv_end_time,"结束时间："+nt.endTime);
            // Type 0 shows template and range rows with one badge style; any other value hides
            // them and uses the second badge.
            if (nt.meterType == 0){
                llTemplet.setVisibility(View.VISIBLE);
                llRange.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_meter_templet,"仪表模板："+nt.meterTempletName);
                holder.setText(R.id.tv_meter_range,"抄表范围："+nt.meterRange);
                tvMeterType.setText("业户仪表");
                tvMeterType.setBackgroundResource(R.drawable.border39);
                tvMeterType.setTextColor(getResources().getColor(R.color.status_22));
            }else {
                llTemplet.setVisibility(View.GONE);
                llRange.setVisibility(View.GONE);
                tvMeterType.setText("公摊仪表");
                tvMeterType.setBackgroundResource(R.drawable.border41);
                tvMeterType.setTextColor(getResources().getColor(R.color.status_26));
            }
            // The listener captures this row's task, so a recycled view gets a fresh listener on
            // every bind.
            tvCreateNewTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyData(nt);
                }
            });
            return holder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private void copyData(NewMeterTaskList nt) {
        // Hyphens are removed, leaving a 32-character hex id that keys the new task and all rows
        // copied for it.
        String uuid = String.valueOf(UUID.randomUUID()).replace("-", "");
        if (nt.meterType == 0){
            insertMeterType0(uuid, nt);
        }else {
            insertMeterType1(uuid,nt);
        }
    }

    private void insertMeterType0(String uuid, NewMeterTaskList nt) {
        String time = mFormat.format(new Date());
        // The last character of workingTime is dropped and the rest parsed as days; for "10"
        // followed by one unit character the end time is 10 days after now. A non-numeric
        // remainder throws NumberFormatException.
        String endTime = obtainTime(time,Integer.parseInt(nt.workingTime.substring(0,nt.workingTime.length()-1)));

        ContentValues values = new ContentValues();
        values.put("Tel",mTel);
        values.put("UUID",uuid);
        values.put("CID",mCid);
        values.put("IsReading",0);
        values.put("IsFee",0);
        values.put("TaskName",nt.taskName);
        values.put("MeterType",0);
        values.put("BuildingID",nt.buildingId);
        values.put("MeterCount",nt.meterCount);
        values.put("MeterRange",nt.meterRange);
        values.put("CreateTime",time);
        // The first seven characters of the source task's createTime, in this format the year and
        // month, fill the month-grouping column.
        values.put("CreateTimeStr",nt.createTime.substring(0,7));
        values.put("EndTime",endTime);
        values.put("WorkingTime",nt.workingTime);
        values.put("MeterTempletId",nt.meterTempletId);
        values.put("MeterTempletName",nt.meterTempletName);
        // The new task is marked not read (IsReading 0) and not billed (IsFee 0).
        mDatabase.insert("NewMeterTask",null,values);
        showToast("任务生成成功");
        startActivity(new Intent(getActivity(),HomePageLists.class));
    }

    private void insertMeterType1(String uuid, NewMeterTaskList nt) {
        String time = mFormat.format(new Date());
        String endTime = obtainTime(time,Integer.parseInt(nt.workingTime.substring(0,nt.workingTime.length()-1)));

        ContentValues values = new ContentValues();
        values.put("Tel",mTel);
        values.put("UUID",uuid);
        values.put("CID",mCid);
        values.put("IsReading",0);
        values.put("IsFee",0);
        values.put("TaskName",nt.taskName);
        values.put("MeterType",1);
        values.put("MeterCount",nt.meterCount);
        values.put("CreateTime",time);
        values.put("CreateTimeStr",nt.createTime.substring(0,7));
        values.put("EndTime",endTime);
        values.put("WorkingTime",nt.workingTime);
        mDatabase.insert("NewMeterTask",null,values);

        // An empty column array selects all columns; rows are matched by the source task's UUID.
        // The NewMeterTask row above is already written, whatever this query finds.
        Cursor mCursor = mDatabase.query("GT_MeterList",new String[]{},"UUID=?",new String[]{nt.mUUID},null,null,null);
        if (mCursor.moveToFirst()){
            String meterId,meterName;
            ContentValues values1 = new ContentValues();
            ContentValues values2 = new ContentValues();
            // values1 and values2 are reused; each pass overwrites the same keys, so every insert
            // carries only the current meter.
            do {
                 meterId = mCursor.getString(mCursor.getColumnIndex("MeterID"));
                 meterName = mCursor.getString(mCursor.getColumnIndex("MeterName"));
                 values1.put("Tel",mTel);
                 values1.put("UUID",uuid);
                 values1.put("MeterID",meterId);
                 values1.put("MeterName",meterName);

                 values2.put("UUID",uuid);
                 values2.put("MeterID",meterId);
                 values2.put("MeterStatus",0);
                 values2.put("MeterType",1);

                 // Each meter is copied into GT_MeterList under the new UUID, and a NewMeterInfo
                 // row with status 0 and type 1 is added for it.
                 mDatabase.insert("GT_MeterList",null,values1);
                 mDatabase.insert("NewMeterInfo",null,values2);
            }while (mCursor.moveToNext());
            showToast("任务生成成功");
        }else {
            // Reached when the source task has no GT_MeterList rows, so no meters are copied.
            showToast("公摊任务生成失败");
        }
        startActivity(new Intent(getActivity(),HomePageLists.class));
        mCursor.close();
    }

    private String obtainTime(String time,int workTime) {
        Date parse = null;
        try {
            Date date = mFormat.parse(time);
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            // Calendar is lenient, so a day past the month's end rolls over: adding 5 to day 28 of
            // a 30-day month gives day 3 of the next month.
            instance.set(Calendar.DAY_OF_MONTH,instance.get(Calendar.DAY_OF_MONTH) + workTime);
            // The format-then-parse round trip keeps only minute precision, matching the stored
            // pattern.
            parse = mFormat.parse(mFormat.format(instance.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mFormat.format(parse);
    }
}
