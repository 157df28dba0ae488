/*
 * Lists the inspection tasks that have pending uploads for the current user's phone number,
 * grouped by task with their devices as children. When the activity is created, it opens the local
 * SQLite database. It first reads the upload table to collect the task and device IDs, then reads
 * the task table and the device table to build the groups. The expandable list adapter reads the
 * shared mTaskDatas list directly. The delete action on a device row is shown only while the
 * task's end date has not yet passed.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.Inspection_NewTask_Detailer_List;
import com.zenrotec.business.Entities.NewPolling_TaskList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentUploadTask extends BaseFragment {

    private View mContentView;
    private ExpandableListView mElv;
    private TextView mTvEmptyData;
    private CustomAdapter mAdapter;
    /**
     * Distinct task IDs found in the upload table for this phone number, in first-seen order; each
     * one drives one task-table lookup in queryTaskList.
     */
    private List<String> mTmids;
    /**
     * Distinct device IDs found in the upload table; a task's device row is kept only when its ID
     * appears here.
     */
    private List<String> mNdids;
    /**
     * One entry per matching task row, holding its kept device rows; the adapter reads this list
     * directly.
     */
    private List<NewPolling_TaskList> mTaskDatas;
    private SQLiteDatabase mDatabase;
    private ZenroTecDBhelp mHelp;
    /**
     * Phone number of the signed-in user; every query here filters on the Tel column with it.
     */
    private String mTel;

    public FragmentUploadTask() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once and the cached view is returned on later calls.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.module_activity_newpolling_uploadlist, container, false);
        }
        // initView runs on every call, so it recreates the ID lists, the task list and the adapter
        // each time.
        initView(mContentView);
        return mContentView;
    }

    private void initView(View view) {
        mTmids = new ArrayList<>();
        mNdids = new ArrayList<>();
        mTaskDatas = new ArrayList<>();
        mElv = (ExpandableListView) view.findViewById(R.id.elv_expandlistview);
        mTvEmptyData = (TextView) view.findViewById(R.id.tv_no_data);
        mAdapter = new CustomAdapter();
        mElv.setAdapter(mAdapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHelp=new ZenroTecDBhelp(getActivity());
        // The database must be open and mTel must be set before queryUploadTask runs, because
        // every query uses both.
        mDatabase=mHelp.getWritableDatabase();
        mTel = UserInformation.getUserInfo().Tel;
        queryUploadTask();
    }


    /**
     *  查询巡检上传任务表，查询该手机号下的任务任务数据，
     * */
    private void queryUploadTask() {
        // Each row of the upload table pairs a task ID with a device ID; the same task can appear
        // once per uploaded device.
        Cursor cursor = mDatabase.query("NewPollingUploadTask", new String[]{"TMID","NDID"}, "Tel=?", new String[]{mTel}, null, null, null);
        String tmid=null;
        String ndid=null;
        // An empty result hides the list and shows the no-data text; any row shows the list
        // instead.
        if(cursor.moveToFirst()){
            mElv.setVisibility(View.VISIBLE);
            mTvEmptyData.setVisibility(View.GONE);
            do{
                tmid=cursor.getString(0);
                ndid=cursor.getString(1);
                // Duplicate IDs are skipped, so three upload rows for one task with three devices
                // give mTmids one entry and mNdids three.
                if(!mTmids.contains(tmid)){
                    mTmids.add(tmid);
                }
                if(!mNdids.contains(ndid)){
                    mNdids.add(ndid);
                }
            }while(cursor.moveToNext());

            // The task and device tables are read only when at least one upload row exists.
            queryTaskList();
        }else{
            mElv.setVisibility(View.GONE);
            mTvEmptyData.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }
    /**
     *
     * 而根据上传到任务表查询必备参数，查询出任务列表
     * */
    private void queryTaskList() {
        Cursor cursor = null;
        String tmid=null;
        String begintime=null;
        String endtime=null;
        String content=null;
        List<Inspection_NewTask_Detailer_List> newTaskDetaileLists=null;
        Cursor deviceCursor=null;
        String ndid=null;
        // Each ID is queried separately, so groups follow the order in which tasks first appear in
        // the upload table.
        for(String id:mTmids){

            // For one ID this normally yields a single row, but every row returned becomes its own
            // group.
            cursor = mDatabase.query("NewPollingTaskList", new String[]{"ID","BeginDate","EndDate","Title"}, "Tel=? and ID=?", new String[]{mTel,id}, null, null, null);
            while(cursor.moveToNext()){
                tmid=cursor.getString(0);
                begintime=cursor.getString(1);
                endtime=cursor.getString(2);
                content=cursor.getString(3);
                //查处所有的设备项目
                deviceCursor=mDatabase.query("NewPollingTaskListDevice",null,"Tel=? and TMID=?",new String[]{mTel,tmid},null,null,null);
                // A fresh child list is made per task row, so devices never carry over between
                // groups.
                newTaskDetaileLists=new ArrayList<>();
                while(deviceCursor.moveToNext()){
                    ndid=deviceCursor.getString(deviceCursor.getColumnIndex("ID"));
                    // The device table holds every device of the task; only those whose ID is in
                    // mNdids become children. A task with no match still becomes a group with an
                    // empty list.
                    if(mNdids.contains(ndid)){

                        // tmid is reloaded from the device row, which the query's filter matches
                        // to the task's ID.
                        tmid=deviceCursor.getString(deviceCursor.getColumnIndex("TMID"));
                        String teid=deviceCursor.getString(deviceCursor.getColumnIndex("TEID"));
                        String fid=deviceCursor.getString(deviceCursor.getColumnIndex("FID"));
                        int status=deviceCursor.getInt(deviceCursor.getColumnIndex("Status"));
                        String fname=deviceCursor.getString(deviceCursor.getColumnIndex("FName"));
                        String tname=deviceCursor.getString(deviceCursor.getColumnIndex("TNAME"));
                        String tedition=deviceCursor.getString(deviceCursor.getColumnIndex("TEdition"));
                        Inspection_NewTask_Detailer_List newTaskDetaileList=new Inspection_NewTask_Detailer_List(ndid,tmid,fid,fname,teid,tname,tedition,status);
                        newTaskDetaileLists.add(newTaskDetaileList);
                    }
                }
                deviceCursor.close();

                // The group is built from the last tmid read, together with the task row's title
                // and dates.
                NewPolling_TaskList taskList=new NewPolling_TaskList(tmid,content,begintime,endtime,newTaskDetaileLists);
                mTaskDatas.add(taskList);

            }
            cursor.close();
        }

        if (newTaskDetaileLists!=null){
            Log.e("uiouio","newTaskDetaileLists=="+newTaskDetaileLists.size());
        }
        Log.e("uiouio","mTaskDatas=="+mTaskDatas.size());
        if(cursor!=null){
            cursor.close();
        }
        if (deviceCursor!=null){
            deviceCursor.close();
        }
    }



    /**
     * 判断计划是否结束
     */
    private boolean isStart(Date startTime) {

        // True once the current time has reached the given date. For example, a date one hour ago
        // gives s = 3,600,000 ms, so the result is true.
        long time1 = System.currentTimeMillis();
        long time2 = startTime.getTime();
        long s = time1 - time2;                     //计划开始后，返回一个正或0的数据
        return s >= 0;
    }

    /**
     * Groups are tasks and children are their devices, both read by position from mTaskDatas.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mTaskDatas == null ? 0 : mTaskDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null group entry or a null device list counts as zero children.
            if(mTaskDatas.get(groupPosition)==null){
                return 0;
            }
            return mTaskDatas.get(groupPosition).Inspection_NewTask_Detailer_List == null ? 0 : mTaskDatas.get(groupPosition).Inspection_NewTask_Detailer_List.size();
        }

        @Override
        public NewPolling_TaskList getGroup(int groupPosition) {
            return mTaskDatas.get(groupPosition);
        }

        @Override
        public Inspection_NewTask_Detailer_List getChild(int groupPosition, int childPosition) {
            return mTaskDatas.get(groupPosition).Inspection_NewTask_Detailer_List.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // IDs are plain positions and hasStableIds is false, so they are not kept across data
            // changes.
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
            // Each time a group view is drawn, its group is expanded, so every task stays open and
            // cannot be collapsed by the user.
            BaseViewHolder holder = BaseViewHolder.get(getActivity(), convertView, parent,
                    R.layout.list_item_newpolling_uploadtask,
                    groupPosition);
            holder.getView(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            //展开所有组，取消折叠功能
            mElv.expandGroup(groupPosition);

            NewPolling_TaskList group = getGroup(groupPosition);
            holder.setText(R.id.tv_newpolling_taskname, group.Title);
            holder.setText(R.id.tv_newpolling_taskstarttime, "开始时间：" + group.transformDate(group.BeginDate));
            holder.setText(R.id.tv_newpolling_taskendtime, "截止时间：" + group.transformDate(group.EndDate));
            return holder.getConvertView();
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(getActivity(), convertView, parent,
                    R.layout.list_item_newpolling_uploadtask_child,
                    childPosition);
            holder.setText(R.id.tv_facility_name, getChild(groupPosition, childPosition).FName);
            // Only the last child gets the border2 background. For example, with 3 children,
            // position 2 gets the border and positions 0 and 1 get white.
            if (getChildrenCount(groupPosition) - 1 == childPosition) {
                holder.setBackgroundResouse(R.id.rl, getResources().getDrawable(R.drawable.border2));
            } else {
                holder.getView(R.id.rl).setBackgroundResource(R.color.white);
            }

            final NewPolling_TaskList group = getGroup(groupPosition);
            // isStart is passed the task's end date here: once that date is reached, the delete
            // view is hidden; before it, the view is shown.
            if (isStart(group.EndDate)) {
                holder.getView(R.id.tv_delete).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            return holder.getConvertView();
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }


}
