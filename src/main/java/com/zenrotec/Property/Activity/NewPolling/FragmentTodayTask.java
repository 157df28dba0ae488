/*
 * Shows one community's inspection tasks as an expandable list of main tasks and their devices,
 * and runs both the scan-to-inspect flow and the cached-result upload flow. A sticky
 * NewPollingHomeEvent supplies the community ID and the IDs of cached main tasks and devices.
 * Online, it fetches the task list, merges in expired tasks that still hold cached results,
 * rewrites the SQLite task tables, then fetches the templates and rewrites the template tables.
 * Offline, it rebuilds the list from those tables. Uploads chain through handlers and shared
 * fields: exception pictures first, then each picture item one image at a time, then the text
 * submission, with uploadTask resetting that state at the start of each chain.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.Activity.eventbus.newpolling.NewPollingHomeEvent;
import com.zenrotec.Property.Activity.eventbus.newpolling.NewPollingPlanEvent;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.ITF;
import com.zenrotec.business.Entities.ITFT;
import com.zenrotec.business.Entities.Inspection_NewTask_Detailer_List;
import com.zenrotec.business.Entities.NewPollingUploadTask;
import com.zenrotec.business.Entities.NewPolling_TaskList;
import com.zenrotec.business.Entities.NewPolling_Template;
import com.zenrotec.business.Entities.TaskDetailerInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentTodayTask extends BaseFragment {

    /**
     * Inflated once in onCreateView and returned on later calls, so the views found in initView
     * belong to this single instance.
     */
    private View mContentView;
    private ExpandableListView mLvTask;
    private CustomAdapter mAdapter;
    /**
     * Identity of the device row tapped last; onActivityResult checks the scanned facility ID
     * against mCurScanFid, and queryTaskTemplateData passes the rest as extras to the form it
     * opens.
     */
    private String mCurScanFid = null;
    private String mTEID = null;
    private String mTEdition = null;
    private String mTname = null;
    private String mMainId = null;
    private String mDetailId = null;
    private TextView mTvEmptyData;
    private TextView mTvNoNet;
    private Polling_Services mServices;
    /**
     * Groups the adapter draws: the server list plus expired tasks restored from cache, or the
     * list rebuilt from SQLite when offline; changes need notifyDataSetChanged.
     */
    private List<NewPolling_TaskList> mTaskDatas;
    private List<NewPolling_Template> mTemplateDatas;
    private String mTel;
    private String mToken;
    private String mCurrentCid = null;
    private SimpleDateFormat mFormat;
    /**
     * Main task IDs holding cached results, from the home event; expired tasks not listed here are
     * deleted from the local task tables.
     */
    List<String> mTmids = new ArrayList<>();
    /**
     * Detail IDs whose results are cached; membership decides whether a row shows as cached and
     * whether tapping it uploads or scans.
     */
    List<String> mDetailids = new ArrayList<>();
    /**
     * Swipe menu of the row whose delete button was pressed last; closed after a delete that did
     * not come from a successful upload.
     */
    SwipeMenuLayout mMenuLayout;
    /**
     * Cached upload records from the home event; deleteUploadCacheData removes the entry matching
     * mMainId and the detail ID.
     */
    List<NewPollingUploadTask> mUploadDatas = new ArrayList<>();
    private SQLiteDatabase mDataBase;
    private ZenroTecDBhelp mHelp;
    /**
     * TFIDs of detail rows whose ImgTxt still contains a local path, in query order; the head is
     * the picture item uploading now and is removed once all its images are done.
     */
    private final List<String> mKeyIDs = new ArrayList<>();
    /**
     * Detail rows collected for the final submission; checkContainerPicInfo and
     * uploadWithoutExceptionPic send it once its size equals count.
     */
    private final List<TaskDetailerInfo> taskDetailerInfos = new ArrayList<>();
    /**
     * Maps each TFID in mKeyIDs to the comma-separated ImgTxt read from the database when the
     * upload started.
     */
    private final HashMap<String, String> mHashMap = new HashMap<>();
    /**
     * Images of the current picture item still to upload, counting the one in flight; 1 means the
     * next response finishes the item.
     */
    private int mCurPicCount;
    /**
     * Number of picture items queued by uploadTask; only the log output reads it.
     */
    private int mCurTotalCount;
    /**
     * Main task and detail ID of the upload in progress, read by the upload handlers,
     * updatePicIdByTFID and onlyContainCurUploadSucceed.
     */
    String curTmid;
    String curNdid;
    /**
     * Header values copied by uploadTask from the NewPollingUploadTask row and sent with the
     * submission.
     */
    String cid = "";
    private String mSid;
    boolean isError = false;
    String remark = "";
    String remarkErrorImg = "";
    String longitude = "";
    String latitude = "";
    String completeDay = "";
    /**
     * True when the cached row had exception pictures; when false the submission sends an empty
     * string in their place.
     */
    boolean isHavingExceptionPic;
    /**
     * Server IDs of the exception pictures, spaces removed, sent with the submission.
     */
    String mCurExceptionPicIds;
    String facilitierName = "";
    /**
     * Number of detail rows stored for the detail being uploaded; the submission waits until
     * taskDetailerInfos holds this many.
     */
    int count;
    private String mSname;
    /**
     * Split ImgTxt of a multi-image picture item, with each local path replaced by its server ID
     * as it uploads; null while the item has a single image.
     */
    private String[] mCurValue;
    /**
     * Exception pictures split from RemarkErrorImg and filled in the same way; null when there is
     * only one.
     */
    String[] mErrorPicArr;
    /**
     * Index of the exception picture in flight and the number still to go including it.
     */
    int mExcepPicIndex;
    int mExcepPicCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the first inflated view so a recreated view hierarchy keeps the same list and
        // adapter.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.module_activity_newpolling_tasklist, container, false);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and adapter are set up before registering because a sticky event can be delivered
        // during register and onEvent touches mAdapter and the views.
        initView(mContentView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The database opens after registration, so an offline sticky event may already have
        // opened it in obtainTodayTaskFromLocalData; this check avoids opening it a second time.
        if (mDataBase == null){
            mHelp = new ZenroTecDBhelp(getActivity());
            mDataBase = mHelp.getWritableDatabase();
        }
    }

    /**
     * Sticky, so the last posted home event arrives as soon as the fragment registers. The ID
     * lists are replaced even when the community ID is empty, but then nothing else happens.
     * Online, status 0 refetches; any other status refetches only when getPollingUploadType() is
     * true and otherwise just redraws with the new ID lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(NewPollingHomeEvent homeEvent) {
        mCurrentCid = homeEvent.getCid();
        mTmids = homeEvent.getTmids();
        mDetailids = homeEvent.getDetailids();
        mUploadDatas = homeEvent.getUploadData();
        if (!TextUtils.isEmpty(mCurrentCid)) {
            showLoading();
            if (isNetworkAvailable()) {
                if (homeEvent.getStatus() == 0) {
                    obtainTaskList();
                } else {
                    if (UserInformation.getPollingUploadType()) {
                        obtainTaskList();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        closeLoading();
                    }
                }
            } else {
                // Offline path: no request is made and the list comes from the cached task tables.
                obtainTodayTaskFromLocalData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so the destroyed fragment stops
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    private void initView(View mContentView) {
        // The user's phone number scopes most local queries and every task-table insert below.
        mTel = UserInformation.getUserInfo().Tel;
        mToken = UserInformation.getUserInfo().Token;
        mSid = UserInformation.getUserInfo().Id;
        mSname = UserInformation.getUserInfo().Name;
        mTaskDatas = new ArrayList<>();
        mTemplateDatas = new ArrayList<>();
        mServices = new Polling_Services(getActivity());
        mLvTask = mContentView.findViewById(R.id.elv_expandlistview);
        mTvEmptyData = mContentView.findViewById(R.id.tv_no_data);
        mTvNoNet = mContentView.findViewById(R.id.tv_no_net);
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new CustomAdapter();
        mLvTask.setAdapter(mAdapter);
    }

    /**
     * Groups are main tasks and children are their devices, read live from mTaskDatas.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mTaskDatas == null ? 0 : mTaskDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on each group's device list being non-null; the lists built in this class are
            // never null.
            return mTaskDatas.get(groupPosition).Inspection_NewTask_Detailer_List.size();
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
            // Positions double as IDs and hasStableIds is false, so the list does not try to keep
            // rows across data changes.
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
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            BaseViewHolder mHolder = BaseViewHolder.get(getActivity(), convertView, parent, R.layout.list_item_newpolling_task, groupPosition);
            // Expanding while binding keeps every group open, so the list has no collapsed state
            // to restore.
            mLvTask.expandGroup(groupPosition);
            NewPolling_TaskList group = getGroup(groupPosition);
            mHolder.setText(R.id.tv_newpolling_taskname, group.Title);
            mHolder.setText(R.id.tv_newpolling_taskstarttime, "开始时间：" + group.transformDate(group.BeginDate));
            mHolder.setText(R.id.tv_newpolling_taskendtime, "截止时间：" + group.transformDate(group.EndDate));
            // The per-task upload button is not used on this screen.
            mHolder.getView(R.id.tv_upload).setVisibility(View.GONE);
            return mHolder.getConvertView();
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            BaseViewHolder mHolder = BaseViewHolder.get(getActivity(), convertView, parent, R.layout.list_item_newpolling_task_child, childPosition);
            final Inspection_NewTask_Detailer_List detail = getChild(groupPosition, childPosition);
            final SwipeMenuLayout menuLayout = (SwipeMenuLayout) mHolder.getView(R.id.swipe_delete);
            RelativeLayout rlItem = (RelativeLayout) mHolder.getView(R.id.rl);
            ImageView ivScan = (ImageView) mHolder.getView(R.id.iv_scan);
            TextView tvStatus = (TextView) mHolder.getView(R.id.tv_status);
            TextView tvFacilityName = (TextView) mHolder.getView(R.id.tv_facility_name);
            Log.e("ceshimingzi", "FName==" + detail.FName);
            tvFacilityName.setText(detail.FName);

            // The last device of a group gets the bordered background; others get plain white so
            // recycled rows do not keep the border.
            if ((getChildrenCount(groupPosition) - 1) == childPosition) {
                mHolder.setBackgroundResouse(R.id.rl, getResources().getDrawable(R.drawable.border2));
            } else {
                mHolder.getView(R.id.rl).setBackgroundResource(R.color.white);
            }
            //当前设备行点击事件
            rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's IDs are stored before anything else because both the scan result
                    // and the template form read them later. A cached row uploads its results. An
                    // uncached row can be scanned only between BeginDate and EndDate; after
                    // EndDate a tap on it does nothing.
                    mCurScanFid = detail.FID;
                    mTEID = detail.TEID;
                    mTEdition = detail.TEdition;
                    mTname = detail.FName;
                    mMainId = detail.TMID;
                    mDetailId = detail.ID;
                    // 已缓存则表示已扫码
                    if (mDetailids.contains(mDetailId)){
                        // iSInternetState is a flag from the base class; without it the cached
                        // result stays stored.
                        if (iSInternetState){
                            uploadTask(getGroup(groupPosition).ID,detail.ID);
                        }else {
                            showToast("请检查网络");
                        }
                    }else {
                        if (!isStart(getGroup(groupPosition).BeginDate)){
                            showToast("未到开始时间");
                        }else {
                            if (isStart(getGroup(groupPosition).BeginDate) && !isStart(getGroup(groupPosition).EndDate)){
                                // With the camera permission already granted the scanner opens at
                                // once; otherwise the request callback opens it.
                                if (XXPermissions.isHasPermission(getActivity(), Manifest.permission.CAMERA)) {
                                    //已获取相机权限
                                    openScan();
                                } else {
                                    requestPermission();
                                }
                            }
                        }
                    }

                }
            });
            //已缓存时
            if (mDetailids != null && mDetailids.contains(detail.ID)) {
                ivScan.setVisibility(View.VISIBLE);
                ivScan.setImageResource(R.mipmap.cache);
                menuLayout.setSwipeEnable(true);
                tvStatus.setText("已缓存");
                tvStatus.setTextColor(getResources().getColor(R.color.status_3));
                tvStatus.setBackground(getResources().getDrawable(R.color.status_12));
                if (!isStart(getGroup(groupPosition).EndDate)) {
                    mHolder.getView(R.id.btn_delete).setVisibility(View.VISIBLE);
                    mHolder.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu and main task ID are stored so deleteUploadCacheData can
                            // find the matching upload record and close this menu afterwards.
                            mMenuLayout = menuLayout;
                            mMainId = detail.TMID;
                            deleteUploadCacheData(detail.ID,false);
                        }
                    });
                } else {
                    mHolder.getView(R.id.btn_delete).setVisibility(View.GONE);
                }
                // Opens the cached answers in CacheDetail rather than the blank submit form, after
                // closing the swipe menu.
                mHolder.getView(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurScanFid = detail.FID;
                        mTEID = detail.TEID;
                        mTEdition = detail.TEdition;
                        mTname = detail.FName;
                        mMainId = detail.TMID;
                        mDetailId = detail.ID;
                        menuLayout.quickClose();
                        queryTaskTemplateData(detail.TEdition,detail.TEID,true);

                    }
                });

            } else {
                //未缓存时，状态为 进行中 或 未开始
                ivScan.setVisibility(View.VISIBLE);
                // Uncached rows cannot be swiped, so no delete or detail button is reachable.
                ivScan.setImageResource(R.mipmap.scan_green);
                menuLayout.setSwipeEnable(false);

                // Between BeginDate and EndDate the row is in progress; before BeginDate the scan
                // icon is hidden and it shows as not started.
                if (isStart(getGroup(groupPosition).BeginDate) && !isStart(getGroup(groupPosition).EndDate)){
                    tvStatus.setText("进行中");
                    tvStatus.setTextColor(getResources().getColor(R.color.status_2));
                    tvStatus.setBackground(getResources().getDrawable(R.color.status_17));
                }else if (!isStart(getGroup(groupPosition).BeginDate)){
                    //未到开始时间，显示效果：黑---未开始
                    ivScan.setVisibility(View.GONE);
                    tvStatus.setText("未开始");
                    tvStatus.setTextColor(getResources().getColor(R.color.status_1));
                    tvStatus.setBackground(getResources().getDrawable(R.color.status_16));
                }else if (isStart(getGroup(groupPosition).EndDate)){
                    Log.e("xpxpxp","离线情况下,任务已经结束");
                }
            }
            return mHolder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * True once now has reached the given instant; it serves as "has started" for BeginDate and
     * "has ended" for EndDate. Example: a date 60000 ms in the future gives diff -60000 and false.
     */
    private boolean isStart(Date startDate) {
        long diff = System.currentTimeMillis() - startDate.getTime();
        return diff >= 0;
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm" form. A string that fails to parse returns false, which
     * counts as not ended.
     */
    private boolean isEnd(String endDate) {
        try {
            // EndDate is cached as NewPolling_TaskList.transformDate writes it.
            Date mCurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(endDate);
            long diff = System.currentTimeMillis() - mCurrentDate.getTime();
            return diff >= 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void obtainTaskList() {
        // Starts the online chain: HandlerGetTask, then plusUploadTaskFromCacheTask and
        // insertTaskListData, then HandlerGetTemplate.
        mServices.obtainTaskList(mTel,mToken,mCurrentCid,mSid,HandlerGetTask);
    }

    /**
     * Receives the task list request result. Both failure kinds close the loading indicator and
     * toast; success with a list replaces mTaskDatas, and success with a null body shows the empty
     * view.
     */
    Handler HandlerGetTask = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showToast("任务列表请求出错");
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showToast("任务列表请求出错");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mTaskDatas.clear();
                        mTaskDatas.addAll((List<NewPolling_TaskList>) msg.obj);
                        mLvTask.setVisibility(View.VISIBLE);
                        mTvEmptyData.setVisibility(View.GONE);

                        // Runs before insertTaskListData, which it calls itself and which clears
                        // other staff's rows and this community's from both task tables. Expired
                        // cached tasks must therefore be read out and appended to mTaskDatas
                        // first, or they would be lost.
                        plusUploadTaskFromCacheTask();
                        // Templates are fetched only after the task list was written;
                        // insertTaskListData has already closed the loading indicator by this
                        // point.
                        mServices.obtainTemplate(mTel,mToken,mCurrentCid,mSid, HandlerGetTemplate);
                    } else {
                        closeLoading();
                        mLvTask.setVisibility(View.GONE);
                        mTvEmptyData.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Failures only toast, since the loading indicator is already closed. A success replaces the
     * template list and rebuilds all three template tables.
     */
    final Handler HandlerGetTemplate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showToast("模板数据请求出错");
                    break;
                case BaseServices.DATA_FAILURE:
                    showToast("模板数据请求出错");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mTemplateDatas.clear();
                        mTemplateDatas.addAll((List<NewPolling_Template>) msg.obj);
                        for (NewPolling_Template template:mTemplateDatas) {
                            Log.e("asdf",template.toString());
                        }
                        // The three template tables are emptied for every user, not only mTel, and
                        // their AUTOINCREMENT counters reset before the reinsert.
                        mDataBase.execSQL("delete from NewPollingTaskTemplate");
                        mDataBase.execSQL("update sqlite_sequence SET seq = 0 where name ='NewPollingTaskTemplate';");
                        mDataBase.execSQL("delete from NewPollingTaskTemplateOption");
                        mDataBase.execSQL("update sqlite_sequence SET seq = 0 where name ='NewPollingTaskTemplateOption';");
                        mDataBase.execSQL("delete from NewPollingTaskTemplateOptionSingleMulti");
                        mDataBase.execSQL("update sqlite_sequence SET seq = 0 where name ='NewPollingTaskTemplateOptionSingleMulti';");
                        insertTaskTemplateData();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void openScan() {
        //打开扫描界面扫描条形码或二维码
        Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
        // Request code 0 is the case onActivityResult handles.
        startActivityForResult(openCameraIntent, 0);
    }

    private void requestPermission() {
        XXPermissions.with(getActivity())
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        openScan();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick is true when the user chose not to be asked again, so the only way
                        // forward is the system settings page.
                        if (quick) {
                            // 用户选择了不再提示，跳转到权限设置页
                            XXPermissions.gotoPermissionSettings(getActivity());
                        } else {
                            // 获取权限失败
                            showToast("获取权限失败");
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    String result = null;
                    if (data.getExtras() != null) {
                        result = data.getExtras().getString("result");
                    }
                    if (!TextUtils.isEmpty(result)) {
                        // split takes a regex, so the pipe is escaped. Example: "A|F7|B" gives
                        // three parts and fid "F7"; "A|F7" gives two and is rejected.
                        String[] split = result.split("\\|");
                        if (split.length != 3) {
                            showToast("当前二维码非巡检模块的二维码");
                        } else {
                            String fid = result.split("\\|")[1];
                            Log.e("svpsvp", "二维码中信息fid==" + fid);
                            Log.e("svpsvp", "点击设备信息mCurScanFid==" + mCurScanFid);
                            Log.e("svpsvp", "点击设备信息mTEID==" + mTEID);
                            Log.e("svpsvp", "点击设备信息mTEdition==" + mTEdition);
                            if (!TextUtils.isEmpty(mCurScanFid) && mCurScanFid.equals(fid)) {
                                queryTaskTemplateData(mTEdition,mTEID,false);
                            } else {
                                showToast("当前二维码与该设备不匹配");
                            }
                        }
                    } else {
                        showToast("当前二维码非巡检模块的二维码");
                    }
                    break;
                }
            }
        }
    }

    private void obtainTodayTaskFromLocalData() {
        // Offline rebuild from the cached tables, also pruning expired data. Before EndDate all
        // devices of a task are kept. After EndDate only devices in mDetailids of tasks in mTmids
        // are kept, and the rest are deleted.
        mTaskDatas.clear();
        if(mDataBase ==null){
            mHelp = new ZenroTecDBhelp(getActivity());
            mDataBase = mHelp.getWritableDatabase();
        }
        // Only this user's tasks for the current community are read; none at all shows the
        // no-network view instead of the list.
        Cursor cursor1 = mDataBase.query("NewPollingTaskList", null, "Tel=? and CID=?", new String[]{mTel,mCurrentCid}, null, null, null);
        int count = cursor1.getCount();
        Log.e("wuwangluo","count=="+count);
        if (count == 0) {
            cursor1.close();
            closeLoading();
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvTask.setVisibility(View.GONE);
        } else {
            mTvNoNet.setVisibility(View.GONE);
            mLvTask.setVisibility(View.VISIBLE);
            Cursor cursor = null;
            while (cursor1.moveToNext()) {
                String id = cursor1.getString(cursor1.getColumnIndex("ID"));
                String endDate = cursor1.getString(cursor1.getColumnIndex("EndDate"));
                String title = cursor1.getString(cursor1.getColumnIndex("Title"));
                String beginDate = cursor1.getString(cursor1.getColumnIndex("BeginDate"));
                cursor = mDataBase.query("NewPollingTaskListDevice", null, "TMID=?", new String[]{id}, null, null, null);
                List<Inspection_NewTask_Detailer_List> list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String ID = cursor.getString(cursor.getColumnIndex("ID"));
                    // isEnd parses the stored EndDate text; text that fails to parse counts as not
                    // ended, so all devices of that task are kept.
                    if (isEnd(endDate)){
                        if (mTmids.contains(id)){
                            if (mDetailids.contains(ID)) {
                                String TMID = cursor.getString(cursor.getColumnIndex("TMID"));
                                String TEID = cursor.getString(cursor.getColumnIndex("TEID"));
                                String FID = cursor.getString(cursor.getColumnIndex("FID"));
                                int Status = cursor.getInt(cursor.getColumnIndex("Status"));
                                String FName = cursor.getString(cursor.getColumnIndex("FName"));
                                String TNAME = cursor.getString(cursor.getColumnIndex("TNAME"));
                                String TEdition = cursor.getString(cursor.getColumnIndex("TEdition"));
                                Inspection_NewTask_Detailer_List taskDetailer = new Inspection_NewTask_Detailer_List(ID,TMID,FID,FName,TEID,TNAME,TEdition,Status);
                                list.add(taskDetailer);
                            }else {
                                mDataBase.delete("NewPollingTaskListDevice","ID=?",new String[]{ID});
                            }
                        }else {
                            // Runs for each device row of an expired, uncached task, deleting the
                            // whole task and its devices; the open cursor keeps iterating its
                            // result.
                            mDataBase.delete("NewPollingTaskList","ID=?",new String[]{id});
                            mDataBase.delete("NewPollingTaskListDevice","TMID=?",new String[]{id});
                        }
                    }else {
                        String TMID = cursor.getString(cursor.getColumnIndex("TMID"));
                        String TEID = cursor.getString(cursor.getColumnIndex("TEID"));
                        String FID = cursor.getString(cursor.getColumnIndex("FID"));
                        int Status = cursor.getInt(cursor.getColumnIndex("Status"));
                        String FName = cursor.getString(cursor.getColumnIndex("FName"));
                        String TNAME = cursor.getString(cursor.getColumnIndex("TNAME"));
                        String TEdition = cursor.getString(cursor.getColumnIndex("TEdition"));
                        Inspection_NewTask_Detailer_List taskDetailer = new Inspection_NewTask_Detailer_List(ID,TMID,FID,FName,TEID,TNAME,TEdition,Status);
                        list.add(taskDetailer);
                    }
                }
                cursor.close();
                // Tasks left with no kept device are not shown.
                if (!list.isEmpty()){
                    Log.e("wuwangluo","主任务名称----------"+title+"----------");
                    Log.e("wuwangluo","已缓存子任务数=="+list.size());
                    NewPolling_TaskList taskList = new NewPolling_TaskList(id, title, beginDate, endDate, list);
                    mTaskDatas.add(taskList);
                    Log.e("wuwangluo","到当前位置任务总数TaskDatasSize=="+mTaskDatas.size());
                }else {
                    Log.e("wuwangluo","主任务名称=========="+title+"==========");
                }
            }
            mAdapter.notifyDataSetChanged();
            cursor1.close();
            // Each inner cursor was already closed in the loop; this repeats the close for the
            // last one.
            if (cursor != null){
                cursor.close();
            }
            closeLoading();
        }
    }

    private void plusUploadTaskFromCacheTask() {
        // Appends expired tasks that still hold cached results to the fresh server list, keeping
        // only their cached devices, and deletes other expired tasks and uncached devices. It must
        // run before insertTaskListData, which it calls at the end.
        Log.e("nbanba","从服务端获取到的最新数据=="+mTaskDatas.size());
        Log.e("nbanba","最新数据mTmids=="+mTmids);
        Log.e("nbanba","最新数据mDetailids=="+mDetailids);
        // The stored EndDate is compared as text with a "yyyy-MM-dd HH:mm:ss" string, which orders
        // correctly only while both use this year-first layout.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String systemTime = mFormat.format(new Date());
        Cursor cursor = mDataBase.query("NewPollingTaskList", null, "Tel = ? and EndDate < ? and CID=?", new String[]{mTel,systemTime,mCurrentCid}, null, null, null);
        Cursor cursor1 = null;
        if (cursor.moveToFirst()){
            do {
                String ID = cursor.getString(cursor.getColumnIndex("ID"));
                if (mTmids!=null && mTmids.contains(ID)){
                    String beginDate = cursor.getString(cursor.getColumnIndex("BeginDate"));
                    String endDate = cursor.getString(cursor.getColumnIndex("EndDate"));
                    String title = cursor.getString(cursor.getColumnIndex("Title"));
                    Log.e("nbanba","当前主任务下有缓存待提交任务，当前主任务名称=="+title);
                    Log.e("nbanba","当前主任务下有缓存待提交任务，当前主任务开始时间=="+beginDate);
                    Log.e("nbanba","当前主任务下有缓存待提交任务，当前主任务截止时间=="+endDate);
                    cursor1 = mDataBase.query("NewPollingTaskListDevice", null, "TMID=?", new String[]{ID}, null, null, null);
                    Log.e("nbanba","当前主任务下有=="+cursor1.getCount()+"个设备");
                    List<Inspection_NewTask_Detailer_List> list = new ArrayList<>();
                    while (cursor1.moveToNext()){
                        String childId = cursor1.getString(cursor1.getColumnIndex("ID"));
                        // Devices of a cached task that have no cached result are dropped from the
                        // table and from the restored group.
                        if (mDetailids!= null && mDetailids.contains(childId)){
                            String TMID = cursor1.getString(cursor1.getColumnIndex("TMID"));
                            String TEID = cursor1.getString(cursor1.getColumnIndex("TEID"));
                            String FID = cursor1.getString(cursor1.getColumnIndex("FID"));
                            int Status = cursor1.getInt(cursor1.getColumnIndex("Status"));
                            String FName = cursor1.getString(cursor1.getColumnIndex("FName"));
                            String TNAME = cursor1.getString(cursor1.getColumnIndex("TNAME"));
                            String TEdition = cursor1.getString(cursor1.getColumnIndex("TEdition"));
                            Log.e("nbanba","当前设备数据已缓存=="+FName);
                            Inspection_NewTask_Detailer_List taskDetailer = new Inspection_NewTask_Detailer_List(childId,TMID,FID,FName,TEID,TNAME,TEdition,Status);
                            list.add(taskDetailer);
                            Log.e("nbanba","当前设备数据存储到临时List中=="+list.size());
                        }else {
                            Log.e("nbanba","当前设备没有缓存数据，进行删除操作=="+cursor1.getString(cursor1.getColumnIndex("FName")));
                            mDataBase.delete("NewPollingTaskListDevice","ID=?",new String[]{childId});
                        }

                    }
                    cursor1.close();
                    // The task is appended even when no device survived, so such a group shows
                    // with no children.
                    NewPolling_TaskList taskList = new NewPolling_TaskList(ID, title, beginDate, endDate, list);
                    mTaskDatas.add(taskList);
                    Log.e("nbanba","当前主任务下的所有设备以判断完毕，且最终得到缓存的设备数=="+list.size());
                    Log.e("nbanba","mTaskDatas=="+mTaskDatas.size());
                }else {
                    Log.e("nbanba","删除过期未缓存数据=="+cursor.getString(cursor.getColumnIndex("Title")));
                    mDataBase.delete("NewPollingTaskList","ID=?",new String[]{ID});
                    mDataBase.delete("NewPollingTaskListDevice","TMID=?",new String[]{ID});
                }
            }while (cursor.moveToNext());
        }
        Log.e("nbanba","拼接后的总数据=="+mTaskDatas.size());
        mAdapter.notifyDataSetChanged();
        // insertTaskListData rewrites the tables from mTaskDatas, so the restored groups go back
        // in along with the server's.
        insertTaskListData();
        cursor.close();
        if (cursor1!= null){
            cursor1.close();
        }

    }

    /**
     * Clears other staff's rows and this community's from both task tables, resets their
     * counters, and rewrites them from mTaskDatas, including the appended cached tasks.
     */
    private void insertTaskListData() {
        // The device rows go first because this statement's subquery finds the current user's
        // tasks in NewPollingTaskList, which the next statement deletes.
        mDataBase.execSQL("delete from NewPollingTaskListDevice where Tel<>? or TMID in (select ID from NewPollingTaskList where Tel=? and CID=?)", new Object[]{mTel, mTel, mCurrentCid});
        mDataBase.execSQL("delete from NewPollingTaskList where Tel<>? or CID=?", new Object[]{mTel, mCurrentCid});
        // Resets the AUTOINCREMENT counters of both tables so new row IDs start from 1 again.
        mDataBase.execSQL("update sqlite_sequence SET seq = 0 where name ='NewPollingTaskList';");
        mDataBase.execSQL("update sqlite_sequence SET seq = 0 where name ='NewPollingTaskListDevice';");
        // The two ContentValues are reused across iterations; every key is put again each time, so
        // nothing carries over from the previous row.
        ContentValues values = new ContentValues();
        ContentValues values1 = new ContentValues();
        for (NewPolling_TaskList taskList : mTaskDatas) {
            values.put("Tel", mTel);
            values.put("ID", taskList.ID);
            values.put("CID", taskList.CID);
            values.put("Title", taskList.Title);
            // Dates are written through transformDate; isEnd and plusUploadTaskFromCacheTask read
            // back this text form.
            values.put("EndDate", taskList.transformDate(taskList.EndDate));
            values.put("BeginDate", taskList.transformDate(taskList.BeginDate));
            if (taskList.Inspection_NewTask_Detailer_List != null){
                for (Inspection_NewTask_Detailer_List detailList:taskList.Inspection_NewTask_Detailer_List){
                    values1.put("Tel", mTel);
                    values1.put("ID",detailList.ID);
                    values1.put("TMID",detailList.TMID);
                    values1.put("TEID",detailList.TEID);
                    values1.put("FID",detailList.FID);
                    values1.put("Status",detailList.Status);
                    values1.put("FName",detailList.FName);
                    values1.put("TNAME",detailList.TNAME);
                    values1.put("TEdition",detailList.TEdition);
                    long id = mDataBase.insert("NewPollingTaskListDevice", null, values1);
                    Log.e("nbanba","当前主任务下面的设备=="+id);
                }
            }
            mDataBase.insert("NewPollingTaskList", null, values);
        }
        // Closes the loading indicator shown in onEvent for the online path.
        closeLoading();
    }

    private void insertTaskTemplateData(){
        // Flattens templates into their option lists (ITFT) and option choices (ITF), then writes
        // each level to its own table with mTel attached; null lists at either level are skipped.
        ContentValues values = new ContentValues();
        ContentValues values1 = new ContentValues();
        ContentValues values2 = new ContentValues();
        List<ITFT> itft = new ArrayList<>();
        List<ITF> itf = new ArrayList<>();
        for (NewPolling_Template template:mTemplateDatas) {
            if (template.ITFT != null ){
                itft.addAll(template.ITFT);
                for (ITFT itfTem : template.ITFT) {
                    if (itfTem.ITF != null){
                        itf.addAll(itfTem.ITF);
                    }
                }
            }
        }
        for (NewPolling_Template template:mTemplateDatas) {
            values.put("Tel",mTel);
            values.put("ID",template.ID);
            values.put("Title",template.Title);
            values.put("Edition",template.Edition);
            values.put("EditionID",template.EditionID);
            mDataBase.insert("NewPollingTaskTemplate", null, values);
        }
        for (ITFT fitfTem :itft) {
            values1.put("Tel",mTel);
            values1.put("ID",fitfTem.ID);
            values1.put("TID",fitfTem.TID);
            values1.put("Title",fitfTem.Title);
            values1.put("Types",fitfTem.Types);
            mDataBase.insert("NewPollingTaskTemplateOption",null,values1);
        }
        for (ITF templateItt:itf) {
            values2.put("Tel",mTel);
            values2.put("ID",templateItt.ID);
            values2.put("TID",templateItt.TID);
            values2.put("TFID",templateItt.TFID);
            values2.put("Option",templateItt.Option);
            mDataBase.insert("NewPollingTaskTemplateOptionSingleMulti",null,values2);
        }
    }

    /**
     * Index in mCurValue of the image in flight; -1 until the first local path of an item has been
     * located.
     */
    private int mIndex = -1;
    /**
     * Handles one picture upload result. The reply splits on commas into the new picture ID (part
     * 0) and the TFID the upload was sent under (part 1), which picks the row to update. Failures
     * stop the chain; nothing is submitted.
     */
    Handler HandlerUploadPic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showToast("图片上传失败，请重新上传。");
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showToast("图片上传失败，请重新上传。");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        Log.e("shangchuantupian","服务器返回的Result=="+msg.obj);
                        Log.e("shangchuantupian","222临时日志mCurPicCount："+mCurPicCount);
                        // mCurPicCount 1 means this reply finishes the item: a single-image item
                        // stores just the new ID, a multi-image one stores the whole array with
                        // the ID written in.
                        if (mCurPicCount == 1){
                            Log.e("shangchuantupian","333临时日志mCurPicCount："+mCurPicCount);
                            String ImgTxt = (String) msg.obj;
                            //由于可能一条数据中存在多张图片，因此，用逗号分割，取出图片id,由于是单张图片，因此取[0]
                            String[] split = ImgTxt.split(",");
                            if(mCurValue == null){
                                Log.e("shangchuantupian","333临时日志mCurPicCount："+mCurPicCount);
                                //单张图片更新操作
                                updatePicIdByTFID(split[1], split[0]);
                            }else {
                                Log.e("shangchuantupian","444临时日志mCurPicCount："+mCurPicCount);
                                //多张图片更新操作
                                mCurValue[mIndex] = split[0];
                                // Joins the array as ", "-separated text. Example:
                                // {"12","40","41"} becomes "[12, 40, 41]" and then "12, 40, 41";
                                // updatePicIdByTFID removes the spaces.
                                String tempValue = Arrays.toString(mCurValue).replace("[", "").replace("]", "");
                                updatePicIdByTFID(split[1], tempValue);
                            }
                        }else {
                            Log.e("shangchuantupian","555临时日志mCurPicCount："+mCurPicCount);
                            //用于分割图片id
                            String ImgTxt = (String) msg.obj;
                            String[] split = ImgTxt.split(",");
                            //由于可能一条数据中存在多张图片，因此，用逗号分割，传入图片id,需要给数组对应下标赋值
                            Log.e("shangchuantupian","数组赋值前mCurValue=="+Arrays.toString(mCurValue));
                            // The item still has images left, so the ID is written in and
                            // updatePicIdByTFID moves on to the next index.
                            mCurValue[mIndex] = split[0];
                            Log.e("shangchuantupian","数组赋值后mCurValue=="+Arrays.toString(mCurValue));
                            String tempValue = Arrays.toString(mCurValue).replace("[", "").replace("]", "");
                            Log.e("shangchuantupian","更新的数据tempValue=="+tempValue);
                            updatePicIdByTFID(split[1], tempValue);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Writes the partly or fully resolved ImgTxt to the detail row of the upload in progress, then
     * either uploads the next image of the same item, starts the next picture item, or, when none
     * remain, hands over to checkContainerPicInfo for the submission.
     */
    private void updatePicIdByTFID(String tfid, String ImgTxt) {
        ContentValues values = new ContentValues();
        Log.e("shangchuantupian","111==ImgTxt==ImgTxt=="+ImgTxt);
        if (!TextUtils.isEmpty(ImgTxt)){
            // Removes the spaces added by Arrays.toString, e.g. "12, 40, /b.jpg" becomes
            // "12,40,/b.jpg".
            ImgTxt = ImgTxt.replace(" ","");
        }
        Log.e("shangchuantupian","222==ImgTxt==ImgTxt=="+ImgTxt);
        values.put("ImgTxt",ImgTxt);
        int update = mDataBase.update("NewPollingUploadTaskDetails", values, "Tel=? and TFID=? and NDID=?", new String[]{mTel, tfid,curNdid});
        Log.e("shangchuantupian","000update=="+update);

        // The item is finished, so it leaves mKeyIDs and mHashMap and the index is reset for the
        // next item.
        if (mCurPicCount == 1){
            //当前条目的图片均已上传完毕，移除该条目并处理下一个图片项
            mIndex = -1;
            mKeyIDs.remove(tfid);
            mHashMap.remove(tfid);
            if (mKeyIDs.isEmpty()){
                Log.e("shangchuantupian","所有图片都已上传完毕=="+Arrays.toString(mCurValue));
                mCurValue = null;
                checkContainerPicInfo(curNdid);
            }else {
                Log.e("shangchuantupian","===============模板中下一个图片项===============");
                //根据tfid第一条，拿到集合下一条图片数据
                String picPath = mKeyIDs.get(0);
                String ImgTxt1 = mHashMap.get(picPath);
                String nextTfid = picPath;
                // 图片可能包含多张
                if(ImgTxt1.contains(",")){
                    // 存在多张图片的判断
                    mCurValue = ImgTxt1.split(",");
                    // 从第一张未上传（本地路径）的图片开始
                    for (String value : mCurValue) {
                        // Leaves mIndex at the first entry containing a dot, i.e. a local path.
                        // Example: "12,/a.jpg,/b.jpg" gives mIndex 1 and mCurPicCount 3 - 1 = 2.
                        mIndex++;
                        if (value.contains(".")) {
                            break;
                        }
                    }
                    mCurPicCount = mCurValue.length - mIndex;

                }else {
                    mCurValue = null;
                    mCurPicCount = 1;
                }
                //获取最新的条目，进行上传操作
                mServices.UploadFile(mTel,mToken,mCurValue == null ? ImgTxt1 : mCurValue[mIndex].trim(),nextTfid,HandlerUploadPic,0);
            }
        }else {
            //当前条图片还未上传完毕
            mCurPicCount = mCurPicCount - 1;
            // Example: for "12,/a.jpg,/b.jpg" the first reply replaces index 1, the count drops
            // from 2 to 1 and index 2 ("/b.jpg") uploads next; its reply then takes the
            // finished-item path.
            mIndex++;
            Log.e("shangchuantupian","-------------当前任务即将上传图片的索引："+mIndex+"-------------");
            Log.e("shangchuantupian","-------------当前仍需上传的图片数："+mCurPicCount+"-------------");
            Log.e("shangchuantupian","即将要上传的图片路径path=="+mCurValue[mIndex]);
            mServices.UploadFile(mTel,mToken,mCurValue[mIndex].trim(),tfid,HandlerUploadPic,0);
        }
    }

    public List<NewPollingUploadTask> obtainUploadData() {
        // Returns the live list, so removals done by deleteUploadCacheData are visible to the
        // caller.
        return mUploadDatas;
    }

    /**
     * Removes one detail's cached result from both upload tables and from the in-memory lists,
     * then broadcasts the updated ID lists as a sticky NewPollingPlanEvent. After a successful
     * upload the device also leaves the task list; after a manual delete the row just redraws as
     * uncached.
     */
    private void deleteUploadCacheData(String ndid, boolean isUploadSucceed) {
        mDataBase.delete("NewPollingUploadTask", "Tel=? and NDID=?", new String[]{mTel,ndid});
        mDataBase.delete("NewPollingUploadTaskDetails","Tel=? and NDID=?",new String[]{mTel,ndid});
        // Matching needs both mMainId and the detail ID; when either is empty the in-memory upload
        // record is left as is.
        if (!TextUtils.isEmpty(mMainId) && !TextUtils.isEmpty(ndid) && mUploadDatas!= null && !mUploadDatas.isEmpty()){
            for (NewPollingUploadTask uploadData:mUploadDatas){
                if(mMainId.equals(uploadData.TMID) && ndid.equals(uploadData.NDID)){
                    mUploadDatas.remove(uploadData);
                    // Stops right after the removal, so the for-each loop does not advance over
                    // the changed list.
                    break;
                }
            }
        }
        Log.e("vipvip","删除前==: "+mDetailids.size());
        mDetailids.remove(ndid);
        Log.e("vipvip","删除后==: "+mDetailids.size());
        Log.e("vipvip","==Send==");
        // Sticky, so a subscriber that registers later still receives the latest ID lists.
        EventBus.getDefault().postSticky(new NewPollingPlanEvent(mCurrentCid, this.mTmids, this.mDetailids));
        if (isUploadSucceed){
            onlyContainCurUploadSucceed();
        }else {
            if (mMenuLayout != null) {
                mMenuLayout.quickClose();
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    private void onlyContainCurUploadSucceed() {
        // Counts device rows of the uploaded main task; this query is not scoped by phone number.
        Cursor cursor = mDataBase.query("NewPollingTaskListDevice", new String[]{"TMID"}, "TMID=?", new String[]{curTmid}, null, null, null);
        int count = cursor.getCount();
        Log.e("vipvip","count=="+count);
        Log.e("vipvip","前mTaskDatasSize=="+mTaskDatas.size());
        // With one device left, the whole group leaves the list and mTmids; otherwise only the
        // device leaves its group. Either way its device row is deleted.
        if (count == 1){
            Log.e("vipvip","==================当前任务底下只有一个设备===================");
            mTmids.remove(curTmid);
            for (NewPolling_TaskList taskList:mTaskDatas) {
                if (taskList.ID.equals(curTmid)){
                    // Breaks at once after removing from the list being iterated, which avoids a
                    // ConcurrentModificationException.
                    mTaskDatas.remove(taskList);
                    break;
                }
            }
            int deleteCount = mDataBase.delete("NewPollingTaskListDevice", "Tel=? and ID=?", new String[]{mTel, curNdid});
            Log.e("vipvip","111delete=="+deleteCount);
            Log.e("vipvip","111后mTaskDatasSize=="+mTaskDatas.size());
        }else {
            Log.e("vipvip","==================当前任务底下有多个设备===================");
            for (NewPolling_TaskList taskList:mTaskDatas) {
                for (Inspection_NewTask_Detailer_List innerList:taskList.Inspection_NewTask_Detailer_List){
                    if (innerList.ID.equals(curNdid)){
                        taskList.Inspection_NewTask_Detailer_List.remove(innerList);
                        break;
                    }
                }
            }
            int deleteCount = mDataBase.delete("NewPollingTaskListDevice", "Tel=? and ID=?", new String[]{mTel, curNdid});
            Log.e("vipvip","222delete=="+deleteCount);
            Log.e("vipvip","222后mTaskDatasSize=="+mTaskDatas.size());
        }
        // An emptied list shows the empty view instead of redrawing.
        if (mTaskDatas.isEmpty()){
            Log.e("vipvip","initAdapter==mTaskDatas");
            mLvTask.setVisibility(View.GONE);
            mTvEmptyData.setVisibility(View.VISIBLE);
        }else {
            mAdapter.notifyDataSetChanged();
        }
        cursor.close();
    }

    /**
     * Receives the final submission result and closes the loading indicator for every outcome.
     * Result codes 0 to 3 each show their own toast, and only 3 (success) deletes the cached data.
     */
    Handler HandlerUploadTask = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showToast("数据提交失败，请稍后重试");
                    break;
                case BaseServices.DATA_FAILURE:
                    showToast("数据提交失败，请稍后重试");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        int result = (int) msg.obj;
                        switch (result) {
                            case 0:
                                showToast("失败系统异常或提交内容有误");
                                break;
                            case 1:
                                showToast("当前任务已提交");
                                break;
                            case 2:
                                showToast("失败");
                                break;
                            case 3:
                                showToast("成功");
                                //上传成功后删除当前任务下的数据
                                deleteUploadCacheData(curNdid, true);
                                break;
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Rebuilds one template from the local template tables and opens CacheDetail when isCache is
     * true, or SubmitTemplateContent otherwise. The template is looked up by Edition and
     * EditionID, with tid being the device's TEID; only the first match is used.
     */
    private void queryTaskTemplateData(String edition, String tid, boolean isCache) {

        List<ITF> mITFDatas = null;
        Cursor cursor = mDataBase.query("NewPollingTaskTemplate", new String[]{"ID"}, "Edition=? and EditionID=?", new String[]{edition, tid}, null, null, null);
        if (cursor.moveToFirst()) {
            List<ITFT> itft = new ArrayList<>();
            String id = cursor.getString(cursor.getColumnIndex("ID"));
            Log.e("bnmbnm","tid=="+id);
            Cursor cursor1 = mDataBase.query("NewPollingTaskTemplateOption", new String[]{"Title", "Types","ID"}, "TID=?", new String[]{id}, null, null, null);
            Cursor cursor2 = null;
            while (cursor1.moveToNext()) {
                String title = cursor1.getString(0);
                int types = cursor1.getInt(1);
                String iid = cursor1.getString(2);
                mITFDatas = new ArrayList<>();
                // Only options of type 1 or 2 have choices in the SingleMulti table; any other
                // type is passed with a null choice list.
                if (types == 1 || types == 2) {
                    // The single projection string names two columns, read back as indexes 0 and
                    // 1.
                    cursor2 = mDataBase.query("NewPollingTaskTemplateOptionSingleMulti", new String[]{"Option,ID"}, "TID=? and TFID=?", new String[]{id, iid}, null, null, null);
                    while (cursor2.moveToNext()){
                        String option = cursor2.getString(0);
                        String IID = cursor2.getString(1);
                        ITF itf = new ITF(option,IID);
                        mITFDatas.add(itf);
                    }
                    cursor2.close();
                }else {
                    mITFDatas = null;
                }
                ITFT templateT = new ITFT(id,iid,title,types,mITFDatas);
                itft.add(templateT);
            }
            cursor.close();
            cursor1.close();
            if (cursor2 != null) {
                cursor2.close();
            }
            Class<?> clazz = isCache ? CacheDetail.class : SubmitTemplateContent.class;
            startActivity(new Intent(getActivity(),clazz).putExtra("CID",mCurrentCid).putExtra("ITFT",(Serializable) itft).putExtra("FID",mCurScanFid)
                    .putExtra("FName",mTname).putExtra("MainID",mMainId).putExtra("DetailID",mDetailId));
        }else {
            // Without a matching template nothing opens, which happens when the template tables
            // have not been filled for this edition.
            showToast("未找到匹配的模板");
            cursor.close();
        }
    }

    /**
     * 将图片类型（Type为4）的条目补充到提交数据中，所有条目齐全后提交任务
     */
    private void checkContainerPicInfo(String ndid) {
        // Adds the Type 4 (picture) rows, now holding server IDs, to the rows already collected;
        // taskDetailerInfos is not cleared here. Example: count 5, three text rows collected and
        // two Type 4 rows gives 5 and the submission goes out; any other total sends nothing.
        Cursor cursor = mDataBase.query("NewPollingUploadTaskDetails", new String[]{"TID", "TFID", "SelID", "Txt", "ImgTxt", "Type"}, "NDID=? and Tel=?", new String[]{ndid, mTel}, null, null, null);
        while (cursor.moveToNext()) {
            int type = cursor.getInt(5);
            if (type == 4){
                String TID = cursor.getString(0);
                String TFID = cursor.getString(1);
                String SelID = cursor.getString(2);
                String Txt = cursor.getString(3);
                String ImgTxt = cursor.getString(4);
                TaskDetailerInfo detail = new TaskDetailerInfo(TID, TFID, SelID, Txt, ImgTxt);
                taskDetailerInfos.add(detail);
            }
        }
        cursor.close();
        Log.e("shangchuantupian","222临时判断taskDetailerInfos=="+taskDetailerInfos.size());
        if (taskDetailerInfos.size() == count){
            mServices.submit(mTel, mToken, cid, curTmid, curNdid, mSid, isError, remark, isHavingExceptionPic ? mCurExceptionPicIds : "", longitude, latitude, completeDay, mTel, mSname, facilitierName, taskDetailerInfos, HandlerUploadTask);
        }
    }

    private void updateExceptionPic(String ndid, String ids) {
        // Stores the exception picture IDs without spaces in the task row, so a later retry finds
        // them already uploaded, then continues with the picture items.
        mCurExceptionPicIds = "";
        mCurExceptionPicIds = ids;
        Log.e("shangchuantupian","111将要上传的图片IDmCurExceptionPicIds=="+mCurExceptionPicIds);
        mCurExceptionPicIds = mCurExceptionPicIds.replaceAll(" ","");
        Log.e("shangchuantupian","222将要上传的图片IDmCurExceptionPicIds=="+mCurExceptionPicIds);
        ContentValues values = new ContentValues();
        values.put("RemarkErrorImg",mCurExceptionPicIds);
        mDataBase.update("NewPollingUploadTask", values, "NDID=? and Tel=?", new String[]{ndid, mTel});

        uploadWithoutExceptionPic();
    }

    /**
     * Handles one exception picture upload result; part 0 of the reply is the new ID. With
     * mExcepPicCount 1 the last picture is done and the IDs are stored; otherwise the next picture
     * uploads. Failures stop the chain.
     */
    Handler HandlerUploadPic2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showToast("图片上传失败，请重新上传");
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showToast("图片上传失败，请重新上传");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        Log.e("shangchuantupian","服务器返回的异常图片Result=="+msg.obj);
                        String ImgTxt = (String) msg.obj;
                        String[] split = ImgTxt.split(",");
                        if(mExcepPicCount == 1){
                            //多张异常图片中最后一张完毕
                            //将所有的图片Id 补充完整
                            if (mErrorPicArr == null) {
                                //单张异常图片
                                Log.e("shangchuantupian","111");
                                updateExceptionPic(curNdid, split[0]);
                            } else {
                                //赋新值给数组
                                Log.e("shangchuantupian","222");
                                mErrorPicArr[mExcepPicIndex] = split[0];
                                // Example: {"55","61","62"} joins to "55, 61, 62";
                                // updateExceptionPic stores "55,61,62".
                                String tempPicId = Arrays.toString(mErrorPicArr).replace("[", "").replace("]", "");
                                updateExceptionPic(curNdid, tempPicId);
                            }
                        }else {
                            Log.e("shangchuantupian","数组更新前mErrorPicArr=="+Arrays.toString(mErrorPicArr));
                            mErrorPicArr[mExcepPicIndex] = split[0];
                            mExcepPicCount--;
                            mExcepPicIndex++;
                            Log.e("shangchuantupian","333");
                            Log.e("shangchuantupian","mExcepPicCount=="+mExcepPicCount);
                            Log.e("shangchuantupian","mExcepPicIndex=="+mExcepPicIndex);
                            Log.e("shangchuantupian","数组更新后mErrorPicArr=="+Arrays.toString(mErrorPicArr));
                            // Example: for "55,/x.jpg,/y.jpg" the first reply fills index 1, the
                            // count drops from 2 to 1 and "/y.jpg" at index 2 uploads next.
                            mServices.UploadFile(mTel,mToken,mErrorPicArr[mExcepPicIndex],curNdid,HandlerUploadPic2,0);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the RemarkErrorImg of the last matching row, or "" when none exists; used when all
     * exception pictures already have server IDs.
     */
    private String queryExceptionPicId() {
        String RemarkErrorImg = "";
        Cursor cursor = mDataBase.query("NewPollingUploadTask", new String[]{"RemarkErrorImg"}, "NDID=? and Tel=?", new String[]{curNdid, mTel}, null, null, null);
        while (cursor.moveToNext()){
            RemarkErrorImg  = cursor.getString(0);
            Log.e("shangchuantupian","检测最后的图片ID=="+RemarkErrorImg);
        }
        cursor.close();
        return RemarkErrorImg;
    }

    /**
     * Starts the upload of one cached detail: it resets the shared upload state, reads the header
     * row and every detail row, and splits the details into text rows (ready now) and picture rows
     * still holding local paths. Exception pictures are uploaded first when present, then the
     * picture items, then the submission.
     */
    private void uploadTask(String tmid, String ndid) {
        showLoading();
        mKeyIDs.clear();
        mHashMap.clear();
        taskDetailerInfos.clear();
        count = 0;
        mCurPicCount = 0;
        mCurTotalCount = 0;
        mIndex = -1;
        curTmid = tmid;
        curNdid = ndid;
        Log.e("shangchuantupian","tmid=="+tmid+"     \nndid=="+ndid);
        Cursor cursor = mDataBase.query("NewPollingUploadTask", null, "NDID=? and Tel=?", new String[]{ndid, mTel}, null, null, null);
        while (cursor.moveToNext()) {
            cid = cursor.getString(cursor.getColumnIndex("CID"));
            int errorType = cursor.getInt(cursor.getColumnIndex("IsError"));
            // A stored IsError of 0 is sent as true.
            isError = errorType == 0;
            remark = cursor.getString(cursor.getColumnIndex("Remark"));
            remarkErrorImg = cursor.getString(cursor.getColumnIndex("RemarkErrorImg"));
            longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            completeDay = cursor.getString(cursor.getColumnIndex("CompleteDay"));
            facilitierName = cursor.getString(cursor.getColumnIndex("FacilitierName"));
        }
        Cursor cursorInfo = mDataBase.query("NewPollingUploadTaskDetails", new String[]{"TID", "TFID", "SelID", "Txt", "ImgTxt"}, "NDID=? and Tel=?", new String[]{ndid, mTel}, null, null, null);
        // Counts every detail row, so the submission waits for all of them to be in
        // taskDetailerInfos.
        count = cursorInfo.getCount();
        while (cursorInfo.moveToNext()) {
            String TID = cursorInfo.getString(0);
            String TFID1 = cursorInfo.getString(1);
            String SelID = cursorInfo.getString(2);
            String Txt = cursorInfo.getString(3);
            String ImgTxt = cursorInfo.getString(4);
            if(TextUtils.isEmpty(ImgTxt)){
                //只上传文本数据
                TaskDetailerInfo detail = new TaskDetailerInfo(TID, TFID1, SelID, Txt, ImgTxt);
                taskDetailerInfos.add(detail);
            }else {
                Log.e("shangchuantupian","000tfid=="+TFID1);
                Log.e("shangchuantupian","000imgTxt=="+ImgTxt);
                // A dot marks a local file path. Non-empty ImgTxt without one already holds server
                // IDs; such a row is not queued and only enters the submission through
                // checkContainerPicInfo if its Type is 4.
                if (ImgTxt.contains(".")){
                    mKeyIDs.add(TFID1);
                    mHashMap.put(TFID1,ImgTxt);

                }
            }
        }
        Log.e("shangchuantupian","111临时判断taskDetailerInfos=="+taskDetailerInfos.size());
        cursor.close();
        cursorInfo.close();
        mCurTotalCount = mKeyIDs.size();
        Log.e("shangchuantupian","000mCurTotalCount=="+mCurTotalCount);
        // An empty RemarkErrorImg skips straight to the picture items.
        if (TextUtils.isEmpty(remarkErrorImg)){
            //不存在异常图片
            isHavingExceptionPic = false;
            uploadWithoutExceptionPic();
        }else {
            //当前存在异常图片
            isHavingExceptionPic = true;
            uploadWithExceptionPic();
        }
    }

    /**
     * Locates the first exception picture still holding a local path and uploads from there, or
     * skips ahead when none needs uploading. Example: "55,/x.jpg,/y.jpg" gives index 1 and count 3
     * - 1 = 2, so "/x.jpg" uploads first.
     */
    private void uploadWithExceptionPic() {
        mExcepPicIndex = 0;
        mExcepPicCount = 0;
        mErrorPicArr = null;
        // Without a comma there is one picture; mExcepPicCount 1 makes its reply the last one.
        if (remarkErrorImg.contains(",")){
            if (remarkErrorImg.contains(".")){
                mErrorPicArr =  remarkErrorImg.split(",");
                for (String str :mErrorPicArr){
                    if (str.contains(".")){
                        break;
                    }
                    mExcepPicIndex ++;
                }
                mExcepPicCount = mErrorPicArr.length - mExcepPicIndex;
                mServices.UploadFile(mTel,mToken,mErrorPicArr[mExcepPicIndex],curNdid,HandlerUploadPic2,0);
            }else {
                //异常图片大于1张，且都已提交成功,可直接提交
                Log.e("shangchuantupian","异常图片大于1张，且都已提交成功,可直接提交");
                // Every picture already has a server ID, so the stored IDs are reused for the
                // submission.
                mCurExceptionPicIds = queryExceptionPicId();
                uploadWithoutExceptionPic();
            }
        }else {
            mExcepPicCount = 1;
            if (remarkErrorImg.contains(".")){
                mServices.UploadFile(mTel,mToken,remarkErrorImg,curNdid,HandlerUploadPic2,0);
            }else {
                //异常图片等于1张，且已提交成功,可直接提交
                Log.e("shangchuantupian","异常图片等于1张，且已提交成功,可直接提交");
                mCurExceptionPicIds = queryExceptionPicId();
                uploadWithoutExceptionPic();
            }
        }
    }

    /**
     * With no picture items queued, it submits at once when all rows are text rows, and otherwise
     * lets checkContainerPicInfo add the Type 4 rows first. Otherwise it uploads the first image
     * of the first queued item; HandlerUploadPic continues the chain.
     */
    private void uploadWithoutExceptionPic() {
        if (mKeyIDs.isEmpty()){
            if (count == taskDetailerInfos.size()){
                //只掺杂指标文本数据
                mServices.submit(mTel, mToken, cid, curTmid, curNdid, mSid, isError, remark, isHavingExceptionPic ? mCurExceptionPicIds : "", longitude, latitude, completeDay, mTel, mSname, facilitierName, taskDetailerInfos, HandlerUploadTask);
            }else {
                checkContainerPicInfo(curNdid);
            }
        }else {
            String picTFID = mKeyIDs.get(0);
            String ImgTxt = mHashMap.get(picTFID);
            String curPicId = picTFID;

            // 图片可能包含多张
            if (ImgTxt.contains(",")){
                // 存在多张图片的判断
                mCurValue = ImgTxt.split(",");
                // 定位第一张未上传（本地路径）的图片下标
                for (String value :mCurValue){
                    if (value.contains(".")){
                        mIndex ++;
                        break;
                    }
                    mIndex++;
                }
                Log.e("shangchuantupian","循环内判断mIndex最终值=="+mIndex);
                mCurPicCount = mCurValue.length - mIndex;
            }else {
                // 只有一张图片
                mCurValue = null;
                mCurPicCount = 1;
            }

            Log.e("shangchuantupian","-------------模板中包含的图片项总数："+mCurTotalCount+"-------------");
            Log.e("shangchuantupian","-------------当前任务需要上传的图片数为："+mCurPicCount+"-------------");
            Log.e("shangchuantupian","-------------当前任务即将上传图片的索引："+mIndex+"-------------");
            Log.e("shangchuantupian","将要上传的图片路径path=="+(mCurPicCount == 1 ? ImgTxt : mCurValue[mIndex]));
            // The TFID goes with the upload so the reply can name the row to update.
            mServices.UploadFile(mTel,mToken,(mCurValue == null ? ImgTxt : mCurValue[mIndex].trim()),curPicId,HandlerUploadPic,0);

        }
    }
}
