/*
 * Runs the inspector's QR check-in for one cleaning task in two stages: it scans and stores the
 * check-in locally, then uploads it. initView reads the task, sign and expected QR ids from the
 * Intent, opens the local database, starts a one-shot location fix and requests the task details.
 * When the details arrive they are shown, and a locally stored check-in for this phone number and
 * task turns the scan button into an upload button. A scan whose result matches the expected QR id
 * is saved to the InspectSignIn table with the current time and the last known coordinates. A
 * successful upload deletes that row and moves on to InspectSucceed.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Entities.CleanerTaskDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * 开始巡视二维码扫描页
 */
public class InspectorCheckingDetails2 extends DefaultBaseActivity implements AMapLocationListener {
    private ImageButton mIbtn_back;

    private TextView mTvInspectorName;
    private TextView mTvCleanerName;
    private TextView mTvTaskName;
    private TextView mTvTaskLocation;
    private TextView mTvTaskTime;
    private TextView mTvInspectorTime;
    private TextView mTvCleanerSignInTime;
    private TextView mTvSignOut;
    private TextView mTvOperateInstruction;
    private TextView mTvCheckStandard;
    private LinearLayout mLinearType;
    private TextView mTvScan;
    private String taskId;
    private String signId;
    private String mQrcodeId;
    private CleaningServices mServices;
    private AMapLocationClient mlocationClient;
    private String mLatitude;
    private String mLongitude;
    private String mSignTime;
    private String mScanResult;
    private SQLiteDatabase mDatabase;
    private ZenroTecDBhelp mHelp;
    private SimpleDateFormat mFormat;

    /**
     * Runs after setTaskChecked finishes. Only on success is the local InspectSignIn row for this
     * phone and task deleted, so a failed upload keeps it and a later tap on the button retries
     * with the same stored time.
     */
    Handler HandlerScanCheck = new Handler() {
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    String whereClause = "Tel=? and TaskID=?";
                    String[] whereArgs = {mTel, taskId};
                    mDatabase.delete("InspectSignIn", whereClause, whereArgs);
                    // The result screen receives the task id under the key "TaskID", while this
                    // screen reads its own id under "TaskId".
                    startActivity(new Intent(InspectorCheckingDetails2.this, InspectSucceed.class).putExtra("TaskID", taskId));

                    finish();
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("签到信息上传失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Receives the CleanerTaskDetails result of obtainData. A success whose obj is null leaves
     * every view unchanged.
     */
    Handler HandlerGetCheckingDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        CleanerTaskDetails item = (CleanerTaskDetails) msg.obj;
                        mTvInspectorName.setText("巡视人员：" + item.CheckerName);
                        mTvCleanerName.setText("操作人员：" + item.CleanerName);
                        mTvTaskName.setText("任务名称：" + item.Title);
                        mTvTaskLocation.setText("任务地点：" + item.Place);
                        mTvTaskTime.setText("任务时间：" + item.WorkDate + " " + item.WorkTime);
                        mTvOperateInstruction.setText(item.Memo);
                        mTvCheckStandard.setText(item.Standard);

                        // Type为0时显示保洁签到/签退时间区域，否则隐藏
                        if (item.Type == 0) {
                            mLinearType.setVisibility(View.VISIBLE);
                            queryCleanerSignTime();
                        } else {
                            mLinearType.setVisibility(View.GONE);
                        }


                        // Runs after the details are filled in, so reopening this screen with an
                        // unsent local check-in shows its time and the upload label.
                        queryTimeAndUpdateTextviewStatus();

                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activitv_checking_details2);
        // All three ids come from the launching Intent. mQrcodeId must not be null, because
        // onActivityResult calls equals on it.
        taskId = getIntent().getStringExtra("TaskId");
        signId = getIntent().getStringExtra("SignId");
        mQrcodeId = getIntent().getStringExtra("QrcodeId");
        mServices = new CleaningServices(this);
        // The pattern gives a 19-character local timestamp to the second, which is stored as
        // SignInTime and later sent as the sign time.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        mIbtn_back = (ImageButton) findViewById(R.id.header_back);
        ((TextView) findViewById(R.id.header_title)).setText("详情");
        mTvInspectorName = (TextView) findViewById(R.id.tv_inspector_name);
        mTvCleanerName = (TextView) findViewById(R.id.tv_operator_name);
        mTvInspectorTime = (TextView) findViewById(R.id.tv_inspector_signin_time);
        mTvCleanerSignInTime = (TextView) findViewById(R.id.tv_signin_time);
        mTvSignOut = (TextView) findViewById(R.id.tv_signout_time);
        mTvTaskName = (TextView) findViewById(R.id.tv_task_name);
        mTvTaskLocation = (TextView) findViewById(R.id.tv_task_address);
        mTvTaskTime = (TextView) findViewById(R.id.tv_task_time);
        mTvOperateInstruction = (TextView) findViewById(R.id.tv_operate_instruction);
        mTvCheckStandard = (TextView) findViewById(R.id.tv_standard);
        mLinearType = (LinearLayout) findViewById(R.id.ll3);
        mTvScan = (TextView) findViewById(R.id.tv_scan);
        // The database is opened before the details request starts, because the details handler
        // queries it.
        if (mHelp == null) {
            mHelp = new ZenroTecDBhelp(this);
        }

        if (mDatabase == null) {
            mDatabase = mHelp.getWritableDatabase();
        }
        initLocation();
        obtainData();
    }

    private void obtainData() {
        // With no connection, nothing is requested and no loading indicator or tip is shown.
        if (iSInternetState) {
            showLoading();
            mServices.getCleanTaskDetailsByTaskId(mTel, mToken, taskId, HandlerGetCheckingDetails);
        }
    }

    private void uploadSignInfo(String mSignOutTime) {
        if (iSInternetState) {
            showLoading();
            // The coordinates are whatever onLocationChanged last stored, so they are null if no
            // fix has arrived.
            mServices.setTaskChecked(mTel, mToken, taskId, signId, mQrcodeId, mSid, mSignOutTime, mLatitude, mLongitude, HandlerScanCheck);
        }
    }

    private void initLocation() {
        try {

            // A failure to create the client is rethrown unchecked, so the activity cannot run
            // without a location client.
            mlocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        option.setInterval(2000);
        //设置为单次定位
        option.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(option);
        //启动定位客户端
        mlocationClient.startLocation();
    }

    @Override
    public void initEvent() {
        mIbtn_back.setOnClickListener(this);
        mTvScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.header_back) {
            finish();
        } else if (id == R.id.tv_scan) {
            scanToInspect();
        }
    }

    private void scanToInspect() {
        // The button's label holds the state: the upload label means a matching scan is already
        // stored, and any other label opens the scanner with request code 0.
        if (mTvScan.getText().toString().equals("上传签到时间")) {
            uploadSignInfo(queryTime());
        } else {
            startActivityForResult(new Intent(this, CaptureActivity.class), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once the client is destroyed here, no further location updates arrive after the screen
        // is paused.
        mlocationClient.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan is ignored. requireNonNull throws if the result Intent carries no
        // extras.
        if (resultCode == RESULT_OK) {
            mScanResult = Objects.requireNonNull(data.getExtras()).getString("result");
            // The time is taken when the scan returns, not when the upload happens, and that
            // stored time is what gets uploaded.
            mSignTime = mFormat.format(new Date());
            if (mQrcodeId.equals(mScanResult)) {
                checkIsSignIn();
            } else {
                showTip("请扫描正确的二维码");
            }
        }
    }

    private String queryTime() {
        // Returns the SignInTime of the last row that matches, or null when none does. The loop
        // overwrites time for each row, so duplicate rows resolve to the last one read.
        String time = null;
        String columns[] = {"SignInTime"};
        String selection = "TaskID=? and Tel=?";
        String selectionArgs[] = {taskId, mTel};
        Cursor cursor = mDatabase.query("InspectSignIn", columns, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                time = cursor.getString(cursor.getColumnIndex("SignInTime"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return time;
    }

    private void queryTimeAndUpdateTextviewStatus() {
        String time = queryTime();
        // An empty or missing time keeps the default scan button and shows a dash.
        if (TextUtils.isEmpty(time)) {
            mTvInspectorTime.setText("巡视时间：-");
        } else {
            mTvInspectorTime.setText("巡视时间：" + time);
            mTvScan.setText("上传签到时间");
            mTvScan.setBackgroundResource(R.drawable.border10);
        }
    }

    /**
     * Fills the cleaner sign-in and sign-out labels from the first matching CleanSignInOrSignOut
     * row. A missing row or an empty column shows a dash.
     */
    private void queryCleanerSignTime() {
        String signInTime = null;
        String signOutTime = null;
        String columns[] = {"SignInTime", "SignOutTime"};
        String selection = "TaskID=? and Tel=?";
        String selectionArgs[] = {taskId, mTel};
        Cursor cursor = mDatabase.query("CleanSignInOrSignOut", columns, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            signInTime = cursor.getString(cursor.getColumnIndex("SignInTime"));
            signOutTime = cursor.getString(cursor.getColumnIndex("SignOutTime"));
        }
        cursor.close();
        if (TextUtils.isEmpty(signInTime)) {
            mTvCleanerSignInTime.setText("签到时间：-");
        } else {
            mTvCleanerSignInTime.setText("签到时间：" + signInTime);
        }
        if (TextUtils.isEmpty(signOutTime)) {
            mTvSignOut.setText("签退时间：-");
        } else {
            mTvSignOut.setText("签退时间：" + signOutTime);
        }
    }

    /**
     * Inserts a new row without checking for an existing one. After this the button switches to
     * upload mode, so the next tap sends the data instead of scanning again.
     */
    private void checkIsSignIn() {
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put("Tel", mTel);
        cv.put("SignID", signId);
        cv.put("TaskID", taskId);
        cv.put("ScanResult", mScanResult);
        cv.put("Sid", mSid);
        cv.put("SignInTime", mSignTime);
        cv.put("Longitude", mLongitude);
        cv.put("Latitude", mLatitude);
        mDatabase.insert("InspectSignIn", null, cv);
        mTvScan.setText("上传签到时间");
        mTvScan.setBackgroundResource(R.drawable.border10);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 means the fix succeeded. Any other code leaves the earlier
            // coordinates in place, which may still be null.
            if (amapLocation.getErrorCode() == 0) {
                mLongitude = String.valueOf(amapLocation.getLongitude()); // 得到经度
                mLatitude = String.valueOf(amapLocation.getLatitude()); // 得到纬度
            } else {
                // 记录定位失败的错误码和错误信息
                Log.e("LocationLog", "错误码===" + amapLocation.getErrorCode() + "\n" + "错误信息===" + amapLocation.getErrorInfo());
            }
        }
    }
}
