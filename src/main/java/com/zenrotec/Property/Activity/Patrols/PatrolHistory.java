/*
 * Lists a user's past patrol tasks fetched from the server, and pushes patrol points cached in the
 * local PatrolUpdateCacheDatas table back to the server. initView builds the list adapter, opens
 * the database and requests the first page. Pull-to-refresh and load-more call the same service
 * with different handlers. Tapping a row's upload view loads that task's cached rows into
 * mUploadLists, and onUpload walks them one at a time: photos go first through HandlerUploadPic
 * and HandlerUploadExcePic, then the point record through handlerSetPatrol, whose success deletes
 * the row and moves to the next one.
 */
package com.zenrotec.Property.Activity.Patrols;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Entities.PatralUploadTask;
import com.zenrotec.business.Entities.PatrolInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.PatrolServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The class is passed as the refresh and load-more listener in initView. mTel, mToken, mSid, mPid,
 * mSname, iSInternetState, mIsRefresh, closeLoading and showToast are not declared here, so they
 * come from BaseFragment.
 */
public class PatrolHistory extends BaseFragment {
    private View mView;
    private PatrolServices mServices;
    private List<PatrolInfo> mHistoryPatrolDatas;  //历史巡更记录集合
    private ListView mLvHistoryPatrols;
    private SmartRefreshLayout mRefresh;
    private TextView mTvNoTask;
    private TextView mTvNoNet;
    /**
     * Set when an upload view is tapped. It is stored on every task built in upload and is the
     * WTID key for the row delete in handlerSetPatrol.
     */
    private String mWTID;
    /**
     * Rows of the task currently being uploaded, in cursor order, rebuilt from the database on
     * each upload tap.
     */
    private List<PatralUploadTask>mUploadLists;
    private SQLiteDatabase mDatabase;
    /**
     * Reset to 0 by upload and advanced only after a point record uploads successfully, so it also
     * counts the rows already sent.
     */
    int mCurTaskIndex;//当前要上传数据的任务下标
    private BaseListViewAdapter<PatrolInfo> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, but initView still runs on each onActivityCreated and
        // rebuilds the lists, adapter and service.
        if (mView == null) {
            mView = inflater.inflate(R.layout.module_fragment_patrol_history2, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        mHistoryPatrolDatas = new ArrayList<>();
        mUploadLists=new ArrayList<>();
        mServices = new PatrolServices(getActivity());
        ZenroTecDBhelp helper = new ZenroTecDBhelp(getActivity());//创建本地数据库操作对象
        // Opened once and kept for the fragment's life; it serves both queries and the delete in
        // handlerSetPatrol.
        mDatabase = helper.getReadableDatabase();
        mTvNoTask = (TextView) mView.findViewById(R.id.tv_patrol_history_no_task);
        mTvNoNet = (TextView) mView.findViewById(R.id.tv_patrol_history_no_net);
        mLvHistoryPatrols = (ListView) mView.findViewById(R.id.can_content_view);
        mRefresh = (SmartRefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRefresh.setOnRefreshLoadMoreListener(this);
        // The adapter must exist before obtainData, because Handler_HistoryRecord calls
        // notifyDataSetChanged on it.
        initHistoryTask();
        obtainData();
    }

    private void obtainData() {
        if (iSInternetState) {
            // An empty paging key, the same key onRefresh sends, so the result replaces the whole
            // list.
            mServices.getPatrolHistoryInfos(mTel, mToken, mSid, "", Handler_HistoryRecord);
        } else {
            // When offline, the list is hidden and the no-network text is shown; nothing here
            // retries later.
            mRefresh.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }

    }

    private void initHistoryTask() {
        mAdapter = new BaseListViewAdapter<PatrolInfo>(getActivity(), R.layout.list_item_patrol_job2, mHistoryPatrolDatas) {
            @Override
            public void convert(BaseViewHolder holder, final PatrolInfo patrolInfo) {
                TextView tvUpload=(TextView)holder.getView(R.id.tv_patrol_cache);
                holder.setText(R.id.tv_patrol_plan, patrolInfo.getWorkName());
                holder.setText(R.id.tv_patrol_line, patrolInfo.getRoadlineTitle());
                holder.setText(R.id.tv_patrol_time, subStr(patrolInfo.getStartDate()) + "-" + subStr(patrolInfo.getEndDate()));
                // The status text is parsed as an int, so non-numeric text throws
                // NumberFormatException. Only 2 and 3 set a status label; any other value leaves
                // the view as it is.
                switch (Integer.parseInt(patrolInfo.getStatusText())) {
                    case 2://已过期
                        holder.setText(R.id.tv_patrol_status, "已过期");
                        break;
                    case 3://已完成
                        holder.setText(R.id.tv_patrol_status, "已完成");
                        break;
                }
                // Runs one SQLite count query for every row that is bound.
                int uploadCount=obtainNoUploadedTasks(patrolInfo.getWTId());
                holder.setText(R.id.tv_task_num, patrolInfo.getPatrolAddress());
                holder.setText(R.id.tv_task_incomplete, patrolInfo.getNoPatrolAddress());
                holder.setText(R.id.tv_task_upload, String.valueOf(uploadCount));
                holder.setText(R.id.tv_patrol_go, "查看巡更");
                // INVISIBLE rather than GONE keeps the button's space in the row layout.
                if (uploadCount>0){
                    tvUpload.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_patrol_cache, "上传");
                    holder.setBackgroundResouse(R.id.tv_patrol_cache, getResources().getDrawable(R.drawable.sharp_rect_orange));
                }else {
                    tvUpload.setVisibility(View.INVISIBLE);
                }
                // The listener is set again on every bind, so it captures the PatrolInfo of the
                // row currently shown.
                tvUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWTID=patrolInfo.getWTId();
                        upload(mWTID);
                    }
                });
            }
        };
        mLvHistoryPatrols.setAdapter(mAdapter);
        mLvHistoryPatrols.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into mHistoryPatrolDatas, which is the same list
                // the adapter displays.
                PatrolInfo taskInfo = mHistoryPatrolDatas.get(position);
                Intent info = new Intent(getActivity(), PatrolPoints.class);
                info.putExtra("WTID", taskInfo.getWTId());
                info.putExtra("CID", taskInfo.getCommunityId());
                info.putExtra("StartTime", taskInfo.getStartDate());
                info.putExtra("EndTime", taskInfo.getEndDate());
                info.putExtra("FROMCLASSNAME", "PatrolHistory");
                startActivity(info);
            }
        });
    }

    //获取每个任务未上传的缓存地址数量
    private int obtainNoUploadedTasks(String wtid) {
        // Only the row count matters, so a single column is selected. Rows are filtered by task
        // and by the current user's phone number.
        Cursor cursor = mDatabase.query("PatrolUpdateCacheDatas", new String[]{"AddressName"}, "WTID=? and Tel=?", new String[]{wtid, mTel}, null, null, null);
        int nums=cursor.getCount();
        cursor.close();
        return nums;
    }
    //上传
    String mExceptionPic;//上传异常图片时使用
    String isCondition_2Str;//情境2里要上传的普通图片id
    String[] mCurExceptionPicArr;
    int mCurExceptionPicIndex=0;//当前异常图片下标
    boolean isCondition_3;
    boolean isCondition_4;
    PatralUploadTask task;
    private void upload(String wtid){
        // Starts the walk at the first cached row and discards any list left from an earlier
        // attempt.
        mCurTaskIndex=0;
        mUploadLists.clear();
        Cursor cursor=mDatabase.query("PatrolUpdateCacheDatas",null,"WTID=? and Tel=?",new String[]{wtid,mTel},null,null,null);
        while (cursor.moveToNext()){
            String pwaid=cursor.getString(cursor.getColumnIndex("PWAID"));
            String Image= cursor.getString(cursor.getColumnIndex("Image"));
            String ExceptionImage= cursor.getString(cursor.getColumnIndex("ExceptionImage"));
            int Isexception= cursor.getInt(cursor.getColumnIndex("IsException"));
            String AppDate= cursor.getString(cursor.getColumnIndex("AppDate"));
            String CommunityId= cursor.getString(cursor.getColumnIndex("CommunityId"));
            String Lng= cursor.getString(cursor.getColumnIndex("Lng"));
            String Lat= cursor.getString(cursor.getColumnIndex("Lat"));
            String AddressName= cursor.getString(cursor.getColumnIndex("AddressName"));
            String ExceptionContent= cursor.getString(cursor.getColumnIndex("ExceptionContent"));
            // This local task shadows the field of the same name; the field is set in onUpload.
            // The WTID comes from mWTID, not from the cursor row.
            PatralUploadTask task=new PatralUploadTask(mWTID,AppDate,CommunityId,Image,pwaid,Lng,Lat,AddressName,Isexception,ExceptionContent,ExceptionImage);
            mUploadLists.add(task);
        }
        cursor.close();
        // If the query found no rows, onUpload reports the failure and stops.
        onUpload();
    }
    private void onUpload(){
        if (mUploadLists.isEmpty()){
            closeLoading();
            showToast("本地数据获取失败，请退出当前页面");
            return;
        }
        // Clears the previous row's picture ids and case flags so they do not carry over into this
        // row.
        mCurExceptionPicIndex=0;
        isCondition_3 = false;//情境3
        isCondition_4 = false;//情境4
        isCondition_2Str="";
        mExceptionPic="";
        //取出当前要上传的任务
        task=mUploadLists.get(mCurTaskIndex);
        // There are four cases, chosen by which of Image and ExceptionImage are empty. No images
        // means the record only. Both present means Image, then each exception image, then the
        // record. Image only means Image, then the record. Exception images only means each
        // exception image, then the record.
        if (TextUtils.isEmpty(task.Image) && TextUtils.isEmpty(task.ExceptionImage)) {//情境1:不包含图片
            Log.e("cvxxcv", "-----------情况1：不包含图片-----------");
            mServices.uploadPatrolTask(mTel, mToken, mSid, task.AppDate, task.CommunityId, mPid, "", task.PWAID, task.Lng, task.Lat, task.AddressName, task.IsException, task.ExceptionContent, "", mSname, mTel, handlerSetPatrol);
        } else if (!TextUtils.isEmpty(task.Image) && !TextUtils.isEmpty(task.ExceptionImage)) {//情境2：任务需要图片，异常也有图片
            // isExist is true when the file is missing. The chain then stops with a toast, and the
            // rows after this one are not attempted.
            if (isExist(task.Image)){
                showToast("本地图片已被删除1");
                return;
            }
            Log.e("cvxxcv", "-----------情况2：任务需要图片，异常也有图片-----------");
            mServices.UploadFile(mTel, mToken, task.Image, task.PWAID, HandlerUploadPic, 0);
        } else if (!TextUtils.isEmpty(task.Image) && TextUtils.isEmpty(task.ExceptionImage)) {//情境3：任务需要图片,异常没有图片
            Log.e("cvxxcv", "-----------情况3：任务需要图片,异常没有图片-----------");
            if (isExist(task.Image)){
                showToast("本地图片已被删除2");
                return;
            }
            // Tells HandlerUploadPic to send the record straight after the Image upload instead of
            // going on to exception images.
            isCondition_3 = true;
            mServices.UploadFile(mTel, mToken, task.Image, task.PWAID, HandlerUploadPic, 0);
        } else {//情境4：任务不需要巡更图片，但是异常拍了图片
            Log.e("cvxxcv", "-----------情况4：任务不需要图片，异常有图片-----------");
            isCondition_4 = true;
            // ExceptionImage holds comma-separated local paths. For example, "a.jpg,b.jpg" gives
            // two uploads, at index 0 and then 1.
            mCurExceptionPicArr = task.ExceptionImage.split(",");
            String path=mCurExceptionPicArr[mCurExceptionPicIndex];
            if (isExist(path)){
                showToast("本地图片已被删除3");
                return;
            }
            mServices.UploadFile(mTel, mToken,path, task.PWAID, HandlerUploadExcePic, 0);
        }
    }
    //本地图片不存在时返回true
    private boolean isExist(String path){
        // isExist returns true when the path does not exist.
        File file = new File(path);
        boolean isFail= !file.exists();
        return isFail;
    }
    //任务(巡更点)上传普通巡更图片
    Handler HandlerUploadPic = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // The server reply is comma-separated, and its first field is taken as the
                        // uploaded picture id.
                        String PicID = ((String) msg.obj).split(",")[0];
                        // Only cases 2 and 3 reach this handler, so the flag being false means
                        // case 2.
                        if (isCondition_3) {//情景3:任务需要图片，异常没有图片
                            mServices.uploadPatrolTask(mTel, mToken, mSid, task.AppDate, task.CommunityId, mPid, PicID, task.PWAID, task.Lng, task.Lat, task.AddressName, task.IsException, task.ExceptionContent, "", mSname, mTel, handlerSetPatrol);
                        } else {//情景2:任务需要图片，异常也有图片
                            // Kept until every exception picture is uploaded, then sent as the
                            // record's picture id.
                            isCondition_2Str = PicID;//用于情境2的上传巡更数据使用
                            mCurExceptionPicArr = task.ExceptionImage.split(",");
                            String path=mCurExceptionPicArr[mCurExceptionPicIndex];
                            if (isExist(path)){
                                showToast("本地图片已被删除4");
                                return;
                            }
                            mServices.UploadFile(mTel, mToken, path, task.PWAID, HandlerUploadExcePic, 0);
                        }
                    }
                    break;
                // On failure, mCurTaskIndex and the cached row stay as they are. Tapping upload
                // again rebuilds the list from the rows still in the database.
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    Log.e("cvxxcv", "服务器返回图片ID出现异常");
                    closeLoading();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    //任务(巡更点)上传异常图片
    Handler HandlerUploadExcePic = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Incremented before the length check, so it counts finished uploads. With
                        // 3 paths, the third success makes it 3, which equals the length, so the
                        // record is sent.
                        mCurExceptionPicIndex++;
                        String PicID = ((String) msg.obj).split(",")[0];
                        Log.e("cvxxcv", "服务器返回异常图片ID==" + PicID);
                        // Ids are joined in upload order; for example, ids 11 then 12 give
                        // "11,12".
                        if (TextUtils.isEmpty(mExceptionPic)) {
                            mExceptionPic = PicID;
                        } else {
                            mExceptionPic = mExceptionPic + "," + PicID;
                        }
                        if (mCurExceptionPicIndex == mCurExceptionPicArr.length) {//说明已经上传完了
                            if (isCondition_4) {//情景4：任务"不包含"图片，异常"包含"图片
                                mServices.uploadPatrolTask(mTel, mToken, mSid, task.AppDate, task.CommunityId, mPid, "", task.PWAID, task.Lng, task.Lat, task.AddressName, task.IsException, task.ExceptionContent, mExceptionPic, mSname, mTel, handlerSetPatrol);
                            } else {//情景2:任务和异常都包含图片
                                mServices.uploadPatrolTask(mTel, mToken, mSid, task.AppDate, task.CommunityId, mPid, isCondition_2Str, task.PWAID, task.Lng, task.Lat, task.AddressName, task.IsException, task.ExceptionContent, mExceptionPic, mSname, mTel, handlerSetPatrol);
                            }
                        } else {
                            // The index now points at the next path, because it was already
                            // advanced above.
                            String path=mCurExceptionPicArr[mCurExceptionPicIndex];
                            if (isExist(path)){
                                showToast("本地图片已被删除5");
                                return;
                            }
                            mServices.UploadFile(mTel, mToken, path, task.PWAID, HandlerUploadExcePic, 0);
                        }
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    Log.e("cvxxcv", "服务器返回异常图片ID出现异常");
                    closeLoading();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    Handler handlerSetPatrol = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    //巡更点上传成功后，从本地缓存数据库中删除
                    mCurTaskIndex++;
                    // Deletes by the WTID and PWAID of the row just sent, so a later retry does
                    // not resend points that already succeeded.
                    if (!TextUtils.isEmpty(mWTID)&&task!=null&&!TextUtils.isEmpty(task.PWAID)){
                        mDatabase.delete("PatrolUpdateCacheDatas","WTID=? and PWAID=?",new String[]{mWTID,task.PWAID});
                    }
                    // After the last row, the history is reloaded so each item's cached count is
                    // recomputed and the upload button hides.
                    if (mCurTaskIndex == mUploadLists.size()) {//说明上传完成
                        closeLoading();
                        showToast("上传成功");
                        obtainData();
                    }else if (mCurTaskIndex<mUploadLists.size()){
                        // mCurTaskIndex was already advanced, so subtracting one logs the
                        // zero-based index of the row that just finished.
                        Log.e("cvxxcv", "第" + (mCurTaskIndex-1) + "个任务上传成功");
                        onUpload();
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // Stops the chain. Rows sent so far are already deleted, and the rest stay
                    // cached for a retry.
                    closeLoading();
                    showToast("数据上传失败");
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    Handler Handler_HistoryRecord = new Handler() {
        public void handleMessage(Message msg) {
            // During a pull refresh the refresh header is finished below instead of closing the
            // loading indicator.
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // A first-page result replaces the list rather than appending to it.
                        mHistoryPatrolDatas.clear();
                        mHistoryPatrolDatas.addAll((List<PatrolInfo>) msg.obj);
                        mRefresh.setVisibility(View.VISIBLE);
                        mTvNoTask.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefresh.setVisibility(View.GONE);
                        mTvNoTask.setVisibility(View.VISIBLE);
                    }
                    if (mIsRefresh){
                        mRefresh.finishRefresh(true);
                    }
                    break;
                // Both failure codes fall through to the same branch; the list is left unchanged.
                case AsyncHttpClient.REQUEST_FAILURE:

                case BaseServices.DATA_FAILURE:
                    if (mIsRefresh){
                        mRefresh.finishRefresh(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    /**
     * Receives the pages requested by onLoadMore and appends them after the existing rows.
     */
    Handler Handler_HistoryRecordLoadMore = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    Log.e("historytask", "msg.obj==" + msg.obj);
                    if (msg.obj != null) {
                        mRefresh.finishLoadMore(true);
                        mHistoryPatrolDatas.addAll((List<PatrolInfo>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A null page marks that there is no more data, so the footer stops
                        // offering load-more.
                        mRefresh.setNoMoreData(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    mRefresh.finishLoadMore(false);
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // The WTId of the last loaded record is the paging key; with an empty list an empty
        // string asks for the first page.
        String lastWTId = mHistoryPatrolDatas.isEmpty() ? "" : mHistoryPatrolDatas.get(mHistoryPatrolDatas.size() - 1).getWTId();
        // The next page is appended by Handler_HistoryRecordLoadMore.
        mServices.getPatrolHistoryInfos(mTel, mToken, mSid, lastWTId, Handler_HistoryRecordLoadMore);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // The same request as obtainData but without the network check; the result replaces the
        // list through Handler_HistoryRecord.
        mServices.getPatrolHistoryInfos(mTel, mToken, mSid, "", Handler_HistoryRecord);
    }

}
