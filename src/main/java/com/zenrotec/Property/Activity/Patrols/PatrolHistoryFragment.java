/*
 * Shows the signed-in user's patrol history, builds each row from server data plus pending upload
 * records kept in the local ACache, and uploads those pending records when the user asks. Lists
 * are loaded through Patrol_Services: handlerPatrolHistoryInfo replaces the list with the first
 * page, and handlerPatrolHistoryMore appends later pages. A history response cached under
 * "patrolHistory" is shown first and also serves as the offline fallback. An upload starts in
 * uploadData, and each pending record either has its image uploaded first (handler_UploadFile then
 * submits it) or is submitted directly. handlerSetPatrol then updates the cached point list and
 * counts the pending entry down to zero, using the fields cacheId, saveId, mEdLvId, isSingle and
 * uploading that each uploadData call resets.
 */
package com.zenrotec.Property.Activity.Patrols;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DbManater.SQLitePatrolsInfo;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.Count;
import com.zenrotec.business.Entities.ImgIDAndPatrolSave;
import com.zenrotec.business.Entities.PatrolInfo;
import com.zenrotec.business.Entities.PatrolSave;
import com.zenrotec.business.Entities.PatrolSuccess;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Patrol_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the refresh and load-more listener of the CanRefreshLayout and as the click listener of
 * the offline notice. Every network result arrives on one of the four Handler fields below, which
 * are created without an explicit Looper and so post to the thread that builds the fragment, where
 * the views and upload fields are touched.
 */
public class PatrolHistoryFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener, View.OnClickListener {
    private ListView can_content_view;
    private CanRefreshLayout crl_information;
    private List<PatrolInfo> mDatas;
    private BaseListViewAdapter<PatrolInfo> mAdapter;
    private Patrol_Services service;
    /**
     * Start-end text of the row most recently bound by the adapter; every convert call overwrites
     * it, and goToPatrol only logs it.
     */
    private String time = "";
    private TextView tv_patrol_not;
    private LinearLayout ll_not_net;
    /**
     * Raw pending-upload JSON of the row being bound; every convert call writes it before reading
     * it.
     */
    private String count = "";
    private PatrolSave patrolSave;
    private GSApplication gsApplication;
    /**
     * Records with an image that the current uploadData call sends through UploadFile; cleared at
     * the start of each call.
     */
    private List<PatrolSave> patrolSaves = new ArrayList<>();
    private List<String> mImageIdsss = new ArrayList<>();
    /**
     * Server id of the most recently uploaded image, passed as the image argument of
     * setPatrolRecord; each image response overwrites it.
     */
    private String mUploadImageId;
    /**
     * Ids handled by the current upload: the single id when isSingle is set, otherwise all pending
     * ids joined by commas. Each id is flagged in patrolsId once the upload completes.
     */
    private String mEdLvId;
    /**
     * Local store in which each uploaded record is flagged with key WTId + record id and value 1.
     */
    SQLitePatrolsInfo patrolsId = SQLitePatrolsInfo.getInstance();
    PatrolJobFragment patrolJobFragment;
    private List<com.zenrotec.business.Entities.PatrolPoint> savePoints;
    private ACache mCache;
    private String communityId = "";
    /**
     * Key WTId + CommunityId of the Count entry for one patrol, holding the pending count and its
     * comma-separated record ids.
     */
    private String cacheId = "";//缓存id
    /**
     * True when the pending count is exactly 1; the first successful submit then ends the upload
     * without any count bookkeeping.
     */
    private boolean isSingle = false;
    /**
     * Set when a multi-record upload starts and cleared when its count reaches zero or a single
     * upload succeeds; while it is set, submit failures show the update_again message.
     */
    private boolean uploading;
    private ArrayList<String> pendingIds = new ArrayList<>();
    private View view;
    private String Tag = PatrolHistoryFragment.class.getName();
    private String[] ids;
    private String joinedIds;
    /**
     * WTId of the patrol being uploaded. It is the cache key of its point list and the prefix of
     * the per-point record keys and of the done flags.
     */
    private String saveId = "";
    /**
     * Set only while a failed history response falls back to notNetPatrol, so that fallback shows
     * the cache without firing a new request that could fail again and loop.
     */
    private boolean historyFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        patrolJobFragment = new PatrolJobFragment();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.module_fragment_patrol_history, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        // Needs an attached activity; it runs from onCreateView, before any network call, because
        // service, mCache and gsApplication are used by every later method.
        gsApplication = (GSApplication) getActivity().getApplication();
        service = new Patrol_Services(getActivity());
        mCache = ACache.get(getActivity());
        tv_patrol_not = (TextView) view.findViewById(R.id.tv_patrol_history_not);
        ll_not_net = (LinearLayout) view.findViewById(R.id.ll_not_history_net);
        crl_information = (CanRefreshLayout) view.findViewById(R.id.crl_information);
        can_content_view = (ListView) view.findViewById(R.id.can_content_view);
        mDatas = new ArrayList<>();
        savePoints = new ArrayList<>();
        crl_information.setOnRefreshListener(this);
        crl_information.setOnLoadMoreListener(this);
        ll_not_net.setOnClickListener(this);

        // Binds an adapter to the still-empty list at once, so later notifyDataSetChanged calls
        // have an adapter; the data itself arrives in onResume through getData.
        showProgressDialog();
        setList();
        // The dialog comes from BaseFragment. When it is cancelled, the pending history request
        // held by the service is cancelled too, if there is one.
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (service != null && getActivity() != null && service.Handle_PatrolHistoryInfo != null) {
                        service.Handle_PatrolHistoryInfo.cancel(true);
                    }
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e(Tag, "HISTORY--RESUME");
        // Reloads on every resume, so returning from PatrolPoint shows fresh statuses and pending
        // counts.
        getData();
    }

    //巡更历史
    public void getData() {
        // Shows the cached history first through notNetPatrol, then asks the server for the first
        // page with an empty cursor; the answer goes to handlerPatrolHistoryInfo. When online,
        // notNetPatrol sends that same request on its own as long as historyFailed is false.
        closeProgressDialog();
        if (getActivity() != null) {
            if (isNetworkAvailable(getActivity())) {
                notNetPatrol();
                service.getPatrolHistoryInfos(
                        UserInformation.getUserInfo().Tel,
                        gsApplication.getLabel(),
                        UserInformation.getUserInfo().Id,
                        "",
                        handlerPatrolHistoryInfo
                );
            } else {
                notNetPatrol();
            }
        }
    }

    //显示缓存的巡更历史，有网络时再请求
    public void notNetPatrol() {
        // Cancelling the dialog also runs the cancel listener set in initView, which cancels any
        // history request still held in service.Handle_PatrolHistoryInfo.
        dialog.cancel();
        // The cached value is a JSON object whose "Obj" field holds the PatrolInfo array;
        // malformed JSON is only logged, and the list stays as it was.
        String patrolStr = mCache.getAsString("patrolHistory");
        if (patrolStr != null) {
            try {
                JSONObject json = new JSONObject(patrolStr);
                Gson gson = new Gson();
                Type type = new TypeToken<List<PatrolInfo>>() {
                }.getType();
                mDatas.clear();
                // Gson returns a new list, so mDatas is no longer the list held by the old
                // adapter; setList below builds a new adapter on it.
                mDatas = gson.fromJson(json.getString("Obj"), type);
                crl_information.setVisibility(View.VISIBLE);
                tv_patrol_not.setVisibility(View.GONE);
                ll_not_net.setVisibility(View.GONE);
                setList();
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With nothing cached, only the offline notice shows; tapping it retries through
            // onClick.
            crl_information.setVisibility(View.GONE);
            tv_patrol_not.setVisibility(View.GONE);
            ll_not_net.setVisibility(View.VISIBLE);
        }
        // Skipped while a failed history response is falling back here, so a failure does not
        // immediately trigger another request.
        if (!historyFailed && isNetworkAvailable(getActivity())) {
            service.getPatrolHistoryInfos(
                    UserInformation.getUserInfo().Tel,
                    gsApplication.getLabel(),
                    UserInformation.getUserInfo().Id,
                    "",
                    handlerPatrolHistoryInfo
            );
        }
    }

    //点击无网络提示重新加载
    @Override
    public void onClick(View v) {
        // Only the offline notice is registered with this listener in initView.
        switch (v.getId()) {
            case R.id.ll_not_history_net:
                showProgressDialog();
                // Same first-page request as a normal reload; handlerPatrolHistoryInfo closes the
                // progress dialog on any result.
                service.getPatrolHistoryInfos(
                        UserInformation.getUserInfo().Tel,
                        gsApplication.getLabel(),
                        UserInformation.getUserInfo().Id,
                        "",
                        handlerPatrolHistoryInfo
                );
                break;
        }
    }

    //设置list的样式
    public void setList() {
        if (getActivity() != null) {
            // The adapter wraps mDatas itself, so handlers that change mDatas in place only need
            // notifyDataSetChanged, while replacing the list needs a new adapter.
            mAdapter = new BaseListViewAdapter<PatrolInfo>(getActivity(), R.layout.list_item_patrol_job, mDatas) {
                @Override
                public void convert(BaseViewHolder holder, PatrolInfo patrolInfo) {
                    //读取缓存的待上传记录
                    count = mCache.getAsString(patrolInfo.getWTId() + patrolInfo.getCommunityId());

                    holder.setText(R.id.tv_patrol_go, "查看巡更");
                    if (count != null) {
                        Gson gson = new Gson();
                        Count c = gson.fromJson(count, Count.class);
                        if (c.getCount() != null && !"".equals(c.getCount())) {
                            // An entry whose wId differs from this row's WTId shows 0 pending,
                            // with the upload button hidden.
                            if (c.getwId().equals(patrolInfo.getWTId())) {
                                // Status "3" is the one shown as completed below. Its pending
                                // entry is dropped from the cache and the upload button is hidden.
                                if (patrolInfo.getStatusText().equals("3")) {
                                    holder.getView(R.id.tv_patrol_cache).setVisibility(View.GONE);
                                    mCache.remove(patrolInfo.getWTId() + patrolInfo.getCommunityId());
                                    holder.setText(R.id.tv_tash_upload, "0");
                                } else {
                                    holder.getView(R.id.tv_patrol_cache).setVisibility(View.VISIBLE);
                                    // The button text doubles as the condition checked by its
                                    // click listener, so an upload starts only from rows where
                                    // this text was set.
                                    holder.setText(R.id.tv_patrol_cache, "上传");
                                    holder.setText(R.id.tv_tash_upload, c.getCount());
                                }
                            } else {
                                holder.setText(R.id.tv_tash_upload, "0");
                                holder.getView(R.id.tv_patrol_cache).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.getView(R.id.tv_patrol_cache).setVisibility(View.INVISIBLE);
                        holder.setText(R.id.tv_tash_upload, "0");
                    }
                    holder.setText(R.id.tv_patrol_plan, patrolInfo.getWorkName());
                    holder.setText(R.id.tv_patrol_line, patrolInfo.getRoadlineTitle());
                    String startTime = BaseFragment.subStr(patrolInfo.getStartDate());
                    String endTime = BaseFragment.subStr(patrolInfo.getEndDate());
                    time = startTime + "-" + endTime;
                    holder.setText(R.id.tv_patrol_plan, patrolInfo.getWorkName());
                    holder.setText(R.id.tv_patrol_time, startTime + "-" + endTime);
                    // Maps status codes "0" to "3" to their labels; any other code leaves the
                    // label as the recycled row view had it.
                    switch (patrolInfo.getStatusText()) {
                        case "0":
                            holder.setText(R.id.tv_patrol_status, "未开始");
                            break;
                        case "1":
                            holder.setText(R.id.tv_patrol_status, "进行中");
                            break;
                        case "2":
                            holder.setText(R.id.tv_patrol_status, "已过期");
                            break;
                        case "3":
                            holder.setText(R.id.tv_patrol_status, "已完成");
                            break;
                    }
                    holder.setText(R.id.tv_tash_num, patrolInfo.getPatrolAddress());
                    holder.setText(R.id.tv_tash_incomplete, patrolInfo.getNoPatrolAddress());
                    // The tag carries the WTId; uploadData reads it back as saveId and as the
                    // prefix of the cache keys.
                    holder.getView(R.id.tv_patrol_cache).setTag(patrolInfo.getWTId());
                    holder.getView(R.id.tv_patrol_cache).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.getText(R.id.tv_patrol_cache).equals("上传")) {
                                uploadData(v, patrolInfo);
                            }
                        }
                    });
                    holder.getView(R.id.tv_patrol_go).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToPatrol(patrolInfo);
                        }
                    });
                }
            };
            can_content_view.setAdapter(mAdapter);
            can_content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap anywhere on a row behaves like its view button.
                    goToPatrol(mDatas.get(position));
                }
            });
        }
    }

    //点击list开始巡更
    private void goToPatrol(PatrolInfo patrolInfo) {

        // Offline, only a patrol whose point list is cached under its WTId can open. That JSON
        // reaches PatrolPoint through the static Patrol_Services.patrolStr.
        if (!isNetworkAvailable(getActivity())) {
            String patrolStr = mCache.getAsString(patrolInfo.getWTId());
            if (patrolStr != null) {
                Intent intent = new Intent(getActivity(), PatrolPoint.class);
                // PatrolPoint receives the community id, the patrol id and "start,end" through
                // static fields of Patrol_Services, so they are set just before the activity
                // starts.
                Patrol_Services.CommunityId = patrolInfo.getCommunityId();
                Patrol_Services.wId = patrolInfo.getWTId();
                Patrol_Services.time = patrolInfo.getStartDate() + "," + patrolInfo.getEndDate();
                Patrol_Services.patrolStr = patrolStr;
                Patrol_Services.cache = "";
                // Status "2" (expired) and "3" (completed) open read-only with OnlyCheck "true";
                // any other status opens for patrolling.
                switch (patrolInfo.getStatusText()) {
                    default:
                        intent.putExtra("OnlyCheck", "false");
                        break;
                    case "2":
                        intent.putExtra("OnlyCheck", "true");
                        break;
                    case "3":
                        intent.putExtra("OnlyCheck", "true");
                        break;
                }
                startActivity(intent);
            } else {
                showToast(getString(R.string.network_error));
            }
        } else {
            Log.d("LD.NET_DEBUG_INFO", time);
            // Same static hand-off as the offline branch, except that no cached point list is set
            // here.
            Intent intent = new Intent(getActivity(), PatrolPoint.class);
            Patrol_Services.CommunityId = patrolInfo.getCommunityId();
            Patrol_Services.wId = patrolInfo.getWTId();
            Patrol_Services.time = patrolInfo.getStartDate() + "," + patrolInfo.getEndDate();
            Patrol_Services.cache = "";
            switch (patrolInfo.getStatusText()) {
                default:
                    intent.putExtra("OnlyCheck", "false");
                    break;
                case "2":
                    intent.putExtra("OnlyCheck", "true");
                    break;
                case "3":
                    intent.putExtra("OnlyCheck", "true");
                    break;
            }
            Log.d("LD.NET_DEBUG_INFO", Patrol_Services.cache + "," + Patrol_Services.CommunityId + "," + Patrol_Services.patrolStr + "," + Patrol_Services.time + "," + Patrol_Services.wId);
            startActivity(intent);
        }
    }

    //点击数据上传
    private void uploadData(View v, PatrolInfo patrolInfo) {
        // The tag is this row's WTId, set in convert, so the check below holds for the tapped row
        // and sets communityId and cacheId from it.
        saveId = v.getTag().toString();
        if (v.getTag().equals(patrolInfo.getWTId())) {
            communityId = patrolInfo.getCommunityId();
            cacheId = v.getTag() + patrolInfo.getCommunityId();
        }
        // The entry holds, for example, {"count":"2","wId":"W","Id":"7,9"}, which means two
        // records are cached under the keys W7 and W9.
        String cacheValue = mCache.getAsString(cacheId);
        // Clears the per-upload state so ids and records from an earlier upload are not carried
        // into this one.
        ids = null;
        joinedIds = "";
        mEdLvId = "";
        pendingIds.clear();
        patrolSaves.clear();
        mImageIdsss.clear();
        if (isNetworkAvailable(getActivity())) {
            if (cacheValue != null) {
                Gson gson = new Gson();
                Count c = gson.fromJson(cacheValue, Count.class);
                // count must hold a decimal integer; a value below 1 starts no upload.
                if (Integer.parseInt(c.getCount()) > 1) {
                    isSingle = false;
                    // Each id names one record cached under WTId + id. All of them are sent
                    // without waiting for earlier answers, and handlerSetPatrol counts the
                    // successes down.
                    ids = c.getId().split(",");
                    uploading = true;
                    showProgressDialog("正在上传数据...");
                    //拼接所有ID并逐个上传
                    for (String id : ids) {
                        // Builds the same comma-joined list again, for example "7" then "7,9", and
                        // it becomes mEdLvId after the loop.
                        if (TextUtils.isEmpty(joinedIds)) {
                            joinedIds = id;
                        } else {
                            joinedIds = joinedIds + "," + id;
                        }
                        String patrolInfoId = mCache.getAsString(patrolInfo.getWTId() + id);
                        try {
                            // A missing or malformed record throws into the catch below, which
                            // logs it and moves on to the next id.
                            patrolSave = (PatrolSave) new JSONDeserialize(PatrolSave.class, patrolInfoId).toObject();
                            Log.e(Tag, patrolSave.PWAID + "........");
                            //有图片就先上传图片，没有就直接上传数据
                            if (patrolSave.Image != null && !"".equals(patrolSave.Image)) {
                                patrolSaves.add(patrolSave);
                                if (isNetworkAvailable(getActivity())) {
                                    service.UploadFile(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), (patrolSave.Image), patrolSave, handler_UploadFile);
                                } else {
                                    Toast.makeText(getActivity(), "图片上传失败,请检查您的网络", Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                }
                            } else {
                                //开始提交数据给后台
                                service.setPatrolRecord(
                                        UserInformation.getUserInfo().Tel,
                                        gsApplication.getLabel(),
                                        UserInformation.getUserInfo().Id,
                                        patrolSave.AppDate,
                                        communityId,
                                        UserInformation.getUserInfo().Pid,
                                        patrolSave.Image,
                                        patrolSave.PWAID,
                                        patrolSave.Lng,
                                        patrolSave.Lat,
                                        handlerSetPatrol
                                );
                                // Pauses the calling UI thread for 100 ms before the next id is
                                // processed.
                                Thread.sleep(100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Set only after the loop, so the full id list is known when the count later
                    // reaches zero and every id is flagged done.
                    mEdLvId = joinedIds;
                } else if (Integer.parseInt(c.getCount()) == 1) {
                    // With one pending record, Count.Id is that single id with no commas.
                    isSingle = true;
                    String id = c.getId();
                    mEdLvId = id;
                    showProgressDialog("正在上传数据...");
                    String patrolInfoIdArr = mCache.getAsString(patrolInfo.getWTId() + id);
                    if (!TextUtils.isEmpty(patrolInfoIdArr)) {
                        try {
                            patrolSave = (PatrolSave) new JSONDeserialize(PatrolSave.class, patrolInfoIdArr).toObject();
                            //有图片就先上传图片，没有就直接上传数据
                            if (!TextUtils.isEmpty(patrolSave.Image)) {
                                patrolSaves.add(patrolSave);
                                if (isNetworkAvailable(getActivity())) {
                                    Log.e(Tag, "一个缓存---上传图片");
                                    service.UploadFile(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), (patrolSave.Image), patrolSave, handler_UploadFile);
                                } else {
                                    Toast.makeText(getActivity(), "图片上传失败,请检查您的网络", Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                }
                            } else {
                                //开始提交数据给后台
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        service.setPatrolRecord(
                                                UserInformation.getUserInfo().Tel,
                                                gsApplication.getLabel(),
                                                UserInformation.getUserInfo().Id,
                                                patrolSave.AppDate,
                                                communityId,
                                                UserInformation.getUserInfo().Pid,
                                                "",
                                                patrolSave.PWAID,
                                                patrolSave.Lng,
                                                patrolSave.Lat,
                                                handlerSetPatrol
                                        );
                                    }
                                }, 100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        closeProgressDialog();
                        showToast("数据异常，请重试");
                    }
                }
            } else {
                // No pending entry for this patrol, so there is nothing to send.
                closeProgressDialog();
            }
        } else {
            closeProgressDialog();
            showToast(getString(R.string.network_error));
        }
    }

    //上传文件
    Handler handler_UploadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    // 请求失败
                    closeProgressDialog();
                    showToast(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        ImgIDAndPatrolSave imgIDAndPatrolSave = (ImgIDAndPatrolSave) msg.obj;//获取返回结果
                        PatrolSave currentPatrolSave = imgIDAndPatrolSave.getPatrolSave();
                        mUploadImageId = imgIDAndPatrolSave.getServiceImageId();
                        if (currentPatrolSave != null) {
                            Log.e(Tag, "mUploadImageId---" + mUploadImageId);
                            Log.e(Tag, currentPatrolSave.Image + "-" + currentPatrolSave.PWAID
                                    + "--" + currentPatrolSave.Lng + "--" + currentPatrolSave.Lat
                                    + "--" + currentPatrolSave.AppDate);
                            try {
                                //开始提交数据给后台
                                Thread.sleep(500);
                                // communityId is the field set in uploadData for the tapped row,
                                // not a value read from the record.
                                service.setPatrolRecord(
                                        UserInformation.getUserInfo().Tel,
                                        gsApplication.getLabel(),
                                        UserInformation.getUserInfo().Id,
                                        currentPatrolSave.AppDate,
                                        communityId,
                                        UserInformation.getUserInfo().Pid,
                                        mUploadImageId,
                                        currentPatrolSave.PWAID,
                                        currentPatrolSave.Lng,
                                        currentPatrolSave.Lat,
                                        handlerSetPatrol
                                );
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeProgressDialog();
                    showToast("图片上传失败,请检查您的网络");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    //提交数据
    Handler handlerSetPatrol = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeProgressDialog();
                    // During a multi-record upload the update_again message is shown; otherwise
                    // the generic network error is shown.
                    if(uploading){
                        showToast(getString(R.string.update_again));
                    } else {
                        showToast(getString(R.string.network_error));
                    }
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        Log.e(Tag, "数据提交成功" + msg.obj);
                        try {
                            JSONObject savePoint = null;
                            // The body's "Obj" field is read as PatrolSuccess, whose Id matches
                            // one of the pending point ids.
                            JSONObject json = new JSONObject(msg.obj.toString());
                            Gson gson = new Gson();
                            PatrolSuccess patrolSuccess = gson.fromJson(json.getString("Obj"), PatrolSuccess.class);
                            Log.e(Tag, "patrolSuccess=" + patrolSuccess.getId() + "-----saveID" + saveId + "-----servicecache" + Patrol_Services.cache);
                            // The point list for this patrol is cached under the WTId as JSON with
                            // Obj, Message and Status fields, the same value goToPatrol hands to
                            // PatrolPoint offline.
                            String patrolSaveBywtid = mCache.getAsString(saveId);
                            if (patrolSaveBywtid != null) {
                                savePoint = new JSONObject(patrolSaveBywtid);
                                Type type = new TypeToken<List<com.zenrotec.business.Entities.PatrolPoint>>() {
                                }.getType();
                                savePoints.clear();
                                savePoints = gson.fromJson(savePoint.getString("Obj"), type);
                            }
                            if (savePoints.size() > 0 && savePoints != null) {
                                // The matching point takes the returned status, and its per-point
                                // record cached under saveId + Id is removed.
                                for (int i = 0; i < savePoints.size(); i++) {
                                    Log.e(Tag, savePoints.get(i).Id + "-----" + savePoints.get(i));
                                    if ((patrolSuccess.getId()).equals(savePoints.get(i).Id)) {

                                        savePoints.get(i).Status = patrolSuccess.getStatus();
                                        mCache.remove(saveId + savePoints.get(i).Id);
                                        Log.e(Tag, savePoints.get(i).AddressName + "-------已提交---------已清除缓存---------");
                                    }
                                }
                                // Rewrites the entry in the same shape: the Obj array, plus
                                // Message and Status copied from the old entry when one was read.
                                String jsonString = JSON.toJSONString(savePoints);
                                JSONArray jsonArray = JSONArray.parseArray(jsonString);
                                JSONObject testObject = new JSONObject();
                                testObject.put("Obj", jsonArray);
                                if (savePoint != null) {
                                    testObject.put("Message", savePoint.getString("Message"));
                                    testObject.put("Status", savePoint.getString("Status"));
                                }
                                mCache.put(saveId, testObject);
                            }
                            // A single upload ends on its first success; the break leaves the
                            // switch, so the count bookkeeping below is skipped.
                            if (isSingle) {
                                patrolsId.setPatrolId(saveId + mEdLvId, 1);
                                mCache.remove(cacheId);
                                getData();
                                closeProgressDialog();
                                uploading = false;
                                showToast("提交成功");
                                break;
                            }
                            String pointsInfoIdcache = "";
                            String idcache = "";
                            // Rereads the Count entry of the patrol; each success in a
                            // multi-record upload removes one id from it.
                            String pointsInfoCount = mCache.getAsString(cacheId);
                            {
                                Gson gson1 = new Gson();
                                Count c = gson1.fromJson(pointsInfoCount, Count.class);
                                Log.e(Tag, c.getId() + "删除前/*-/*-/*-/*-/*-/");
                                c.getId().replace(patrolSuccess.getId(), "");
                                Log.e(Tag, c.getId() + "删除后/*-/*-/*-/*-/*-/");
                                // The success id is dropped from the comma-separated list, and
                                // the remaining ids are joined again with commas, with no empty
                                // entries.
                                idcache = c.getId();
                                // Worked example: Id "7,9,12" with success id "9" splits into 7, 9
                                // and 12; 9 is skipped, which gives "7,12".
                                String[] split2 = idcache.split(",");
                                for (String s1 : split2) {
                                    if (!s1.equals("") && !s1.equals(patrolSuccess.getId())) {
                                        if (TextUtils.isEmpty(pointsInfoIdcache)) {
                                            pointsInfoIdcache = s1;
                                        } else {
                                            pointsInfoIdcache += "," + s1;
                                        }
                                    }
                                }
                                c.setId(pointsInfoIdcache);
                                // One success lowers the count by one, for example "3" to "2". It
                                // is stored back under the keys count, wId and Id, which is the
                                // form convert reads with Count.
                                c.setCount(Integer.parseInt(c.getCount()) - 1 + "");
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("count", c.getCount());
                                    jsonObject.put("wId", c.getwId());
                                    jsonObject.put("Id", c.getId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mCache.put(cacheId, jsonObject);
                                String str1 = mCache.getAsString(cacheId);
                                Log.e(Tag, "str1=" + str1);
                                // Once all records are sent, every id in mEdLvId is flagged done,
                                // the pending entry is removed and the upload state is cleared.
                                if (Integer.parseInt(c.getCount()) == 0) {
                                    for (String doneId : mEdLvId.split(",")) {
                                        patrolsId.setPatrolId(saveId + doneId, 1);
                                    }
                                    mCache.remove(cacheId);
                                    closeProgressDialog();
                                    uploading = false;
                                    showToast("提交成功");
                                }
                            }
                            // Reloads the list so each row's pending counter reflects the new
                            // count.
                            getData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    break;
                case BaseServices.DATA_FAILURE:
                    closeProgressDialog();
                    if(uploading){
                        showToast(getString(R.string.update_again));
                    } else {
                        // The server's message text is shown when there is one.
                        showToast(msg.obj == null ? "提交失败,请检查您的网络" : msg.obj.toString());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //刷新
    @Override
    public void onRefresh() {
        // Requests the first page with an empty cursor; offline, it completes the refresh so the
        // indicator stops.
        if (isNetworkAvailable(getActivity())) {
            service.getPatrolHistoryInfos(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, "", handlerPatrolHistoryInfo);
        } else {
            showToast("网络异常，请检查网络链接");
            crl_information.refreshComplete();
        }
    }

    //加载更多
    @Override
    public void onLoadMore() {
        if (isNetworkAvailable(getActivity())) {
            if (mDatas != null && mDatas.size() > 0) {
                // The WTId of the last row is the cursor for the next page, and the result is
                // appended by handlerPatrolHistoryMore. With an empty list no request is sent.
                service.getPatrolHistoryInfos(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, mDatas.get(mDatas.size() - 1).getWTId(), handlerPatrolHistoryMore);
            }
        } else {
            showToast("网络异常，请检查网络链接");
            crl_information.loadMoreComplete();
        }
    }

    //巡更历史
    Handler handlerPatrolHistoryInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops the refresh indicator first, whatever the result.
            crl_information.refreshComplete();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    // With historyFailed set, notNetPatrol shows the cached list without sending a
                    // new request; the flag is reset straight away.
                    historyFailed = true;
                    notNetPatrol();
                    historyFailed = false;
                    closeProgressDialog();
                    if (getActivity() != null) {
                        // The offline notice shows only when neither the server nor the cache gave
                        // any rows.
                        if (mDatas != null && mDatas.size() == 0) {
                            showToast(msg.obj == null ? getString(R.string.network_error) : msg.obj.toString());
                            crl_information.setVisibility(View.GONE);
                            tv_patrol_not.setVisibility(View.GONE);
                            ll_not_net.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case BaseServices.DATA_SUCCESS:
                    closeProgressDialog();
                    if (msg.obj != null) {
                        crl_information.setVisibility(View.VISIBLE);
                        tv_patrol_not.setVisibility(View.GONE);
                        ll_not_net.setVisibility(View.GONE);
                        mDatas.clear();
                        // msg.obj is a collection of PatrolInfo. Adding it into the same list
                        // keeps the adapter bound to mDatas.
                        mDatas.addAll((Collection<? extends PatrolInfo>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // No result object means no history, so the no-data text is shown instead.
                        crl_information.setVisibility(View.GONE);
                        tv_patrol_not.setVisibility(View.VISIBLE);
                        ll_not_net.setVisibility(View.GONE);
                    }
                    break;

                case BaseServices.DATA_FAILURE:
                    historyFailed = true;
                    notNetPatrol();
                    historyFailed = false;

                    closeProgressDialog();
                    if (mDatas != null && mDatas.size() == 0) {
                        showToast(msg.obj == null ? "获取失败，请稍后再试" : msg.obj.toString());
                        crl_information.setVisibility(View.GONE);
                        tv_patrol_not.setVisibility(View.GONE);
                        ll_not_net.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    //巡更loadmore
    Handler handlerPatrolHistoryMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeProgressDialog();
                    Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    if (mDatas.size() == 0 || mDatas == null) {
                        crl_information.setVisibility(View.GONE);
                        tv_patrol_not.setVisibility(View.GONE);
                        ll_not_net.setVisibility(View.VISIBLE);
                    }
                    crl_information.refreshComplete();
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        if (mDatas.size() == 0 || mDatas == null) {
                            crl_information.setVisibility(View.GONE);
                            tv_patrol_not.setVisibility(View.VISIBLE);
                            ll_not_net.setVisibility(View.GONE);
                        } else {
                            // A page is appended only when rows already exist; with an empty list
                            // the no-data text is shown instead.
                            mDatas.addAll((Collection<? extends PatrolInfo>) msg.obj);
                            mAdapter.notifyDataSetChanged();
                        }
                        crl_information.loadMoreComplete();
                    }
                    crl_information.refreshComplete();
                    break;

                case BaseServices.DATA_FAILURE:

                    closeProgressDialog();
                    Toast.makeText(getActivity(), "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
                    if (mDatas.size() == 0 || mDatas == null) {
                        crl_information.setVisibility(View.GONE);
                        tv_patrol_not.setVisibility(View.GONE);
                        ll_not_net.setVisibility(View.VISIBLE);
                    }
                    crl_information.refreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Drops results already queued on the four handlers so that nothing updates the views
        // after stop. onResume reloads anyway, and responses that arrive after this point are
        // still delivered.
        handler_UploadFile.removeCallbacksAndMessages(null);
        handlerPatrolHistoryInfo.removeCallbacksAndMessages(null);
        handlerSetPatrol.removeCallbacksAndMessages(null);
        handlerPatrolHistoryMore.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (service != null) {
            // Drops the service reference and clears the rows, then removes queued handler
            // messages as onStop does.
            service = null;
            System.gc();
        }
        if (mDatas != null) {
            mDatas.clear();
        }
        handler_UploadFile.removeCallbacksAndMessages(null);
        handlerPatrolHistoryInfo.removeCallbacksAndMessages(null);
        handlerSetPatrol.removeCallbacksAndMessages(null);
        handlerPatrolHistoryMore.removeCallbacksAndMessages(null);

    }

}
