/*
 * Lists the patrol points of the current patrol task (Patrol_Services.wId) and runs the
 * scan-and-record step for one point. The list is drawn first from ACache and then refreshed from
 * the server through handlerPatrolPoint. A tap goes through itemClickOnlyCheckNotTrue and
 * judgeStatus, then requestPermission, then the QR scanner; the result comes back in
 * onActivityResult and scanSuccess. scanSuccess then opens the photo page, uploads the record
 * (answered in handlerSetPatrol), or stores it offline. A location client keeps mGetLongitude and
 * mGetLatitude current for the record, and the static fields of Patrol_Services (wId, CommunityId,
 * time, pos, cache) are shared with other pages.
 */
package com.zenrotec.Property.Activity.Patrols;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DbManater.SQLitePatrolsInfo;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.Count;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Patrol_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡更点
 */

public class PatrolPoint extends DefaultBaseActivity implements CanRefreshLayout.OnRefreshListener, AMapLocationListener {

    private ImageButton header_back;
    private TextView header_title;
    private TextView tv_patrol_time;
    private TextView tv_patrol_not;
    private ImageView tv_net_not;
    private LinearLayout ll_not_net;
    private CanRefreshLayout crl_information;
    private ListView can_content_view;
    /**
     * One list instance for the whole life of the page; loaders clear and refill it rather than
     * replace it, so the adapter built over it stays bound.
     */
    private List<com.zenrotec.business.Entities.PatrolPoint> mDatas;
    /**
     * Rebuilt by setList on every load; stays null until a list has been loaded from cache or
     * server.
     */
    private BaseListViewAdapter<com.zenrotec.business.Entities.PatrolPoint> mAdapter;

    private Patrol_Services services;
    private ACache mCache;
    //定位
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Text of the last successful fix; reset to "0.0" on a location error and sent as is in
     * uploads and offline records.
     */
    public String mGetLatitude = "0.0";// 纬度
    public String mGetLongitude = "0.0";// 经度
    /**
     * Stores a patrol status per key: 1 after a successful upload, 2 for a record saved offline
     * and waiting to be uploaded.
     */
    private SQLitePatrolsInfo patrolsId = SQLitePatrolsInfo.getInstance();
    /**
     * Address ID of the selected point; scanSuccess requires the scanned QR "ID" to equal it. Set
     * only by judgeStatus for a status "4" point.
     */
    private String mAddressId;
    /**
     * Starts empty; if a scanned text is not valid JSON it keeps its earlier value.
     */
    private String mId = "";
    /**
     * The tapped point's Id as text, used as the key for its cached record and database status.
     */
    private String mEdLvId;
    private String mPwaId;
    /**
     * Whether the selected point needs photos; a Boolean that is null until a status "4" point has
     * been chosen.
     */
    private Boolean mImgType;

    /**
     * List row to scroll back to, taken from the launching intent, the scanner result or the
     * tapped row.
     */
    private int currentPosition;
    private ProgressDialog progressDialog;
    /**
     * Photo IDs handed back by PatrolsFinish; empty unless this page was opened from there, and
     * sent with the upload or the offline record.
     */
    private String mImageIds = ""; //传递照片

    /**
     * JSON of a Count stored under key wId + CommunityId; its Id field is a comma-separated list
     * of the point Ids saved offline.
     */
    private String countCache = ""; //缓存返回的Count
    /**
     * Count of offline points written into the count cache by setDataFromOffLineScanSuccess.
     */
    private int count; //缓存数量
    /**
     * Class name of the launching page, used to decide which extras to read.
     */
    private String mFROMCLASSNAME = "";//启动当前页的Activity

    private String Tag=PatrolPoint.class.getName();

    @Override
    public void initView() {
        // Views and services are bound before any load, because notNetPatrol touches
        // crl_information and services directly.
        setContentView(R.layout.module_activity_patrol_point);

        services = new Patrol_Services(this);
        mCache = ACache.get(this);
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getString(R.string.home_item_Patrol_page));
        header_back = (ImageButton) findViewById(R.id.header_back);
        header_back.setVisibility(View.VISIBLE);
        tv_patrol_time = (TextView) findViewById(R.id.tv_patrol_time);
        tv_patrol_not = (TextView) findViewById(R.id.tv_patrol_not);
        tv_net_not = (ImageView) findViewById(R.id.tv_net_not);
        ll_not_net = (LinearLayout) findViewById(R.id.ll_not_net);
        crl_information = (CanRefreshLayout) findViewById(R.id.crl_information);
        can_content_view = (ListView) findViewById(R.id.can_content_view);

//        获取经度纬度
        mFROMCLASSNAME = getIntent().getStringExtra("FROMCLASSNAME");
        // Updates arrive in onLocationChanged, which only refreshes the coordinate fields.
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        // With a network the mode uses both network and GPS; offline it falls back to device
        // sensors only.
        if (isNetworkAvailable(this)) {//判断网络状态，执行是否进行高精度定位

            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        } else {
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        }
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(3000);
        mlocationClient.setLocationOption(mLocationOption);
        // Started here and again on every onResume; onStop pauses it.
        mlocationClient.startLocation();

        if (mFROMCLASSNAME != null) {
            // Coming back from the photo page, the list position arrives as text and is parsed
            // into currentPosition.
            if (mFROMCLASSNAME.equals(PatrolsPhotograph.class.getName()) && getIntent().getStringExtra("position") != null) {
                currentPosition = Integer.parseInt(getIntent().getStringExtra("position"));
            }
            // Coming back from the finish page, the photo IDs and the list position are both
            // expected in the intent.
            if (mFROMCLASSNAME.equals(PatrolsFinish.class.getName())) {
                mImageIds = getIntent().getStringExtra("mImageIds");
                currentPosition = Integer.parseInt(getIntent().getStringExtra("position"));
            }
        }
        // Shown at once; notNetPatrol closes it and shows it again only when there is no cached
        // list to display.
        showProgressDialog();

        // Created before getData, since notNetPatrol clears and fills it.
        mDatas = new ArrayList<>();
        getData();

        // Patrol_Services.time holds "start,end". Each part is shortened by subStr and the two are
        // joined with "-" for the label; timeTooEarly sets the same label again and warns when the
        // start is still ahead.
        if (Patrol_Services.time != null && !Patrol_Services.time.equals("")) {
            String[] times = Patrol_Services.time.split(",");
            String startTime = subStr(times[0]);
            String endTime = subStr(times[1]);
            String time = startTime + "-" + endTime;
            tv_patrol_time.setText(time);
            timeTooEarly();
        } else {
            tv_patrol_time.setText("");
        }

        // dialog is the inherited progress dialog; cancelling it cancels the point-list request
        // still in flight.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if (services != null && services.Handle_PatrolPoint != null)
                    services.Handle_PatrolPoint.cancel(true);
            }
        });

//        条目点击事件
        can_content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Every check and the scanner launch start here.
                itemClickOnlyCheckNotTrue(position);
            }
        });
    }

    @Override
    protected void onResume() {
        // Each return to the foreground re-reads the cache and, when online, asks the server
        // again.
        getData();
        // Restarts updates stopped in onStop.
        mlocationClient.startLocation();
        if (isNetworkAvailable(this)) {//判断网络状态，执行是否进行高精度定位
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        } else {
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
//        处理扫描结果
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the scanner returns the raw code text under "result" and echoes back the
        // "position" sent by toCaptureActivity.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String id = bundle.getString("result");
            if (!TextUtils.isEmpty(bundle.getString("position"))) {
                // Restores the row that was tapped before the scanner opened, so the list scrolls
                // back to it.
                currentPosition = Integer.parseInt(bundle.getString("position"));
            }
            scanSuccess(id);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back) {
            finish();
        } else if (v.getId() == R.id.tv_net_not) {
            showProgressDialog();
            services.getPatrolPoint(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, Patrol_Services.wId, Patrol_Services.cache, handlerPatrolPoint);
        }
    }

    @Override
    public void initEvent() {
        header_back.setOnClickListener(this);
        crl_information.setOnRefreshListener(this);
        tv_net_not.setOnClickListener(this);
    }

    /**
     * Loading always starts from the cache; notNetPatrol also starts the network request when
     * online.
     */
    public void getData() {
        notNetPatrol();//执行缓存数据
    }

    /**
     * Receives the result of getPatrolPoint. On failure the error panel appears only when no rows
     * are loaded, so a list drawn from cache stays visible.
     */
    Handler handlerPatrolPoint = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            crl_information.refreshComplete();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE://网络异常
                    closeProgressDialog();
                    if (mDatas != null && mDatas.size() == 0) {
                        showTip(msg.obj == null ? getString(R.string.network_error) : msg.obj.toString(), Toast.LENGTH_SHORT);
                        crl_information.setVisibility(View.GONE);
                        tv_patrol_not.setVisibility(View.GONE);
                        ll_not_net.setVisibility(View.VISIBLE);
                        crl_information.refreshComplete();
                    }
                    break;
                case BaseServices.DATA_FAILURE://获取信息失败
                    closeProgressDialog();
                    if (mDatas != null && mDatas.size() == 0) {
                        showTip(msg.obj == null ? "获取失败，请稍后再试" : msg.obj.toString(), Toast.LENGTH_SHORT);
                        crl_information.setVisibility(View.GONE);
                        tv_patrol_not.setVisibility(View.GONE);
                        ll_not_net.setVisibility(View.VISIBLE);
                        crl_information.refreshComplete();
                    }
                    break;

                // A success with a null body is shown as "no patrol points" rather than as an
                // error.
                case BaseServices.DATA_SUCCESS://获取信息成功
                    closeProgressDialog();
                    if (msg.obj != null) {
                        crl_information.setVisibility(View.VISIBLE);
                        tv_patrol_not.setVisibility(View.GONE);
                        ll_not_net.setVisibility(View.GONE);
                        mDatas.clear();
                        // The service posts the list itself as msg.obj; setList then binds a new
                        // adapter to the refilled list.
                        mDatas.addAll((List<com.zenrotec.business.Entities.PatrolPoint>) msg.obj);
                        setList();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        crl_information.setVisibility(View.GONE);
                        tv_patrol_not.setVisibility(View.VISIBLE);
                        ll_not_net.setVisibility(View.GONE);
                    }
                    crl_information.refreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the result of setPatrolRecord started in scanSuccess, where progressDialog was
     * created just before the request.
     */
    Handler handlerSetPatrol = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE://网络异常
                    progressDialog.cancel();
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_FAILURE://上传失败
                    progressDialog.cancel();
                    showTip(msg.obj.toString(), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_SUCCESS://上传成功
                    //更改数据库状态
                    patrolsId.setPatrolId(mEdLvId, 1);
                    mCache.remove(mEdLvId);
                    progressDialog.cancel();
                    //跳转页面并关闭当前页面
                    try {
                        // The finish page gets the photo flag as "true" or "false" and the row
                        // position, so it can send the user back to the same row.
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("IMG_TYPE", String.valueOf(mImgType));
                        extras.put("position", "" + currentPosition);
                        gotoActivityAndFinish(PatrolsFinish.class.getName(), extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The cache under wId holds a whole server response whose "Obj" field is the JSON array of
     * points. Cached rows are shown at once, and when online a fresh request is sent; the progress
     * dialog appears only if the list is still empty.
     */
    public void notNetPatrol() {
        closeProgressDialog();

        String cacheJson = mCache.getAsString(Patrol_Services.wId);
        try {
            if (cacheJson != null) {
                crl_information.setVisibility(View.VISIBLE);
                tv_patrol_not.setVisibility(View.GONE);
                ll_not_net.setVisibility(View.GONE);
                // Parsing happens before mDatas is cleared, so cached text that is not valid JSON
                // leaves the old rows in place.
                JSONObject json = new JSONObject(cacheJson);
                Gson gson = new Gson();
                Type type = new TypeToken<List<com.zenrotec.business.Entities.PatrolPoint>>() {
                }.getType();
                mDatas.clear();
                // If "Obj" is missing, mDatas has already been cleared and the JSONException skips
                // the network request below as well.
                mDatas.addAll((List<com.zenrotec.business.Entities.PatrolPoint>) gson.fromJson(json.getString("Obj"), type));
                setList();
                mAdapter.notifyDataSetChanged();
            } else {
                crl_information.setVisibility(View.GONE);
                tv_patrol_not.setVisibility(View.VISIBLE);
                ll_not_net.setVisibility(View.GONE);
            }

            if (isNetworkAvailable(this)) {
                if (mDatas != null && mDatas.size() == 0) {
                    showProgressDialog();
                }
                services.getPatrolPoint(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, Patrol_Services.wId, Patrol_Services.cache, handlerPatrolPoint);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter over mDatas and scrolls to currentPosition. Each row reads the count
     * cache again, so points saved offline show as waiting for upload.
     */
    public void setList() {
        mAdapter = new BaseListViewAdapter<com.zenrotec.business.Entities.PatrolPoint>(this, R.layout.list_item_patrol_point, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, com.zenrotec.business.Entities.PatrolPoint patrolInfo) {
                holder.setText(R.id.tv_patrol_point_name, patrolInfo.AddressName);
                countCache = mCache.getAsString(Patrol_Services.wId + Patrol_Services.CommunityId);

                Log.e(Tag,patrolInfo.Status);
                    // Status codes: "0" not started, "1" done, "2" and "3" both shown as absent,
                    // "4" waiting to patrol with a green scan icon; any other value sets neither
                    // text nor icon here.
                    switch (patrolInfo.Status) {
                        case "0":
                            holder.setText(R.id.tv_patrol_point_status, "未开始");
                            holder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_gray);
                            break;
                        case "1":
                            holder.setText(R.id.tv_patrol_point_status, "完成");
                            holder.setImage(R.id.tv_patrol_point_icon, R.mipmap.status_complete_icon);
                            break;
                        case "2":
                            holder.setText(R.id.tv_patrol_point_status, "旷巡");
                            holder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_gray);
                            break;
                        case "3":
                            holder.setText(R.id.tv_patrol_point_status, "旷巡");
                            holder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_gray);
                            break;
                        case "4":
                            holder.setImage(R.id.tv_patrol_point_icon, R.mipmap.scan_green);
                            holder.setText(R.id.tv_patrol_point_status, "待巡更");
                            break;
                    }
                Log.e(Tag, CaptureActivity.flag+".........");
                    //离线缓存过的巡更点显示为待上传
                    if (countCache != null && !countCache.equals("")) {
                        Gson gson = new Gson();
                        Count c = gson.fromJson(countCache, Count.class);
                        if (Arrays.asList(c.getId().split(",")).contains(patrolInfo.Id)) {
                            holder.setText(R.id.tv_patrol_point_status, "待上传");
                            holder.setImage(R.id.tv_patrol_point_icon, R.mipmap.status_upload_icon);
                            Log.e(Tag, "待上传数据"+mCache.getAsString(c.getwId() + c.getId()));
                        }
                }
            }
        };
        Log.e(Tag,"巡更点定位"+currentPosition);
        can_content_view.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // setSelection jumps to the row and smoothScrollToPosition then settles the list on it.
        can_content_view.setSelection(currentPosition);
        can_content_view.smoothScrollToPosition(currentPosition);
    }

    /**
     * The scanned text must be JSON with an "ID" equal to the selected point's address ID. The
     * time is taken to the minute, as "yyyy-MM-dd HH:mm". A match goes to the photo page, an
     * immediate upload, or an offline save, depending on mImgType and the network.
     */
    private void scanSuccess(String result) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String patrolsTime = df.format(new Date());
        try {
            JSONObject jsonObj = new JSONObject(result);
            mId = jsonObj.getString("ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //判断扫码的是否是当前巡更点
        if (!mId.equals(mAddressId)) {
            Toast.makeText(this, "扫描地点不正确", Toast.LENGTH_SHORT).show();
        } else {
            //判断是否需要拍照流程
            if (mImgType.equals(true)) {
                //需要拍照流程
                //提示扫描成功
                Toast.makeText(this, "扫描成功", Toast.LENGTH_SHORT).show();
                //跳转到拍照流程页面
                try {
                    // The photo page gets everything needed to submit the record later, and this
                    // page closes.
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put("patrolsTime", patrolsTime);// 扫描时间
                    extras.put("CommunityId", Patrol_Services.CommunityId); //小区id
                    extras.put("mPwaId", mPwaId); // 巡更点id
                    extras.put("mGetLongitude", mGetLongitude); //经度
                    extras.put("mGetLatitude", mGetLatitude);//纬度
                    extras.put("EdLvId", mEdLvId); //edlvId
                    extras.put("mWTID", Patrol_Services.wId); //wtid
                    extras.put("position", String.valueOf(currentPosition)); //列表位置
                    Log.i("vvvvvvvvvvvv", "111经度：" + mGetLongitude + "=====纬度：" + mGetLatitude);
                    gotoActivityAndFinish(PatrolsPhotograph.class.getName(), extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //不需要拍照流程
                //判断当前网络状态
                if (isNetworkAvailable(this)) {
                    //当前有网络
                    //声明扫描流程无误，提示扫描成功，并立即执行
                    Log.i("vvvvvvvvvvvv", "222经度：" + mGetLongitude + "=====纬度：" + mGetLatitude);
                    Toast.makeText(this, "扫描成功", Toast.LENGTH_SHORT).show();
                    //dialog提示用户
                    progressDialog = ProgressDialog.show(this, "", "正在上传数据...",
                            false, true);
                    //调取巡更记录接口
                    services.setPatrolRecord(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, patrolsTime, Patrol_Services.CommunityId, UserInformation.getUserInfo().Pid, mImageIds, mPwaId, mGetLongitude, mGetLatitude, handlerSetPatrol);
                } else {
                    //没有网络
                    //判断缓存中是否包含当前巡更点，若已经包含则跳过，否则将当前wid等信息存入缓存，并保存到已扫描巡更点中，提示成功保存数据
                    String cacheJson = mCache.getAsString(Patrol_Services.wId + Patrol_Services.CommunityId);
                    setDataFromOffLineScanSuccess(cacheJson);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("AppDate", patrolsTime); //扫描时间
                        jsonObject.put("Image", mImageIds); //图片id
                        jsonObject.put("wId", Patrol_Services.wId); //wid
                        jsonObject.put("PWAID", mPwaId); //巡更点id
                        jsonObject.put("Lng", mGetLongitude); //经度
                        jsonObject.put("Lat", mGetLatitude); //纬度
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCache.put(Patrol_Services.wId + mEdLvId, jsonObject);
                    //更改数据库巡更状态---待上传
                    patrolsId.setPatrolId(Patrol_Services.wId + mEdLvId, 2);
                    Toast.makeText(this, "数据已成功保存", Toast.LENGTH_SHORT).show();
                }
            }
            //扫描结束数据处理（通用流程）
            can_content_view.setAdapter(mAdapter);
            can_content_view.setSelection(currentPosition);
            can_content_view.smoothScrollToPosition(currentPosition);
            mAdapter.notifyDataSetChanged();
        }
    }

    //判断是否到巡更时间，返回true为可以进行巡更
    private boolean timeTooEarly() {
        String[] times = Patrol_Services.time.split(",");
        String startTime = subStr(times[0]);
        String endTime = subStr(times[1]);
        String time = startTime + "-" + endTime;
        tv_patrol_time.setText(time);
        //获取当前时间，判断是否在开始巡更时间之前，是则不允许扫描开始
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = format.parse(times[0].replace("T", " "));
            long time1 = date1.getTime();
            Date curDate = new Date(System.currentTimeMillis());
            long time3 = curDate.getTime();
            if (time3 >= time1) {
                return true;
            }
            Toast.makeText(this, "未到巡更时间！", Toast.LENGTH_SHORT).show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Records the tapped point in Patrol_Services.pos, mType and mEdLvId, refuses points already
     * saved offline, and offline allows the scan only when this page's list has been cached. An
     * empty list reloads instead.
     */
    private void itemClickOnlyCheckNotTrue(final int position) {
        if (mDatas != null && mDatas.size() > 0) {
            Patrol_Services.pos = mDatas.get(position).Id;
            mType = mDatas.get(position).Status;
            mEdLvId = String.valueOf(mDatas.get(position).Id);
            countCache = mCache.getAsString(Patrol_Services.wId + Patrol_Services.CommunityId);
            if (countCache != null) {
                Gson gson = new Gson();
                Count c = gson.fromJson(countCache, Count.class);
                // Same comma-list test as in setList; a point already waiting for upload cannot be
                // scanned again.
                if (Arrays.asList(c.getId().split(",")).contains(mDatas.get(position).Id)) {
                    Log.e(Tag, "Count数据" + countCache);
                    Toast.makeText(this, "已缓存，请上传！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (isNetworkAvailable(this)) { //有网络
                judgeStatus(mType, position);
            } else { //无网络
                String cacheJson = mCache.getAsString(Patrol_Services.wId);
                if (cacheJson != null) { //有缓存
                    judgeStatus(mType, position);
                } else { //无缓存
                    Toast.makeText(this, "请先缓存本页面！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // The list is empty, so the cache handle is fetched again and a reload is started.
            Log.e("aaaaaaa", "数据空");
            mCache = ACache.get(this);
            getData();
        }
    }


    /**
     * Status text of the last tapped point.
     */
    private String mType;

    /**
     * Only status "4" goes on to the scanner; "0" just shows the time warning when the start is
     * still ahead, and the others explain why no scan is allowed.
     */
    private void judgeStatus(String mType, int position) {
        switch (mType) {
            case "0": // 未开始
                timeTooEarly();
                break;
            case "1": // 完成
                Toast.makeText(this, "此点已经巡更，无需再次巡更！", Toast.LENGTH_SHORT).show();
                break;
            case "2": // 旷巡
                Toast.makeText(this, "此点已经旷巡！", Toast.LENGTH_SHORT).show();
                break;
            case "3": // 失败
                Toast.makeText(this, "此点巡更失败！", Toast.LENGTH_SHORT).show();
                break;
            case "4": //待巡更
                // These must be set before the scanner opens, because scanSuccess checks and
                // records the scan against them.
                mPwaId = mDatas.get(position).Id;
                mImgType = mDatas.get(position).ImgType;
                mAddressId = mDatas.get(position).AddressId;
                currentPosition = position;
                requestPermission();
                break;
        }
    }

    /**
     * The count cache is JSON {count, wId, Id} under key wId + CommunityId. For example, with
     * count 2 and Id "5,3", a pos of "8" writes count 3 and Id "8,5,3". Nothing is written when
     * the cached wId differs or pos is already listed; with no cache, a new entry with count 1 is
     * made.
     */
    private void setDataFromOffLineScanSuccess(String pointCountCacheByWtIDAndCommID) {
        if (pointCountCacheByWtIDAndCommID != null && !"".equals(pointCountCacheByWtIDAndCommID)) {
            Gson gson = new Gson();
            Count c = gson.fromJson(pointCountCacheByWtIDAndCommID, Count.class);
            if (c.getwId().equals(Patrol_Services.wId) && !Arrays.asList(c.getId().split(",")).contains(Patrol_Services.pos)) {
                count = Integer.parseInt(c.getCount()) + 1;
                // Patrol_Services.pos is overwritten with the joined list, so it no longer holds
                // only the tapped point's Id.
                Patrol_Services.pos = Patrol_Services.pos + "," + c.getId();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("count", count);
                    jsonObject.put("wId", Patrol_Services.wId);
                    jsonObject.put("Id", Patrol_Services.pos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCache.put(Patrol_Services.wId + Patrol_Services.CommunityId, jsonObject);
            }
        } else {
            count = 1;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("count", count);
                jsonObject.put("wId", Patrol_Services.wId);
                jsonObject.put("Id", Patrol_Services.pos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCache.put(Patrol_Services.wId + Patrol_Services.CommunityId, jsonObject);
        }
        CaptureActivity.flag = false;
    }

    /************************************** android SDK权限设置 **********************/

    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Permissions still missing at the last check; onRequestPermissionsResult compares its grant
     * count with this list's size.
     */
    private List<String> permissionsList = new ArrayList<>(); //权限数组

    /**
     * Before API 23 permissions are granted at install, so the scanner opens directly. Otherwise
     * only the missing ones are requested, under request code 123.
     */
    private void requestPermission() {
        //清空集合
        Log.e(Tag,"Build.VERSION.SDK_INT "+Build.VERSION.SDK_INT+"-----Build.VERSION_CODES.M"+Build.VERSION_CODES.M);
        permissionsList.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions
                    ) {
                Log.e(Tag, "权限" + permission + "------" + ContextCompat.checkSelfPermission(this, permission) + "--" + PackageManager.PERMISSION_GRANTED);
                int iFlag = ContextCompat.checkSelfPermission(this, permission);
                if (iFlag != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permission);
                }
            }
            if (permissionsList.size() == 0) {
                toCaptureActivity();
            } else {
                String[] permission = permissionsList.toArray(new String[permissionsList.size()]);
                //申请未授予的权限
                ActivityCompat.requestPermissions(this, permission, 123);
            }
        } else {
            toCaptureActivity();
        }
    }

    /**
     * Counts grants and permanent refusals, where the system will no longer show a rationale. A
     * refusal that can still be explained asks again at once. For example, with two requested and
     * both granted, 2 equals 2 and the scanner opens; any permanent refusal leads to the settings
     * prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int isSucessGranted = 0;
        int failGranted = 0;
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < permissions.length; i++) {
                    Log.e(Tag, permissions[i] + "权限是否开启" + grantResults[0]);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //在判断一直不再提醒时候显示
                        boolean shouldRationale = shouldShowRequestPermissionRationale(permissions[i]);
                        Log.e(Tag, permissions[i] + "权限是否不再提醒" + shouldRationale);
                        if (!shouldRationale) {
                            failGranted += 1;
                        } else {
                            requestPermission();
                        }
                    } else {
                        isSucessGranted += 1;
                    }
                }

                if (isSucessGranted == permissionsList.size() && failGranted == 0) {
                    Toast.makeText(PatrolPoint.this, "权限获取成功", Toast.LENGTH_LONG).show();
                    toCaptureActivity();
                } else if (failGranted > 0) {
                    toSetOpenPermission();
                }
            }
        }
    }

    /**
     * The position goes through the scanner as text and comes back in its result bundle;
     * onActivityResult acts on any RESULT_OK, whatever the request code.
     */
    private void toCaptureActivity() {
        Intent openCameraIntent = new Intent(PatrolPoint.this, CaptureActivity.class);
        openCameraIntent.putExtra("position", String.valueOf(currentPosition));
        startActivityForResult(openCameraIntent, 0);
    }

    //提示用户手动开启权限
    private void toSetOpenPermission() {
        //跳转至系统中手动开启权限
        //提示用户
        AletDialog dialog = new AletDialog(this, "权限申请", "请在系统设置中手动开启应用权限", getString(R.string.cancel), getString(R.string.confirm), new AletDialog.OnAlertDialogListener() {
            @Override
            @SuppressLint("ObsoleteSdkInt")
            public void Confirm() {
                Intent localIntent = new Intent();
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 9 the application details screen is opened with a package URI; older
                // systems get the settings class with the package name as an extra.
                if (Build.VERSION.SDK_INT >= 9) {
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    localIntent.setAction(Intent.ACTION_VIEW);
                    localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(localIntent);
                finish();
            }
        });
        dialog.show();
    }


    /**
     * A pull-to-refresh reload starts at the top row; offline it only stops the refresh spinner.
     */
    @Override
    public void onRefresh() {
        if (isNetworkAvailable(this)) {
            currentPosition = 0;
            services.getPatrolPoint(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, Patrol_Services.wId, Patrol_Services.cache, handlerPatrolPoint);

        } else {
            showTip("网络异常，请检查网络", 1000);
            crl_information.refreshComplete();
        }
    }

    @Override
    protected void onStop() {
        // Location is paused while the page is hidden; onResume starts it again.
        mlocationClient.stopLocation();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are removed so that no late response touches views after the
        // page is gone.
        super.onDestroy();
        mlocationClient.stopLocation();//停止定位
        mlocationClient.onDestroy();//销毁定位客户端。
        handlerPatrolPoint.removeCallbacksAndMessages(null);
        handlerSetPatrol.removeCallbacksAndMessages(null);
        if (mDatas != null) {
            mDatas.clear();
        }
    }

    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 means a good fix. Any other code resets both fields to "0.0" so an old fix
        // is not reused; a null location changes nothing.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mGetLongitude = String.valueOf(amapLocation.getLongitude());
                mGetLatitude = String.valueOf(amapLocation.getLatitude());
                Log.i("vvvvvvvvvvvv", "000经度：" + mGetLongitude + "=====纬度：" + mGetLatitude);
            } else {
                mGetLongitude = "0.0";
                mGetLatitude = "0.0";
            }
        }
    }
}
