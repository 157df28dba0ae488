/*
 * Shows the user's patrol tasks in a pull-to-refresh list, loaded from the server through
 * Patrol_Services and, when offline or after a failed request, from a JSON copy cached in ACache
 * under "patrolInfos". Each row's cache button does one of two things: it downloads the task's
 * patrol points for offline use, or, when the cache holds a Count of unsent points, it uploads
 * them. For uploads, photos go first through UploadFile, whose handler then calls setPatrolRecord,
 * and handlerSetPatrol marks each confirmed point in the cache and reloads the list. All server
 * replies arrive as Messages on Handler fields, so uploadCache sets saveId, pointsInfoCacheKey,
 * communityId, isSingle, mEdLvId and uploading before any reply can tell the handlers which task
 * they serve. Tapping a row or its go button copies the task's ids into static Patrol_Services
 * fields and opens the PatrolPoint screen.
 */
package com.zenrotec.Property.Activity.Patrols;

import android.app.ProgressDialog;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc：巡更任务
 */
public class PatrolJobFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener ,View.OnClickListener{
    /**
     * Root view inflated in onCreateView and handed to initView for all findViewById lookups.
     */
    private View view;
    private TextView tv_patrol_not;  //当前无巡更
    private LinearLayout ll_not_net;
    private CanRefreshLayout crl_information;
    private ListView can_content_view;

    private ProgressDialog progressDialog;
    /**
     * Rebuilt by every setList call over the same mDatas list, so notifyDataSetChanged on the
     * current adapter shows later changes made to mDatas.
     */
    private BaseListViewAdapter<PatrolInfo> mAdapter;
    /**
     * Backing list shared by every adapter instance; handlerPatrolInfo and notNetPatrol always
     * clear it before adding, so a reload never duplicates rows.
     */
    private List<PatrolInfo> mDatas;
    /**
     * Points of the task being uploaded; handlerSetPatrol replaces it with the list cached under
     * saveId and writes it back with updated Status values.
     */
    private List<com.zenrotec.business.Entities.PatrolPoint> savePoints;
    private Patrol_Services services;
    /**
     * Set true by uploadCache once cached data exists and back to false when the last point is
     * confirmed; handlerSetPatrol uses it to pick the failure message.
     */
    private boolean uploading;//是否是点击上传按钮
    /**
     * True only around the notNetPatrol calls in handlerPatrolInfo's failure branches, so
     * notNetPatrol shows the cache without sending the request that just failed again.
     */
    private boolean patrolFailed = false;
    private ACache mCache;
    private String Tag="PatrolJobFragment";

    private GSApplication gsApplication;

    /**
     * Overwritten by each row binding with that row's date range, so it holds the last bound row's
     * range; goToPatrol only logs it.
     */
    private String time = "";
    /**
     * Raw Count JSON of the row currently being bound; shared across rows and overwritten on each
     * convert call.
     */
    private String count = "";
    /**
     * Records with photos queued during one uploadCache run; cleared at the start of each run.
     */
    private List<PatrolSave> patrolSaves = new ArrayList<PatrolSave>();
    /**
     * Server-side image id from the latest UploadFile reply, sent as the image argument of
     * setPatrolRecord.
     */
    private String mUploadImageId;
    private List<String> mImageIdsss = new ArrayList<>();
    private PatrolSave patrolSave;
    /**
     * Point id, or comma-joined point ids, of the upload in progress; appended to the task id to
     * form the key passed to patrolsId.setPatrolId once submission completes.
     */
    private String mEdLvId;
    /**
     * Point ids split from the cached Count during a multi-point upload.
     */
    private String[] pointIdCacheArr;
    /**
     * Rebuilt from pointIdCacheArr as a comma-joined string while the upload loop runs, then
     * copied into mEdLvId.
     */
    private String pointIdCacheItem;
    /**
     * Shared SQLite helper; setPatrolId(key, 1) is called here once a task's cached points have
     * all been submitted.
     */
    SQLitePatrolsInfo patrolsId = SQLitePatrolsInfo.getInstance();
    /**
     * Community of the task being uploaded, sent with every setPatrolRecord call of that upload.
     */
    private String communityId = "";
    /**
     * Key of the Count entry for unsent points, formed as task id plus community id, e.g. "W1" and
     * "C9" give "W1C9".
     */
    private String pointsInfoCacheKey = "";
    /**
     * True when the cached Count was 1; handlerSetPatrol then finishes after one reply instead of
     * decrementing the Count.
     */
    private boolean isSingle = false;
    private ArrayList<String> idsaaa = new ArrayList<>();
    /**
     * Task id read from the clicked cache button's tag; key of that task's cached point list and
     * prefix of each point's record key.
     */
    private String saveId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.module_fragment_patrol_job, container,
                false);
        // initView must run before returning because it builds the adapter that onResume later
        // notifies.
        initView(view);
        return view;
    }


    /**初始化*/
    public void initView(View view){
        // The application object supplies getLabel(), which is passed to every service request.
        this.gsApplication = (GSApplication) this.getActivity().getApplication();
        services = new Patrol_Services(getActivity());
        mCache = ACache.get(getActivity());
        tv_patrol_not=(TextView) view.findViewById(R.id.tv_patrol_not);
        ll_not_net=(LinearLayout)view.findViewById(R.id.ll_not_net);
        //网络未连接或者无数据时加载不到数据显示错误界面
        crl_information=(CanRefreshLayout) view.findViewById(R.id.crl_information);
        can_content_view=(ListView)view.findViewById(R.id.can_content_view);
        //列表数据
        mDatas=new ArrayList<PatrolInfo>();
        savePoints=new ArrayList<com.zenrotec.business.Entities.PatrolPoint>();
        //设置监听器
        crl_information.setOnRefreshListener(this);
        ll_not_net.setOnClickListener(this);
        // The list is set up empty right away so the ListView has an adapter before any data
        // arrives.
        showProgressDialog();
        setList();
        //dialog  取消监听
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(services!=null&&getActivity()!=null&&services.Handle_PatrolInfo!=null) {
                    services.Handle_PatrolInfo.cancel(true);
                }
            }
        });
    }

    /**
     * Called from onResume and after each successful submit: it first shows cached tasks via
     * notNetPatrol, and when online it requests the fresh list, whose reply goes to
     * handlerPatrolInfo.
     */
    public void getData() {
        closeProgressDialog();
        //网络判断
        if (isNetworkAvailable(getActivity())) {
            notNetPatrol();
            services.getPatrolInfos(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),
                    UserInformation.getUserInfo().Id,handlerPatrolInfo);
        } else {
            notNetPatrol();
        }

    }
    //没有网络的巡更
    public void notNetPatrol() {
        // The loading dialog is dismissed before the cache is read; notNetPatrol may show a new
        // progress dialog further down.
        dialog.cancel();
        // This cache entry is a JSON object whose "Obj" field holds the task list array, parsed
        // here with Gson into PatrolInfo objects.
        String patrolStr = mCache.getAsString("patrolInfos");
        if (patrolStr != null) {
            try {
                // The data view is shown before parsing; a parse error is only printed, leaving
                // whatever rows mDatas already held.
                showViewData();
                JSONObject json = new JSONObject(patrolStr);
                Gson gson = new Gson();
                Type type = new TypeToken<List<PatrolInfo>>() {
                }.getType();
                mDatas.clear();
                mDatas.addAll((List<PatrolInfo>) gson.fromJson(
                        json.getString("Obj"), type));
                setList();
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The network-error panel appears only when nothing is cached and the device is also
            // offline.
            if (!isNetworkAvailable(getActivity())) {
                showViewNetError(true);//网络连接问题的错误界面显示
            }
        }
        // Skipped while patrolFailed is set, so a failure reply that falls back to this method
        // does not start the same request again.
        if (!patrolFailed && isNetworkAvailable(getActivity())) {
            // The spinner is shown only when the cache gave no rows to display meanwhile.
            if (null != mDatas && mDatas.size() == 0) {
                showProgressDialog();//当前需要联网获取最新最全的巡更,即是在加载中界面
            }
            services.getPatrolInfos(
                    UserInformation.getUserInfo().Tel,
                    gsApplication.getLabel(),
                    UserInformation.getUserInfo().Id,
                     handlerPatrolInfo);
        }
    }
    /**
     * The error panel, the empty-tasks text and the refresh list are shown one at a time; passing
     * false hides only the error panel.
     */
    private void showViewNetError(boolean ifshow){ //显示错误界面
        if(ifshow){
            ll_not_net.setVisibility(View.VISIBLE);
            tv_patrol_not.setVisibility(View.GONE);
            crl_information.setVisibility(View.GONE);
        }else {
            ll_not_net.setVisibility(View.GONE);
        }
    }
    /**
     * Passing false hides only the empty-tasks text and leaves the other two views as they were.
     */
    private void showViewNullPatral(boolean ifshow){ //显示无巡更界面
        if(ifshow){
            tv_patrol_not.setVisibility(View.VISIBLE);
            ll_not_net.setVisibility(View.GONE);
            crl_information.setVisibility(View.GONE);
        }else {
            tv_patrol_not.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the list and hides both the error panel and the empty-tasks text.
     */
    private  void showViewData(){
        ll_not_net.setVisibility(View.GONE);
        tv_patrol_not.setVisibility(View.GONE);
        crl_information.setVisibility(View.VISIBLE);
    }


    /**
     * Receives the reply to getPatrolPoint started by a row's cache button and always cancels the
     * progress dialog that click created.
     */
    Handler handlerPatrolPoint=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.cancel();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Re-binding the rows makes convert read the cache again, so a row whose
                    // points are now stored under its task id shows the "已缓存" label.
                    showToast(getString(R.string.saved_to_local_ok));
                    mAdapter.notifyDataSetChanged();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showToast(getString(R.string.request_fail));
                    break;
                case BaseServices.DATA_FAILURE:
                    // A data failure carries its message text in msg.obj, which must be non-null
                    // here.
                    showToast(msg.obj.toString());
                    break;
            }
        }
    };


    /**
     * 上传图片
     */
    Handler handler_UploadFile = new Handler() {

        // A successful upload carries an ImgIDAndPatrolSave that pairs the server image id with
        // the record it belongs to; the record is then submitted with that id and its reply goes
        // to handlerSetPatrol.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        ImgIDAndPatrolSave imgIDAndPatrolSave = (ImgIDAndPatrolSave) msg.obj;
                        PatrolSave pS = imgIDAndPatrolSave.getPatrolSave();
                        mUploadImageId = imgIDAndPatrolSave.getServiceImageId();
                        if (pS != null && !TextUtils.isEmpty(mUploadImageId)) {
                            try {
                                services.setPatrolRecord(
                                        UserInformation.getUserInfo().Tel,
                                        gsApplication.getLabel(),
                                        UserInformation.getUserInfo().Id,
                                        pS.AppDate, communityId,
                                        UserInformation.getUserInfo().Pid,
                                        mUploadImageId ,
                                        pS.PWAID, pS.Lng, pS.Lat,
                                        handlerSetPatrol);
                                // Blocks this handler's thread for 500 ms after queuing the
                                // submit, so the next queued upload reply is handled no sooner
                                // than that.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // Upload failures close the upload dialog and end the flow for that record; the
                // record stays in the cache.
                case BaseServices.DATA_FAILURE:
                    progressDialog.cancel();
                    showToast(getString(R.string.upload_image_fail));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    progressDialog.cancel();
                    showToast(getString(R.string.network_error));
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 提交巡更
     */
    Handler handlerSetPatrol = new Handler() {

        // Receives each setPatrolRecord reply, from either a direct submit or one made after a
        // photo upload.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    progressDialog.cancel();
                     // During a button-started upload a network failure asks the user to upload
                     // again; otherwise a plain network error is shown.
                     if (uploading) {
                        showToast(getString(R.string.update_again));
                    } else {
                        showToast(getString(R.string.network_error));
                    }
                    break;
                 case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        try {

                            // The reply's "Obj" field is parsed into PatrolSuccess, which gives
                            // the id of the confirmed point and its new status.
                            JSONObject json = new JSONObject(msg.obj.toString());
                            Gson gsons = new Gson();
                            PatrolSuccess psuccess = gsons.fromJson(json.getString("Obj"), PatrolSuccess.class);

                            // The task's downloaded point list is cached under saveId in the same
                            // "Obj"/"Message"/"Status" shape as the server reply.
                            String isSave = mCache.getAsString(saveId);
                            JSONObject jsonSavePoints = null;
                            if (isSave != null) {
                                jsonSavePoints = new JSONObject(isSave);
                                Type type = new TypeToken<List<com.zenrotec.business.Entities.PatrolPoint>>() {
                                }.getType();
                                savePoints.clear();
                                // The cached list replaces the field's list object entirely rather
                                // than filling it.
                                savePoints = gsons.fromJson(jsonSavePoints.getString("Obj"), type);
                            }

                            // Each point whose Id matches the confirmed one takes the server's
                            // status, and its pending record is removed; e.g. saveId "W1" and id
                            // "P2" remove "W1P2", the key uploadCache read that record from.
                            if (savePoints.size() > 0 && savePoints != null) {//将未上传的巡更点缓存成已上传
                                for (int i = 0; i < savePoints.size(); i++) {
                                    if (psuccess.getId().equals(savePoints.get(i).Id)) {
                                        savePoints.get(i).Status = psuccess.getStatus();
                                        mCache.remove(saveId + savePoints.get(i).Id);
                                    }
                                }
                                // The updated list is turned into a JSON array and written back
                                // under saveId in the same three-field shape it was read from.
                                String mList = JSON.toJSONString(savePoints);
                                JSONArray array = JSONArray.parseArray(mList);
                                JSONObject jsons = new JSONObject();
                                jsons.put("Obj", array);
                                // When no cached list existed, Message and Status are stored as
                                // null.
                                jsons.put("Message", jsonSavePoints != null ? jsonSavePoints.getString("Message") : null);
                                jsons.put("Status", jsonSavePoints != null ? jsonSavePoints.getString("Status") : null);
                                mCache.put(saveId, jsons);
                            }

                            //修改缓存成提交成功
                            if (isSingle) {
                                patrolsId.setPatrolId(saveId + mEdLvId, 1);
                                mCache.remove(pointsInfoCacheKey);
                                getData();
                                progressDialog.cancel();
                                uploading = false;
                                showToast(getString(R.string.submit_success));
                            } else {
                                // 提交成功后删除缓存过的指定巡更点
                                deleteCacheCountByPointId(psuccess.getId(), pointsInfoCacheKey);
                                getData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                 case BaseServices.DATA_FAILURE:
                    progressDialog.cancel();
                    if (uploading) {
                        showToast(getString(R.string.update_again));
                    } else {
                        showToast(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler handlerPatrolInfo = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every reply ends the pull-to-refresh animation and closes both loading dialogs,
            // whatever its outcome.
            crl_information.refreshComplete();
            dialog.cancel();
            closeProgressDialog();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if(!uploading) {
                        closeProgressDialog();//关闭加载中
                    }
                    if (msg.obj != null) {
                        showViewData();//显示正常数据请求情况
                        mDatas.clear();
                        // On success the service has already parsed the reply into a list of
                        // PatrolInfo, so it is used as is.
                        mDatas.addAll((List<PatrolInfo>) msg.obj);
                        setList();
                    } else {
                        // A success with no list shows the "no patrol" text instead of the list.
                        showViewNullPatral(true);//数据原因的错误界面
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE: //网络原因请求失败
                    // On failure the cached list is shown if there is one; the error panel and
                    // toast appear only when no rows were left to display.
                    patrolFailed = true;
                    notNetPatrol();
                    patrolFailed = false;
                    if(null!=mDatas&&mDatas.size()==0) {
                        showViewNetError(true);
                        showToast(getString(R.string.network_error));
                    }
                    break;
                case BaseServices.DATA_FAILURE: //请求失败
                    patrolFailed = true;
                    notNetPatrol();
                    patrolFailed = false;
                    if(null!=mDatas&&mDatas.size()==0) {
                        showViewNetError(true);
                        showToast(msg.obj == null ? "获取失败，请稍后再试" : msg.obj + "");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds a new adapter over mDatas each time; it does nothing while the fragment is detached
     * and getActivity() is null.
     */
    public void setList() {
        //巡更列表
        if(getActivity()!=null) {
            mAdapter = new BaseListViewAdapter<PatrolInfo>(
                    getActivity(), R.layout.list_item_patrol_job, mDatas) {
                @Override
                public void convert(final BaseViewHolder holder, final PatrolInfo patrolInfo) {
                    // Key task id plus community id holds a Count JSON with fields count, wId and
                    // Id, listing points saved offline but not yet uploaded.
                    count = mCache.getAsString(patrolInfo.getWTId() + patrolInfo.getCommunityId());
                    // Key task id alone holds the task's downloaded point data; here only its
                    // presence is checked to choose the button label.
                    String pointsInfoCountIdCache = mCache.getAsString(patrolInfo.getWTId());//是否在缓存中存在  有表示存在
                     if (count != null) {//如果缓存中有巡更点相关信息
                        Gson gson = new Gson();
                        Count c = gson.fromJson(count, Count.class);//从缓存中拿到指定巡更任务下面的缓存内容
                        if (c.getCount() != null && !"".equals(c.getCount())) {
                            if (c.getwId().equals(patrolInfo.getWTId())) {
                                // A completed task ("3") hides the button, and binding it deletes
                                // its pending Count entry from the cache; other tasks show "上传"
                                // with the pending count beside it.
                                if (patrolInfo.getStatusText().equals("3")) {
                                    holder.getView(R.id.tv_patrol_cache).setVisibility(View.GONE);
                                    mCache.remove(patrolInfo.getWTId() + patrolInfo.getCommunityId());
                                    holder.setText(R.id.tv_tash_upload, "0");
                                } else {
                                    holder.getView(R.id.tv_patrol_cache).setVisibility(View.VISIBLE);
                                    holder.setText(R.id.tv_patrol_cache, "上传");
                                    holder.setText(R.id.tv_tash_upload, c.getCount());
                                }

                                holder.setText(R.id.tv_patrol_go, "去巡更");

                            } else {
                                holder.setText(R.id.tv_tash_upload, "0");
                                holder.setText(R.id.tv_patrol_cache, "缓存");
                                holder.setText(R.id.tv_patrol_go, "去巡更");
                            }
                        }
                    } else {
                        // With no pending Count the label only reflects whether the task's points
                        // are already cached.
                        if (pointsInfoCountIdCache != null) {
                            holder.setText(R.id.tv_patrol_cache, "已缓存");
                        } else {
                            holder.setText(R.id.tv_patrol_cache, "缓存");
                        }

                        holder.setText(R.id.tv_tash_upload, "0");
                        // Expired ("2") and completed ("3") tasks hide the cache button (INVISIBLE
                        // keeps its space) and offer view-only entry; every other status shows it.
                        switch (patrolInfo.getStatusText()) {
                            case "2":
                                holder.getView(R.id.tv_patrol_cache).setVisibility(View.INVISIBLE);
                                holder.setText(R.id.tv_patrol_go, "查看巡更");
                                break;
                            case "3":
                                holder.getView(R.id.tv_patrol_cache).setVisibility(View.INVISIBLE);
                                holder.setText(R.id.tv_patrol_go, "查看巡更");
                                break;
                            default:
                                holder.getView(R.id.tv_patrol_cache).setVisibility(View.VISIBLE);
                                holder.setText(R.id.tv_patrol_go, "去巡更");
                                break;
                        }
                    }
                    //根据状态转换成文字
                    holder.setText(R.id.tv_patrol_plan, patrolInfo.getWorkName());
                    holder.setText(R.id.tv_patrol_line, patrolInfo.getRoadlineTitle());
                    String startTime = BaseFragment.subStr(patrolInfo.getStartDate());
                    String endTime = BaseFragment.subStr(patrolInfo.getEndDate());
                    Log.e(Tag, BaseFragment.subStr(patrolInfo.getStartDate()));
                    // Overwritten for each bound row; only goToPatrol reads it, for logging.
                    time = startTime + "——" + endTime;
                    holder.setText(R.id.tv_patrol_plan, patrolInfo.getWorkName());
                    holder.setText(R.id.tv_patrol_time, startTime + "-" + endTime);

                    // Maps the status code to its label; any other code leaves the text the
                    // recycled view already had.
                    switch (patrolInfo.getStatusText()) {
                        case "0": // 未开始
                            holder.setText(R.id.tv_patrol_status, "未开始");
                            break;
                        case "1": // 巡更中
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
                    // The task id is stored as the button's tag; uploadCache reads it back as
                    // saveId.
                    holder.getView(R.id.tv_patrol_cache).setTag(patrolInfo.getWTId());
                    mCache.getAsString(patrolInfo.getWTId());

                    // The click action is chosen by the button's current text, so the labels set
                    // above and these comparisons must stay in step.
                    holder.getView(R.id.tv_patrol_cache).setOnClickListener(new View.OnClickListener() {//上传巡更点的数据
                        @Override
                        public void onClick(View v) {
                            if (holder.getText(R.id.tv_patrol_cache).equals("上传")) {
                                uploadCache(v, patrolInfo);
                            } else if (holder.getText(R.id.tv_patrol_cache).equals("已缓存")) {
                                showToast("已经缓存了!");
                            } else {
                                // The task's ids are stored in static Patrol_Services fields; wId
                                // and cache are also passed as arguments of getPatrolPoint, whose
                                // reply goes to handlerPatrolPoint.
                                Patrol_Services.CommunityId = patrolInfo.getCommunityId();
                                Patrol_Services.wId = patrolInfo.getWTId();
                                Patrol_Services.cache = patrolInfo.getWTId();
                                Patrol_Services.time = patrolInfo.getStartDate() + "," + patrolInfo.getEndDate();
                                if (isNetworkAvailable(getActivity())) {
                                    // This cancelable dialog replaces progressDialog and is
                                    // cancelled by handlerPatrolPoint.
                                    progressDialog = ProgressDialog.show(getActivity(), "", "正在缓存,请稍后...", true, true);
                                    services.getPatrolPoint(
                                            UserInformation.getUserInfo().Tel,
                                            gsApplication.getLabel(),
                                            UserInformation.getUserInfo().Id,
                                            Patrol_Services.wId, Patrol_Services.cache,
                                            handlerPatrolPoint);
                                } else {
                                    showToast(getString(R.string.network));
                                }
                            }

                        }
                    });

                    holder.getView(R.id.tv_patrol_go).setOnClickListener(new View.OnClickListener() {//去巡更按钮处理方法
                        @Override
                        public void onClick(View v) {
                            goToPatrol(patrolInfo);
                        }
                    });

                }
            };
            can_content_view.setAdapter(mAdapter);
            // Tapping a row does the same as its go button.
            can_content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {//Item的点击事件
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    PatrolInfo patrolInfo = mDatas.get(i);
                    goToPatrol(patrolInfo);
                }
            });
        }
    }

    /**
     * 跳转到巡更点列表界面
     * @param patrolInfo
     */
    private void goToPatrol(PatrolInfo patrolInfo){
        // Offline entry needs the task's point data cached under its task id; that JSON is also
        // handed over through Patrol_Services.patrolStr.
        if (!isNetworkAvailable(getActivity())) {//没有网络使用本地缓存进行数据显示
            String patrolStr = mCache.getAsString(patrolInfo.getWTId());
            if (patrolStr!=null&&!"".equals(patrolStr)) {//判断当前巡更对应巡更点的缓存是否存在
                Intent intent = new Intent(getActivity(), PatrolPoint.class);
                Patrol_Services.CommunityId = patrolInfo.getCommunityId();
                Patrol_Services.wId = patrolInfo.getWTId();
                Patrol_Services.time = patrolInfo.getStartDate() + ","+ patrolInfo.getEndDate();
                Patrol_Services.patrolStr = patrolStr;
                Patrol_Services.cache = patrolInfo.getWTId();
                // OnlyCheck is passed as a string: "true" for expired ("2") and completed ("3")
                // tasks, "false" for every other status.
                switch (patrolInfo.getStatusText()) {
                    case "0": // 未开始
                        intent.putExtra("OnlyCheck", "false");
                        break;
                    case "1": // 巡更中
                        intent.putExtra("OnlyCheck", "false");
                        break;
                    case "2":
                        intent.putExtra("OnlyCheck", "true");
                        break;
                    case "3":
                        intent.putExtra("OnlyCheck", "true");
                        break;
                    default:
                        intent.putExtra("OnlyCheck", "false");
                        break;
                }
                startActivity(intent);
            } else {
                showToast(getString(R.string.network_error));
            }
        } else {
            Log.e(Tag, time);
            // Online entry sets the same static fields except patrolStr, which keeps whatever
            // value it had before.
            Intent intent = new Intent(getActivity(), PatrolPoint.class);
            Patrol_Services.CommunityId = patrolInfo.getCommunityId();
            Patrol_Services.wId = patrolInfo.getWTId();
            Patrol_Services.time = patrolInfo.getStartDate() + "," + patrolInfo.getEndDate();
            Patrol_Services.cache = patrolInfo.getWTId();

            switch (patrolInfo.getStatusText()) {
                case "0": // 未开始
                    intent.putExtra("OnlyCheck", "false");
                    break;
                case "1": // 巡更中
                    intent.putExtra("OnlyCheck", "false");
                    break;
                case "2":
                    intent.putExtra("OnlyCheck", "true");
                    break;
                case "3":
                    intent.putExtra("OnlyCheck", "true");
                    break;
                default:
                    intent.putExtra("OnlyCheck", "false");
                    break;
            }
            startActivity(intent);
        }
    }

    /**
     * 实现缓存上传
     *
     * @param v
     * @param patrolInfo
     */
    private void uploadCache(View v, PatrolInfo patrolInfo) {
        // The button's tag is the task id set in convert, e.g. "W1".
        saveId = v.getTag().toString();

        // With tag "W1" and community "C9", the Count key becomes "W1C9", the same key convert
        // reads to show the pending count.
        if (v.getTag().equals(patrolInfo.getWTId())) {//点击的巡更的id和缓存的信息对上了
            communityId = patrolInfo.getCommunityId();
            pointsInfoCacheKey = v.getTag() + patrolInfo.getCommunityId();
        }

        String pointsInfoCacheValue = mCache.getAsString(pointsInfoCacheKey);

        // Per-upload state is reset so ids and records from an earlier run are not reused.
        pointIdCacheArr = null;
        pointIdCacheItem = "";
        mEdLvId = "";
        idsaaa.clear();
        patrolSaves.clear();
        mImageIdsss.clear();

        if (isNetworkAvailable(getActivity())) {//有网络的情况
            if (pointsInfoCacheValue != null) {//有缓存的情况
                // Set before any request goes out so handlerSetPatrol knows this is a
                // button-started upload.
                uploading = true;
                Gson gson = new Gson();
                Count c = gson.fromJson(pointsInfoCacheValue, Count.class);
                // The last argument makes the dialog non-cancelable, so only a handler or this
                // method closes it.
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.uplaoding_patrol_data), true, false);
                // The Count's count text decides the path: above 1 loops over every cached id,
                // exactly 1 submits a single point.
                if (Integer.parseInt(c.getCount()) > 1) {//上传多个巡更点
                    isSingle = false;
                    // Count.Id is a comma list of point ids; e.g. "P1,P2" reads records "W1P1" and
                    // "W1P2" and leaves pointIdCacheItem as "P1,P2".
                    pointIdCacheArr = c.getId().split(",");
                    for (String ids : pointIdCacheArr) { //遍历巡更点的缓存
                        if (TextUtils.isEmpty(pointIdCacheItem)){
                            pointIdCacheItem = ids;
                        } else {
                            pointIdCacheItem = pointIdCacheItem + "," + ids;
                        }

                        String patrolInfoCache = mCache.getAsString(patrolInfo.getWTId() + ids);

                        try {
                            JSONDeserialize<PatrolSave> jsonDeserialize
                                    = new JSONDeserialize<PatrolSave>(PatrolSave.class, patrolInfoCache);
                            patrolSave = jsonDeserialize.toObject();
                            // A record with a photo is queued for photo upload first and submitted
                            // later by handler_UploadFile; a record without one is submitted
                            // directly.
                            if (patrolSave.Image != null && !patrolSave.Image.equals("")) {//上传照片
                                patrolSaves.add(patrolSave);
                                services.UploadFile(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                        patrolSave.Image, patrolSave, handler_UploadFile);
                            } else {
                                services.setPatrolRecord(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                        UserInformation.getUserInfo().Id, patrolSave.AppDate,
                                        communityId, UserInformation.getUserInfo().Pid, patrolSave.Image,
                                        patrolSave.PWAID, patrolSave.Lng, patrolSave.Lat, handlerSetPatrol); //没有上传照片，则直接上传数据
                                // Pauses 100 ms between direct submits in the loop.
                                Thread.sleep(100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //修改缓存相关的缓存内容
                    mEdLvId = pointIdCacheItem;

                } else if (Integer.parseInt(c.getCount()) == 1) {//上传单个巡更点
                    isSingle = true;
                    String id = c.getId();
                    mEdLvId = id;
                    String patrolInfoCache = mCache.getAsString(patrolInfo.getWTId() + id);
                    Log.e(Tag , c.getId() + "........" + mCache.getAsString(patrolInfo.getWTId()));
                    // A missing record for the single cached id closes the dialog and asks the
                    // user to retry.
                    if (!TextUtils.isEmpty(patrolInfoCache)) {
                        Log.e(Tag, "一个缓存" + patrolInfoCache);
                        try {
                            JSONDeserialize<PatrolSave> jsonDeserialize = new JSONDeserialize<PatrolSave>(PatrolSave.class, patrolInfoCache);

                            patrolSave = jsonDeserialize.toObject();
                            if (!TextUtils.isEmpty(patrolSave.Image)) {
                                patrolSaves.add(patrolSave);

                                if (isNetworkAvailable(getActivity())) {
                                    Log.e(Tag, "一个缓存---上传图片");
                                    services.UploadFile(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                            patrolSave.Image, patrolSave, handler_UploadFile);
                                } else {
                                    Toast.makeText(getActivity(), "图片上传失败,请稍后重试", Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                }
                            } else {

                                // The single direct submit runs 100 ms later on this thread's
                                // looper and reads the patrolSave field at that time.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        services.setPatrolRecord(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, patrolSave.AppDate,
                                                communityId, UserInformation.getUserInfo().Pid, "",
                                                patrolSave.PWAID, patrolSave.Lng, patrolSave.Lat, handlerSetPatrol);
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
                // No Count entry for this task means nothing is pending, so the dialog is simply
                // closed.
                closeProgressDialog();
            }
        } else {
            closeProgressDialog();
            showToast(getString(R.string.network_error));
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Offline, the refresh is ended at once, because no reply will reach handlerPatrolInfo to
        // end it.
        if (isNetworkAvailable(getActivity())) {
            services.getPatrolInfos(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),
                    UserInformation.getUserInfo().Id,handlerPatrolInfo);
        } else {
            showToast(getString(R.string.network));
            crl_information.refreshComplete();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, e.g. after returning from PatrolPoint, so pending counts are
        // read from the cache again; it relies on setList having created mAdapter.
        getData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除指定巡更点的缓存，并加以更改值
     *
     * @param pointId
     * @param pointCacheCountKey
     */
    private void deleteCacheCountByPointId(String pointId, String pointCacheCountKey) {
        // Removes one confirmed point from the cached Count, lowers its count and rewrites the
        // entry.
        String pointsInfoCountIdCache = "";
        String pointsInfoCacheValue = mCache.getAsString(pointCacheCountKey);
        Gson gson1 = new Gson();
        Count c = gson1.fromJson(pointsInfoCacheValue, Count.class);
        // The id is removed from the comma list and the rest split; e.g. "P1,P2" without "P1"
        // gives ",P2", split into two parts, so the new Id is "P2".
        String a[] = c.getId().replace(pointId, "").split(",");
        for (int i = 0; i < a.length; i++) {
            if (!TextUtils.isEmpty(a[i])) {
                if (a.length == 2) {
                    pointsInfoCountIdCache = a[i];
                } else if (a.length > 2) {
                    pointsInfoCountIdCache = pointsInfoCountIdCache + "," + a[i];
                } else if (a.length == 1) {
                    pointsInfoCountIdCache = "";
                }
            }
        }
        c.setId(pointsInfoCountIdCache);
        // The count text drops by one, e.g. "2" becomes "1"; it must hold a whole number or
        // parseInt throws.
        c.setCount((Integer.parseInt(c.getCount()) - 1) + "");
        JSONObject jsonObject = new JSONObject();
        try {
            // Written with the keys count, wId and Id so that Gson reads it back as a Count in
            // convert and uploadCache.
            jsonObject.put("count", c.getCount()); //缓存总数
            jsonObject.put("wId", c.getwId());
            jsonObject.put("Id", c.getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCache.put(pointCacheCountKey, jsonObject);
        String str1 = mCache.getAsString(pointCacheCountKey);
        Log.e(Tag , "str1=" + str1);
        // When no points remain, the task is marked submitted, its Count is removed, and the
        // upload dialog and state are closed.
        if (Integer.parseInt(c.getCount()) == 0) {
            patrolsId.setPatrolId(c.getwId() + mEdLvId, 1);
            mCache.remove(pointCacheCountKey);
            progressDialog.cancel();
            uploading = false;
            showToast("提交成功");
        }

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops the service reference and clears the shared row list when the fragment is
        // destroyed.
        if (services != null) {
            services = null;
            System.gc();
        }if(mDatas!=null){
            mDatas.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the network-error panel is registered here; tapping it retries the list request
        // when online.
        switch (view.getId()){
            case R.id.ll_not_net:
                if(isNetworkAvailable(getActivity())){
                    showProgressDialog();
                    services.getPatrolInfos(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),
                            UserInformation.getUserInfo().Id,handlerPatrolInfo);
                }else {
                    showToast(getString(R.string.network));
                }
                break;
        }
    }
}
