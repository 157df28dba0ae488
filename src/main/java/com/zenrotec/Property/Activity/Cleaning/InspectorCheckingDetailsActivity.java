/*
 * Shows one cleaning task's details to an inspector and lets them record an inspection by scanning
 * a QR code. initView reads TaskId and SignId from the launching intent, starts a location client
 * that refreshes mLongitude and mLatitude every 2000 ms, and requests the task details. Those
 * details arrive in handler_getCleanTaskDetailsByTaskId, which fills the views according to the
 * task's status. Tapping the scan row opens CaptureActivity, and an OK result uploads the scanned
 * text with the current time and the last stored coordinates through setTaskChecked. When that
 * upload succeeds, mHandler_signIn requests the details again so the screen shows the new server
 * state.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InspectorCheckingDetailsActivity extends DefaultBaseActivity implements AMapLocationListener {

    private TextView mTvtitle;// 标题文本
    private TextView mTvCleanerName, mTvCleanerCompleteTime, mTvCleanerSignInTime, mTvTaskName, mTvTaskLocation, mTvTaskTime, mTvOperateInstruction, mTvCheckStandard;
    private LinearLayout mLcompleteTime;
    private LinearLayout mLcleanerName;
    private LinearLayout mLlsignInTime;
    private LinearLayout mLcleanerName2;
    private ImageButton mIbtn_back;
    private RelativeLayout mRlScan;

    /**
     * Both come from the launching intent; taskId is used for every details request, and taskId
     * and signId are both sent with the inspection upload.
     */
    private String taskId, signId;
    private CleaningServices mServices;
    /**
     * Holds at most one entry, because the details handler clears the list before adding the
     * newest result, so index 0 is always the task shown on screen.
     */
    private List<CleanerTaskDetails> mDatas;
    private AMapLocationClient mlocationClient;
    /**
     * Text of the last successful fix, written by onLocationChanged and read when the scan result
     * is uploaded; both stay null until a fix with error code 0 arrives.
     */
    private String mLongitude;
    private String mLatitude;
    private AMapLocationClientOption mLocationOption = null;

    @Override
    public void initView() {
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.module_activitv_checking_details);

        // These keys match the extras that InspectorCheckingFragment puts when a row is tapped; a
        // missing extra gives null, which is passed on to the service calls unchanged.
        taskId = getIntent().getStringExtra("TaskId");
        signId = getIntent().getStringExtra("SignId");

        Log.i("devlog666", "待巡视列表 详情页面的mTaskId===" + taskId);

        mDatas = new ArrayList<>();
        mServices = new CleaningServices(this);

        //设置标题栏样式，左边返回按钮可见，标题为详情
        mIbtn_back = (ImageButton) findViewById(R.id.header_back);
        mIbtn_back.setVisibility(View.VISIBLE);
        mTvtitle = (TextView) findViewById(R.id.header_title);
        mTvtitle.setText("详情");

        mTvCleanerName = (TextView) findViewById(R.id.tv_checking_details_cleanerName);
        mTvCleanerCompleteTime = (TextView) findViewById(R.id.tv_checking_details_completeTime);
        mTvCleanerSignInTime = (TextView) findViewById(R.id.tv_checking_details_signTime);
        mTvTaskName = (TextView) findViewById(R.id.tv_checking_details_taskName);
        mTvTaskLocation = (TextView) findViewById(R.id.tv_checking_details_taskLocation);
        mTvTaskTime = (TextView) findViewById(R.id.tv_checking_details_taskTime);
        mTvOperateInstruction = (TextView) findViewById(R.id.tv_checking_details_operateInstruction);
        mTvCheckStandard = (TextView) findViewById(R.id.tv_checking_details_standard);

        mLcleanerName = (LinearLayout) findViewById(R.id.ll_checking_details_cleanerName);
        mLcleanerName2 = (LinearLayout) findViewById(R.id.ll_checking_details_cleanerName2);
        mLcompleteTime = (LinearLayout) findViewById(R.id.ll_checking_details_completeTime);
        mLlsignInTime = (LinearLayout) findViewById(R.id.ll_checking_details_signInTime);
        // The scan row is shown or hidden only by the details handler, based on the task's
        // checkeder flag.
        mRlScan = (RelativeLayout) findViewById(R.id.rl_checking_details_sign);

        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

        //获取保洁任务详情
        mServices.getCleanTaskDetailsByTaskId(
                UserInformation.getUserInfo().Tel,
                gsApplication.getLabel(),
                taskId,
                handler_getCleanTaskDetailsByTaskId
        );

    }

    /**
     * Receives the result of setTaskChecked. On success it requests the details again, and the
     * details handler then hides the scan row once the server reports the task as checked.
     */
    private Handler mHandler_signIn = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case BaseServices.DATA_SUCCESS:
                    //签到成功后刷新数据
                    mServices.getCleanTaskDetailsByTaskId(
                            UserInformation.getUserInfo().Tel,
                            gsApplication.getLabel(),
                            taskId,
                            handler_getCleanTaskDetailsByTaskId
                    );
                    break;

                case BaseServices.DATA_FAILURE:
                    showTip("签到失败，请稍请重试", 1000);
                    break;

                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("请检查网络", 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Renders one details response; StatusName and the sign-in data decide which cleaner rows
     * appear. Only mLcleanerName2 and mRlScan are switched in both directions, so a row hidden by
     * one response stays hidden after later reloads.
     */
    private Handler handler_getCleanTaskDetailsByTaskId = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {

                        mDatas.clear();
                        mDatas.add((CleanerTaskDetails) msg.obj);

                        CleanerTaskDetails ct = mDatas.get(0);
                        // StatusName is compared with the server's Chinese labels and must not be
                        // null. Any other value fills no text fields but still updates the scan
                        // row below.
                        if (ct.StatusName.equals("已完成")) {

                            //根据任务类型决定是否显示保洁员姓名和时间
                            if (ct.Type == 1) {
                                mLcleanerName2.setVisibility(View.GONE);
                            } else if (ct.Type == 0) {
                                mLcleanerName2.setVisibility(View.VISIBLE);
                                mTvCleanerName.setText(ct.Sign.get(0).name);
                                mTvCleanerCompleteTime.setText(ct.Sign.get(1).Created);
                                mTvCleanerSignInTime.setText(ct.Sign.get(0).Created);
                            }

                            mTvTaskName.setText(ct.Title);
                            mTvTaskLocation.setText(ct.Place);
                            mTvTaskTime.setText(ct.WorkDate + " " + ct.WorkTime);
                            mTvOperateInstruction.setText(ct.Memo);
                            mTvCheckStandard.setText(ct.Standard);

                        } else if (ct.StatusName.equals("未完成")) {
                            // When the cleaner has signed in but not finished, the completion row
                            // is hidden and only Sign entry 0 is shown.
                            if (ct.cleaner_signIn) {
                                mLcompleteTime.setVisibility(View.GONE);
                                mTvCleanerName.setText(ct.Sign.get(0).name);
                                mTvCleanerSignInTime.setText(ct.Sign.get(0).Created);

                                mTvTaskName.setText(ct.Title);
                                mTvTaskLocation.setText(ct.Place);
                                mTvTaskTime.setText(ct.WorkDate + " " + ct.WorkTime);
                                mTvOperateInstruction.setText(ct.Memo);
                                mTvCheckStandard.setText(ct.Standard);

                            } else {
                                // When there is no sign-in yet, all three cleaner rows are hidden
                                // and only the task fields are filled.
                                mLcleanerName.setVisibility(View.GONE);
                                mLcompleteTime.setVisibility(View.GONE);
                                mLlsignInTime.setVisibility(View.GONE);
                                mTvTaskName.setText(ct.Title);
                                mTvTaskLocation.setText(ct.Place);
                                mTvTaskTime.setText(ct.WorkDate + " " + ct.WorkTime);
                                mTvOperateInstruction.setText(ct.Memo);
                                mTvCheckStandard.setText(ct.Standard);
                            }
                        }
                        // This runs for every status, including unrecognised ones: checkeder true
                        // means the inspection is already recorded, so the scan entry is hidden.
                        if (mDatas.get(0).checkeder) {
                            mRlScan.setVisibility(View.GONE);
                        } else {
                            mRlScan.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case BaseServices.DATA_FAILURE:
                    showTip("失败", 1000);
                    break;

                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), 1000);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initEvent() {
        mIbtn_back.setOnClickListener(this);
        mRlScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Request code 0 is never checked in onActivityResult; only the result code matters.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.rl_checking_details_sign:
                Intent scanQRCodeIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(scanQRCodeIntent, 0);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while the activity is paused, so no fixes are taken in the
        // background.
        mlocationClient.stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates restart on resume, so the coordinates are fresh again when a scan result comes
        // back.
        mlocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client; no location calls may follow this.
        mlocationClient.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result is treated as a scan. data and its extras must be non-null, and the QR
        // payload is read from the "result" extra.
        if (resultCode == RESULT_OK) {//扫码界面回调，在此获取扫描二维码的返回值
            String ScanQRCodeSignInResult = data.getExtras().getString("result");
            //取到当前时间，然后上传签到
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            String signInTime = sdf.format(date);

            Log.i("devlog888", "taskId==" + taskId);
            Log.i("devlog888", "signId==" + signId);
            // The argument order is phone, label, task, sign, scanned text, user id, time,
            // longitude, latitude. The coordinates may still be null if no successful fix has
            // arrived yet.
            mServices.setTaskChecked(
                    UserInformation.getUserInfo().Tel,
                    gsApplication.getLabel(),
                    taskId,
                    signId,
                    ScanQRCodeSignInResult,
                    UserInformation.getUserInfo().Id,
                    signInTime,
                    mLongitude,//经度
                    mLatitude,//纬度
                    mHandler_signIn
            );
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {//获取定位后的回调方法
        // An error code of 0 means success. On failure the previous coordinates are kept, so an
        // upload uses the last good fix.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功，记录经纬度
                mLongitude = String.valueOf(amapLocation.getLongitude());//获取经度
                mLatitude = String.valueOf(amapLocation.getLatitude());//获取纬度
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("devlog666", "错误码===" + amapLocation.getErrorCode() + "\n" + "错误信息===" + amapLocation.getErrorInfo());
            }
        }
    }

}
