/*
 * Shows a pending inspection task and lets the inspector confirm it by scanning a QR code.
 * initView reads the task, sign and community ids from the intent, starts a one-shot AMap location
 * fix, and requests the task details, which HandlerGetCheckingDetails renders. Tapping the scan
 * label opens CaptureActivity. When it returns OK, onActivityResult sends the scanned text, the
 * current time and coordinates to setTaskChecked. HandlerScanCheck then opens InspectSucceed and
 * closes this screen, or reports a wrong code. The coordinates come from onLocationChanged, or
 * from the community's stored position when no fix is available.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CleanerTaskDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * 清洁模块 - 巡视员 - 首页任务（我的任务）-待巡视 - 待完成详情  （扫码）
 */

public class InspectorCheckingDetails extends DefaultBaseActivity implements AMapLocationListener {
    private ImageButton mIbtn_back;

    private CleaningServices mServices;
    private TextView mTvTaskName,mTvTaskLocation,mTvTaskTime,mTvCleanerInspectTime,mTvOperateInstruction,mTvCheckStandard,mTvInspectorName,mTvScan,mTvCleanerName,mTvCleanerSignInTime,mTvSignOut;

    private LinearLayout mLinearType;
    /**
     * Written only by onLocationChanged and the fallback in onActivityResult. They are null until
     * a successful fix arrives, and reset to null on a failed one.
     */
    private String mLongitude,mLatitude;
    /**
     * From the "CommunityID", "TaskId" and "SignId" extras. taskId is used for both the details
     * and the check request, signId only for the check, and mCid only to look up fallback
     * coordinates.
     */
    private String mCid,taskId,signId;
    //  声明mlocationClient对象
    private AMapLocationClient mlocationClient;

    @Override
    public void initView() {
        setContentView(R.layout.module_activitv_checking_details2);
        taskId=getIntent().getStringExtra("TaskId");
        signId=getIntent().getStringExtra("SignId");
        mCid=getIntent().getStringExtra("CommunityID");
        mServices=new CleaningServices(InspectorCheckingDetails.this);
        mIbtn_back = findViewById(R.id.header_back);
        ((TextView)findViewById(R.id.header_title)).setText("详情");

        mTvInspectorName = findViewById(R.id.tv_inspector_name);                                    //巡视员
        mTvCleanerName = findViewById(R.id.tv_operator_name);                                       //操作人员
        mTvCleanerInspectTime = findViewById(R.id.tv_inspector_signin_time);                        //巡视时间
        mTvCleanerSignInTime = findViewById(R.id.tv_signin_time);                                   //签到时间
        mTvTaskName = findViewById(R.id.tv_task_name);                                              //任务名
        mTvTaskLocation = findViewById(R.id.tv_task_address);                                       //任务地址
        mTvTaskTime = findViewById(R.id.tv_task_time);                                              //任务时间
        mTvOperateInstruction = findViewById(R.id.tv_operate_instruction);                          //操作说明
        mTvCheckStandard = findViewById(R.id.tv_standard);                                          //检查标准
        mTvSignOut= findViewById(R.id.tv_signout_time);                                             //签退时间
        mTvScan = findViewById(R.id.tv_scan);                                                       //扫码巡视

        mLinearType=findViewById(R.id.ll3);                                                         //操作人员信息
        // Location starts before the details request so that a fix has the whole viewing time to
        // arrive before the user scans.
        initLocation();                                                                             //初始化定位
        obtainDetails();
    }


    /**
     * Nothing is requested, and no spinner appears, when the inherited iSInternetState flag is
     * false.
     */
    private void obtainDetails() {
        if (iSInternetState) {
            showLoading();
            mServices.getCleanTaskDetailsByTaskId(mTel, mToken, taskId, HandlerGetCheckingDetails);
        }
    }
    /**
     * Configures a high-accuracy, single-shot fix and reports it to this activity's
     * onLocationChanged.
     */
    private void initLocation() {
        try {
            mlocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            // The AMapLocationClient constructor declares a checked exception. Rethrowing it
            // unchecked makes initView fail outright instead of continuing with a null client.
            throw new RuntimeException(e);
        }
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        // With once-location set, the client delivers one fix and stops, so mLongitude and
        // mLatitude are normally set at most once per start.
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }
    @Override
    public void initEvent() {
        mIbtn_back.setOnClickListener(this);
        mTvScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId=v.getId();
        if(vId==R.id.header_back){
            finish();
        }
        else if(vId==R.id.tv_scan){
            Intent intent=new Intent(InspectorCheckingDetails.this, CaptureActivity.class);
            // Request code 0 is not checked when the result comes back; any RESULT_OK from this
            // launch is treated as a scan.
            startActivityForResult(intent,0);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Pausing happens whenever the scanner opens, so the coordinates used later are the ones
        // stored before this point or the community fallback.
        mlocationClient.onDestroy();
    }

    /**
     * Receives the result of setTaskChecked. Success passes taskId as "TaskID" to InspectSucceed
     * and finishes this screen. A server-side DATA_FAILURE is read as a wrong QR code, and a
     * transport failure asks the user to retry.
     */
    Handler HandlerScanCheck=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what){
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("巡视失败，请稍请重试");
                    break;
                case BaseServices.DATA_SUCCESS:
                    HashMap<String,String> bundle=new HashMap<>();
                    bundle.put("TaskID",taskId);
                    gotoActivityAndFinish(InspectSucceed.class.getName(),bundle);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("请扫描正确的二维码");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK){
            // The scanner returns its decoded text under the "result" extra. requireNonNull throws
            // if the intent carries no extras.
            String result=Objects.requireNonNull(data.getExtras()).getString("result");
            // Builds the sign time from the device clock in a 24-hour "yyyy-MM-dd HH:mm:ss" form.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
            String signTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            showLoading();
            // When either coordinate is missing, both are replaced from the community's stored
            // "longitude,latitude" string. For example, a stored "x,y" gives x as longitude and y
            // as latitude.
            if(TextUtils.isEmpty(mLongitude)||TextUtils.isEmpty(mLatitude)){
                mLongitude= UserInformation.getLngLat(mCid).split(",")[0];
                mLatitude= UserInformation.getLngLat(mCid).split(",")[1];
            }
            // The argument order puts latitude before longitude, the reverse of the fields'
            // declaration order. The reply is handled by HandlerScanCheck.
            mServices.setTaskChecked(mTel,mToken,taskId,signId,result,mSid,signTime,mLatitude,mLongitude,HandlerScanCheck);
        }
    }

    /**
     * Renders getCleanTaskDetailsByTaskId results. Unlike the handler on the inspected-details
     * screen, it closes the spinner inside each known case, so a message with any other what value
     * leaves it showing.
     */
    Handler HandlerGetCheckingDetails=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null){
                        CleanerTaskDetails details= (CleanerTaskDetails)msg.obj;
                        if(details.Type==0){
                            mLinearType.setVisibility(View.VISIBLE);
                            mTvCleanerName.setText("操作人员：" + details.CleanerName);
                            // Sign-out and sign-in are tested separately here. Index 1 of Sign is
                            // read only when cleaner_signOut is true, and index 0 only when
                            // cleaner_signIn is true.
                            if (details.cleaner_signOut) {
                                mTvSignOut.setText("签退时间：" + details.Sign.get(1).Created);
                            } else {
                                mTvSignOut.setText("签退时间：-");
                            }
                            if (details.cleaner_signIn) {
                                mTvCleanerSignInTime.setText("签到时间：" + details.Sign.get(0).Created);
                            } else{
                                mTvCleanerSignInTime.setText("签到时间：-");
                            }
                        }else{
                            mLinearType.setVisibility(View.GONE);
                        }
                        mTvInspectorName.setText("巡视人员：" + details.CheckerName);                               //巡视人员
                        if (details.checkeder) {
                            mTvCleanerInspectTime.setText("巡视时间：" + details.CheckInfo.get(0).Created);             //巡视时间
                        } else {
                            mTvCleanerInspectTime.setText("巡视时间：-");
                        }
                        mTvTaskName.setText("任务名称：" + details.Title);                                                 //任务名称
                        mTvTaskLocation.setText("任务地点：" + details.Place);                                           //任务地点
                        mTvTaskTime.setText("任务时间：" + details.WorkDate + " " + details.WorkTime);                //任务时间
                        mTvOperateInstruction.setText(details.Memo);                                             //操作说明
                        mTvCheckStandard.setText(details.Standard);                                              //检查标准
                    }
                    closeLoading();
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored and keeps earlier values. Error code 0 means success; any
        // other code clears both fields, so the next submission uses the community fallback.
        if(null != aMapLocation){
            if(aMapLocation.getErrorCode() == 0){
                mLongitude= String.valueOf(aMapLocation.getLongitude());
                mLatitude= String.valueOf(aMapLocation.getLatitude());
            }else{
                mLongitude =null;
                mLatitude =null;
            }
        }
    }
}
