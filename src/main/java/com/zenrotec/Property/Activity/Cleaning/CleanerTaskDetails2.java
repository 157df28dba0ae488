/*
 * Shows one cleaning task's details and walks the worker through a QR-scan sign-in, then a
 * sign-out, storing each step in a local SQLite table before both are uploaded together. initView
 * reads the task id, sign id and sign status (0, 1 or 2) from the launching Intent, sets the
 * labels, requests the task details and starts a single location fix whose coordinates are stored
 * with the sign record. Each accepted scan in onActivityResult stamps the current time, checks the
 * code against the local database and advances the status. At status 2 the same button sends both
 * records instead, and their two handlers share one success counter. Pressing back posts a sticky
 * event only when the status changed here.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CleanerTaskDetails2 extends DefaultBaseActivity implements AMapLocationListener {
    private ImageButton mIbtn_back;
    private TextView mTvtittle;
    private TextView mTv_taskName, mTv_taskTime, mTv_taskLocation, mTvSignIn, mTvSignOut, mTv_operateInstruction, mTv_checkstandard, mTv_Scan;
    private RelativeLayout mReScan;
    private String signId, taskId;
    private com.zenrotec.business.Entities.CleanerTaskDetails mDatas;
    private String mSignInTime, mSignOutTime;
    /**
     * Drives which time a scan stamps and what the scan button does; checkIsSignIn moves it from 0
     * to 1 to 2.
     */
    private int mSignStatus;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption = null;
    SimpleDateFormat mFormat;
    private String mLongitude, mLatitude;
    /**
     * Set after a local sign step or a completed upload; read on back to decide whether to post
     * the sticky MessageEventCleanerTask.
     */
    private boolean isChangeStatus = false;
    private CleaningServices mServices;
    /**
     * Counts successful replies across both upload handlers; uploadSignInOutInfo resets it to 0
     * before sending.
     */
    private int mIndex = 0;
    private ZenroTecDBhelp mHelp;
    private SQLiteDatabase mDatabase;
    // 扫描结果
    String scanResult = null;
    /**
     * 上传签到数据
     */
    private Handler mHandlerSignIn = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Both requests increment this same counter, so the completion UI runs only on
                    // the second success, whichever handler receives it: a sign-in success makes
                    // 1, then a sign-out success makes 2 and closes the loading view.
                    mIndex++;

                    if (mIndex == 2) {
                        closeLoading();
                        showTip(String.valueOf(msg.obj));
                        isChangeStatus = true;
                        mReScan.setVisibility(View.GONE);


                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // mIndex is left unchanged here, so the other request's success alone cannot
                    // reach 2.
                    closeLoading();
                    showTip("签到数据上传失败");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip("签到数据上传失败");
                    break;
                default:
                    break;
            }


            super.handleMessage(msg);
        }
    };
    /**
     * 上传签退数据
     */
    private Handler mHandlerSignOut = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    mIndex++;
                    if (mIndex == 2) {
                        closeLoading();
                        // The tip shows the message object of whichever reply brought the count to
                        // 2.
                        showTip(String.valueOf(msg.obj));
                        isChangeStatus = true;
                        mReScan.setVisibility(View.GONE);


                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip("签退数据上传失败");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip("签退数据上传失败");
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private Handler HandlerGetDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading is closed for every reply; failures are otherwise only logged.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // The labels are filled only for a non-null payload; otherwise they keep their
                    // layout text.
                    if (msg.obj != null) {
                        mDatas = (com.zenrotec.business.Entities.CleanerTaskDetails) msg.obj;//获取任务详情

                        mTv_taskName.setText("任务名称：" + mDatas.Title);
                        mTv_taskTime.setText("任务时间：" + mDatas.WorkDate + " " + mDatas.WorkTime);
                        mTv_taskLocation.setText("任务地点：" + mDatas.Place);
                        mTv_operateInstruction.setText(mDatas.Memo);
                        mTv_checkstandard.setText(mDatas.Standard);

                    }

                    break;
                case BaseServices.DATA_FAILURE:
                    Log.i("sss", "sss");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("sss", "ssss");
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_clean_cleaner_task_details2);
        // 获取传值
        taskId = this.getIntent().getStringExtra("TaskId");
        signId = this.getIntent().getStringExtra("SignId");
        mSignStatus = this.getIntent().getIntExtra("SignStatus", 0);
        mServices = new CleaningServices(this);

        mIbtn_back = (ImageButton) this.findViewById(R.id.header_back);
        mTvtittle = (TextView) this.findViewById(R.id.header_title);
        mTvtittle.setText("任务详情");


        mTv_taskName = (TextView) this.findViewById(R.id.tv_task_name);//任务名称
        mTv_taskTime = (TextView) this.findViewById(R.id.tv_task_time);//任务时间
        mTv_taskLocation = (TextView) this.findViewById(R.id.tv_task_address);//任务地点
        mTvSignIn = (TextView) this.findViewById(R.id.tv_signin_time);//签到时间
        mTvSignOut = (TextView) this.findViewById(R.id.tv_signout_time);//签退时间
        mTv_operateInstruction = (TextView) this.findViewById(R.id.tv_operate_instruction);//作业指导
        mTv_checkstandard = (TextView) this.findViewById(R.id.tv_standard);//查看标准
        mReScan = (RelativeLayout) this.findViewById(R.id.rl);
        mTv_Scan = (TextView) this.findViewById(R.id.tv_scan);

        // The helper and the writable database are opened once and kept for the activity, and
        // isValidQrcode and checkIsSignIn both query through mDatabase.
        if (mHelp == null) {
            mHelp = new ZenroTecDBhelp(this);
        }
        if (mDatabase == null) {
            mDatabase = mHelp.getWritableDatabase();
        }

        if (mSignStatus == 0) {//0表示未签，1表示已签到，2表示已签退
            mTvSignIn.setText("签到时间：-");//签到时间
            mTvSignOut.setText("签退时间：-");//签退时间

        } else {//表示签过到或已经签退，只有签退和已签退状态
            // For status 1 or 2 the sign-in time comes from the Intent rather than from a scan, so
            // an upload at status 2 sends the times that were passed in.
            mSignInTime = this.getIntent().getStringExtra("SignInTime");
            mTvSignIn.setText("签到时间：" + mSignInTime);
            mTv_Scan.setBackgroundResource(R.drawable.border10);

            if (mSignStatus == 1) {//已经签到，还未签退
                mTvSignOut.setText("签退时间：-");//签退时间
                mTv_Scan.setText("扫描签退");

            } else {//签到和签退都已完成
                mSignOutTime = this.getIntent().getStringExtra("SignOutTime");
                mTvSignOut.setText("签退时间：" + mSignOutTime);//签退时间
                // This label is matched literally in onClick to choose upload over scanning and is
                // set again in checkIsSignIn, so all three places must change together.
                mTv_Scan.setText("上传签到/签退数据");
            }
        }
        /*
         * 获取任务详情，请求网络数据
         */
        obtainDetails();
        initLocation();
    }

    /**
     * 获取任务详情网络数据
     */
    private void obtainDetails() {
        // No request is made unless iSInternetState is true, and then no loading view is shown
        // either.
        if (iSInternetState == true) {
            showLoading();
            mServices.getCleanTaskDetailsByTaskId(mTel, mToken, taskId, HandlerGetDetails);
        }
    }

    /**
     * 上传签到/签退数据
     */

    private void uploadSignInOutInfo() {
        showLoading();
        mIndex = 0;

        // The first call passes 1 with the sign-in time and the second passes 0 with the sign-out
        // time; both send the same scanResult and the coordinates current at this moment.
        mServices.setTaskSign2(mTel, mToken, 1, taskId, signId, scanResult, mSid, mSignInTime, mLatitude, mLongitude, mHandlerSignIn);//签到上传服务器
        mServices.setTaskSign2(mTel, mToken, 0, taskId, signId, scanResult, mSid, mSignOutTime, mLatitude, mLongitude, mHandlerSignOut);//签退上传服务器

    }

    /**
     * * 初始化定位
     */

    private void initLocation() {
        //初始化client
        try {
            mlocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            // Any construction failure is rethrown unchecked and propagates out of initView.
            throw new RuntimeException(e);
        }


        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                if (isChangeStatus) {

                    // The event carries an empty string; only its posting signals the change.
                    EventBus.getDefault().postSticky(new MessageEventCleanerTask(""));
                }
                finish();
                break;
            case R.id.tv_scan:
                // The label text selects the action; every other label opens the scanner with
                // request code 0.
                if (mTv_Scan.getText().toString().equals("上传签到/签退数据")) {
                    uploadSignInOutInfo();
                } else {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        //销毁定位客户端
        mlocationClient.onDestroy();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result is treated as a scan.
        if (resultCode == RESULT_OK) {


            if (data.getExtras() != null) {
                scanResult = data.getExtras().getString("result");

            }

            // The pattern gives a 19-character local time such as year-month-day
            // hours:minutes:seconds. The time is stamped before validation, so a rejected code
            // still overwrites the in-memory time.
            mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // Status 2 stamps no time.
            if (mSignStatus == 0) {
                mSignInTime = mFormat.format(new Date());
            } else if (mSignStatus == 1) {
                mSignOutTime = mFormat.format(new Date());
            }


            if (isValidQrcode(scanResult)) {
                checkIsSignIn();

            } else {
                showTip("请扫描正确的二维码");

            }


        }


    }

    /*
    从SQLite数据库查找该二维码是否存在，是否是有效的二维码
     */
    private boolean isValidQrcode(String qrcode) {
        boolean isValid = false;
        // This local shadows the inherited mTel, so the lookup uses the Tel from UserInformation,
        // while checkIsSignIn uses the inherited field.
        String mTel = UserInformation.getUserInfo().Tel;
        String[] mCoumns = new String[]{"TaskID"};
        String selection = "Qrcode=? and Tel=?";//当前字段的查询条件
        String[] selectionArgs = {qrcode, mTel};//查询的参数值
        // Any row whose Qrcode and Tel both match counts as valid; its TaskID is not compared with
        // this task.
        Cursor cursor = mDatabase.query("", mCoumns, selection, selectionArgs, null, null, null);//查询并获得游标
        if (!cursor.moveToFirst()) {//游标定位到第一行失败，即当前二维码不存在
            isValid = false;
        } else {
            isValid = true;
        }
        Log.e("kpikpi", "当前二维码是否存在任务列表中==" + isValid);
        cursor.close();
        return isValid;
    }


    private void checkIsSignIn() {
        // These arguments are used only by the sign-out update.
        String[] whereArgs = {taskId, mTel};
        Log.e("kpikpi", "111mSignStatus==" + mSignStatus);
        if (mSignStatus == 0) {//未签操作
            // An empty or null scan returns before the insert, with no tip and no status change.
            if (TextUtils.isEmpty(scanResult)) {
                return;
            }
            //签到数据保存到本地表里
            ContentValues values = new ContentValues();
            values.clear();
            values.put("Tel", mTel);
            values.put("SignID", signId);
            values.put("TaskID", taskId);
            values.put("ScanResult", scanResult);
            values.put("Sid", mSid);
            values.put("SignInTime", mSignInTime);
            values.put("Longitude", mLongitude);
            values.put("Latitude", mLatitude);
            // Each sign-in inserts a new row, and the insert result is not checked.
            mDatabase.insert("CleanSignInOrSignOut", null, values);


            mTv_Scan.setText("扫描签退");
            mTv_Scan.setBackgroundResource(R.drawable.border10);
            mTvSignIn.setText("签到时间：" + mSignInTime);
            mTvSignOut.setText("签退时间：-");
            // Moving to 1 sends the next accepted scan to the sign-out branch.
            mSignStatus = 1;
            isChangeStatus = true;

        } else {//签退操作，此时签过到
            //签退的时间保存到本地库里
            ContentValues values = new ContentValues();
            values.put("SignOutTime", mSignOutTime);
            // The update matches every row with this task and Tel, so all sign-in rows for the
            // task receive the same sign-out time.
            mDatabase.update("CleanSignInOrSignOut", values, "TaskID=? and Tel=?", whereArgs);

            mTv_Scan.setText("上传签到/签退数据");
            mTv_Scan.setBackgroundResource(R.drawable.border10);
            mTvSignIn.setText("签到时间：" + mSignInTime);
            mTvSignOut.setText("签退时间：" + mSignOutTime);
            // Status 2 plus the upload label means the next tap uploads instead of scanning.
            mSignStatus = 2;
            isChangeStatus = true;

        }
        Log.e("kpikpi", "222mSignStatus==" + mSignStatus);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Coordinates are stored as strings of the doubles only when the error code is 0; on
            // any other code they keep their previous values, which start as null.
            if (amapLocation.getErrorCode() == 0) {
                mLongitude = String.valueOf(amapLocation.getLongitude());
                mLatitude = String.valueOf(amapLocation.getLatitude());


            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("location", "错误码===" + amapLocation.getErrorCode() + "\n" + "错误信息===" + amapLocation.getErrorInfo());
            }
        }

    }


}
