/*
 * Shows a cleaning task and lets the cleaner sign in or out by scanning a code. initView reads the
 * task, sign and community ids and the sign status from the intent, starts a one-shot AMap
 * location request and fetches the task details. HandlerGetDetails renders those details and turns
 * them into sign-in or sign-out state. The scan label opens CaptureActivity, and its result, the
 * current time and the coordinates are sent to setTaskSign. A successful reply on mHandler_signIn
 * fetches the details again, so the page and the posted EventBus events reflect the new state.
 * Coordinates come from onLocationChanged, or from the community's stored coordinates when no fix
 * is available.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenrotec.Property.Activity.eventbus.MessageEventCleanerTask;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 保洁任务详情
 */
public class CleanerTaskDetails extends DefaultBaseActivity implements AMapLocationListener {
    private static final String TAG = "CleanerTaskDetails";
    private TextView mTv_taskName;//任务名称
    private TextView mTv_taskTime;//任务时间
    private TextView mTv_taskLocation;//任务地点
    private TextView mTv_operateInstruction;//操作说明
    private TextView mTv_checkstandard;//考核标准
    private TextView mTvSignIn;//签到
    private TextView mTvSignOut;//签退
    private TextView mTv_Scan;
    private ImageButton mIbtn_back;
    private RelativeLayout mReScan;//扫描区域

    private CleaningServices mServices;
    private String taskId;
    private String signId;
    private String mCid;
    /**
     * Sign status passed by the caller, or -1 when the extra is missing; only the value 0 lets a
     * sign-in reply post the sign-in event.
     */
    private int isSign;

    //定位信息
    private AMapLocationClient mlocationClient;
    /**
     * Filled by onLocationChanged as decimal strings and set to null after a failed fix, which
     * makes onActivityResult fall back to the community coordinates.
     */
    private String mLatitude;
    private String mLongitude;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_clean_cleaner_task_details2);

        Intent intent = getIntent();
        taskId = intent.getStringExtra("TaskId");
        signId = intent.getStringExtra("SignId");
        mCid = intent.getStringExtra("CommunityID");
        isSign = intent.getIntExtra("SignStatus", -1);

        mServices = new CleaningServices(this);
        mIbtn_back = findViewById(R.id.header_back);
        TextView mTv_tittle = findViewById(R.id.header_title);
        mTv_tittle.setText("任务详情");

        mTv_taskName = findViewById(R.id.tv_task_name);
        mTv_taskTime = findViewById(R.id.tv_task_time);
        mTv_taskLocation = findViewById(R.id.tv_task_address);
        mTvSignIn = findViewById(R.id.tv_signin_time);
        mTvSignOut = findViewById(R.id.tv_signout_time);
        mTv_operateInstruction = findViewById(R.id.tv_operate_instruction);
        mTv_checkstandard = findViewById(R.id.tv_standard);
        mReScan = findViewById(R.id.rl);
        mTv_Scan = findViewById(R.id.tv_scan);

        // Location starts before the detail request, so a fix may already be available when the
        // user scans.
        initLocation();  // 初始化定位
        obtainDatas();
    }

    //获取数据
    private void obtainDatas() {
        if (iSInternetState) {
            showLoading();
            mServices.getCleanTaskDetailsByTaskId(mTel, mToken, taskId, HandlerGetDetails);
        }
    }

    /**
     * Handles the reply to setTaskSign. On success the loading indicator is left open and the
     * details are fetched again, and HandlerGetDetails closes it. Failures and request errors
     * close it here and show a tip.
     */
    Handler mHandler_signIn = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip(String.valueOf(msg.obj));
                    mServices.getCleanTaskDetailsByTaskId(mTel, mToken, taskId, HandlerGetDetails);
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(String.valueOf(msg.obj));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip("扫描出错，请重试");
                    break;
            }
            super.handleMessage(msg);
        }

        ;

    };

    Handler HandlerGetDetails = new Handler() {
        public void handleMessage(Message msg) {
            // Closing first means every reply, including failures that only log, ends the loading
            // indicator started by obtainDatas or by the sign flow.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        com.zenrotec.business.Entities.CleanerTaskDetails obj = (com.zenrotec.business.Entities.CleanerTaskDetails) msg.obj;
                        mTv_taskName.setText("任务名称：" + obj.Title);
                        mTv_taskTime.setText("任务时间：" + obj.WorkDate + " " + obj.WorkTime);
                        mTv_taskLocation.setText("任务地点：" + obj.Place);
                        mTv_operateInstruction.setText(obj.Memo);
                        mTv_checkstandard.setText(obj.Standard);
                        // Sign-out is checked first: once signed out, Sign entries 0 and 1 are
                        // shown as the sign-in and sign-out times and the scan area is hidden.
                        if (obj.cleaner_signOut) {
                            mTvSignIn.setText("签到时间：" + obj.Sign.get(0).Created);
                            mTvSignOut.setText("签退时间：" + obj.Sign.get(1).Created);
                            // Hiding the scan area ends the flow; the sticky event posted next
                            // stays on the bus, so a subscriber that registers later still
                            // receives it.
                            mReScan.setVisibility(View.GONE);

                            //发布签退事件
                            EventBus.getDefault().postSticky(new MessageEventCleanerTask("签退"));
                        } else if (obj.cleaner_signIn) {
                            //将扫描改为扫描签退
                            mTv_Scan.setText("扫描签退");
                            // After sign-in the same label and click path serve for sign-out; only
                            // the text and background change, and the next scan goes through the
                            // same setTaskSign call.
                            mTv_Scan.setBackgroundResource(R.drawable.border10);
                            mTvSignIn.setText("签到时间：" + obj.Sign.get(0).Created);
                            mTvSignOut.setText("签退时间：-");
                            // Posted only when the screen was opened with SignStatus 0; with any
                            // other value, including the -1 default, no sign-in event is sent.
                            if (isSign == 0) {
                                //发布签到事件
                                EventBus.getDefault().postSticky(new MessageEventCleanerTask("签到"));
                            }
                        } else {
                            // Neither flag is set, so both times show a dash and the scan label
                            // keeps its layout text.
                            mTvSignIn.setText("签到时间：-");
                            mTvSignOut.setText("签退时间：-");
                        }
                    }
                    break;
                // Failures only log, because the loading indicator was already closed above.
                case BaseServices.DATA_FAILURE:
                    Log.i("sss", "sss");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("sss", "ssss");
                    break;

            }
            super.handleMessage(msg);
        }

        ;

    };

    //初始化定位
    private void initLocation() {
        // A failing constructor is rethrown unchecked, which stops initView before the detail
        // request is made.
        try {
            mlocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void initEvent() {
        mIbtn_back.setOnClickListener(this);
        mTv_Scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.header_back) {
            finish();
        } else if (id == R.id.tv_scan) {
            Intent intent = new Intent(this, CaptureActivity.class);
            // onActivityResult does not check request code 0, so it treats any RESULT_OK return as
            // a scan.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client created in initLocation.
        mlocationClient.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan does nothing; without a connection the user gets a tip instead of a
        // request.
        if (resultCode == RESULT_OK) {
            if (iSInternetState) {
                // Stays null when the result carries no extras, and null is then sent as the
                // scanned content.
                String content = null;
                Bundle extras = data.getExtras();
                if (extras != null) {
                    content = extras.getString("result");
                }
                //获取当前时间字符串
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Date date = new Date();
                // The device's local time at the moment the scan returns is sent as the sign time.
                String content_time = df.format(date);

                showLoading();
                // If either coordinate is missing, both are replaced by the stored community
                // value, split on the comma as longitude then latitude; for example, 120.1,30.2
                // gives longitude 120.1 and latitude 30.2.
                if (TextUtils.isEmpty(mLongitude) || TextUtils.isEmpty(mLatitude)) {
                    mLongitude = UserInformation.getLngLat(mCid).split(",")[0];
                    mLatitude = UserInformation.getLngLat(mCid).split(",")[1];
                }

                //提交扫描签到/签退
                mServices.setTaskSign(mTel, mToken, taskId, signId, content, mSid, content_time, mLatitude,
                        mLongitude, mHandler_signIn);

            } else {
                showTip("请连接网络");
            }

        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored and the earlier coordinates are kept. Error code 0 means a
        // fix; any other code clears both values, so the next scan falls back to the community
        // coordinates.
        if (aMapLocation != null) {
            Log.e(TAG, "onLocationChanged: " + aMapLocation.getErrorCode());
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                Log.e(TAG, "onLocationChanged: " + aMapLocation.getLongitude());
                Log.e(TAG, "onLocationChanged: " + aMapLocation.getLatitude());
                mLongitude = String.valueOf(aMapLocation.getLongitude());
                mLatitude = String.valueOf(aMapLocation.getLatitude());

            } else {
                Log.e(TAG, "onLocationChanged: " + aMapLocation.getErrorInfo());
                mLongitude = null;
                mLatitude = null;
            }
        }
    }
}
