/*
 * Lists the signed-in user's cleaning tasks and runs a two-scan QR sign-in/sign-out for each one.
 * Both scans are cached in the local CleanSignInOrSignOut table, and the pair is uploaded later in
 * one step. The list comes from CleaningServices through HandlerGetCleanerTask, and each row's
 * button label is chosen from that task's cached row. A scan result reaches onActivityResult, is
 * checked against the row's QR code and is written by checkIsSignIn. The upload sends two requests
 * whose handlers share the mIndex counter, and the cache row is deleted and the list reloaded only
 * after both succeed. A one-shot AMap location fix supplies the stored coordinates, and a sticky
 * EventBus event also triggers a reload.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenrotec.Property.Activity.eventbus.MessageEventCleanerTask;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CleanerTaskList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentCleanerTask2 extends BaseFragment implements AMapLocationListener {

    /**
     * Sign button that checkIsSignIn relabels; convert leaves it pointing at the last row bound,
     * so the click handler re-points it at the tapped row before the scanner opens.
     */
    TextView mTvSign;
    private View view;
    private ListView mLvCleanerTaskList;
    private List<CleanerTaskList> mDatas;
    private BaseListViewAdapter<CleanerTaskList> mAdapter;
    private CleaningServices mServices;
    private TextView mTvNoTask, mTvNoNet;
    /**
     * Filled by queryTimeFromCache from the cache row of mTaskId, then read by the upload and by
     * the details intent.
     */
    private String mSignInTime, mSignOutTime;
    private AMapLocationClientOption mLocationOption = null; //声明AMapLocationClientOption对象
    private AMapLocationClient mlocationClient; //声明AMapLocationClient对象
    private String mLongitude; //当前位置的经纬度
    private String mLatitude;
    /**
     * QR code of the tapped task, set on click; a scan result is accepted only if it equals this
     * value.
     */
    String mCurQrcode; //当前扫描到的二维码
    /**
     * signTime is the yyyy-MM-dd HH:mm:ss stamp of the latest accepted scan; mTaskId selects the
     * cache row that is read, written and deleted.
     */
    String signTime, mSignId, mTaskId;
    SimpleDateFormat mFormat;
    private ZenroTecDBhelp mHelp;
    private SQLiteDatabase mDatabase;
    /**
     * Counts successful upload responses; it is reset to 0 before each pair of requests, so a pair
     * with one failure stops at 1 and leaves the cached row for a retry.
     */
    private int mIndex = 0;

    /**
     * Both upload handlers are created with the fragment on its thread, so their increments of
     * mIndex never interleave and the two responses may arrive in either order.
     */
    @SuppressLint("HandlerLeak")
    private Handler HandlerSignIn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showToast("签到信息上传失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    mIndex += 1;
                    Log.e("uiouio", "111mIndex==" + mIndex);
                    // Whichever handler sees the second success deletes the cached row and
                    // reloads, and that reload's handler closes the loading indicator left open
                    // after the first success.
                    if (mIndex == 2) {
                        Log.e("uiouio", "111mTaskId==" + mTaskId);
                        String[] args = {mTel, mTaskId};
                        mDatabase.delete("CleanSignInOrSignOut", "Tel=? and TaskID=?", args);
                        obtainCleanerTaskData();
                    }
                    break;
            }
        }
    };

    /**
     * Mirrors HandlerSignIn for the sign-out request; only the toast and log text differ.
     */
    @SuppressLint("HandlerLeak")
    private Handler HandlerSignOut = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showToast("签退信息上传失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    mIndex += 1;
                    Log.e("uiouio", "222mIndex==" + mIndex);
                    if (mIndex == 2) {
                        Log.e("uiouio", "222mTaskId==" + mTaskId);
                        String[] args = {mTel, mTaskId};
                        mDatabase.delete("CleanSignInOrSignOut", "Tel=? and TaskID=?", args);
                        obtainCleanerTaskData();
                    }
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler HandlerGetCleanerTask = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Loading is closed for every message, before the switch, so failures and successes
            // both end it.
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showToast("获取数据失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    // A null payload shows the no-task text, while a non-null but empty list still
                    // shows the (empty) list view.
                    if (msg.obj != null) {
                        mDatas.clear();
                        // Unchecked cast: the payload must be a collection of CleanerTaskList or
                        // this throws ClassCastException.
                        mDatas.addAll((Collection<? extends CleanerTaskList>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mLvCleanerTaskList.setVisibility(View.VISIBLE);
                        mTvNoTask.setVisibility(View.GONE);
                    } else {
                        mLvCleanerTaskList.setVisibility(View.GONE);
                        mTvNoTask.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout is kept across onCreateView calls, and initView rebinds the widgets
        // each time.
        if (null == view) {
            view = inflater.inflate(R.layout.module_fragment_cleaner_task_list, null);
        }
        initView(view);
        return view;
    }

    private void initView(View view) {

        mLvCleanerTaskList = (ListView) view.findViewById(R.id.lv_fragment_cleaner_task_list);
        mTvNoTask = (TextView) view.findViewById(R.id.tv_no_data);
        mTvNoNet = (TextView) view.findViewById(R.id.tv_no_net);
    }

    /**
     * The order matters: the database must be open before initAdapter, because convert queries the
     * cache, and the adapter must exist before obtainCleanerTaskData, because its handler writes
     * into mDatas and mAdapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mServices = new CleaningServices(getActivity());
        mDatas = new ArrayList<>();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (null == mHelp) {
            mHelp = new ZenroTecDBhelp(getActivity());
        }
        if (null == mDatabase) {
            mDatabase = mHelp.getWritableDatabase();
        }
        initLocation();
        initAdapter();
        obtainCleanerTaskData();
    }

    private void obtainCleanerTaskData() {
        // iSInternetState is inherited; when it is false, no request is sent and the list is
        // swapped for the no-network text.
        if (iSInternetState) {
            showLoading();
            mServices.getCleanTaskByCleanerId(mTel, mToken, mSid, HandlerGetCleanerTask);
        } else {
            mLvCleanerTaskList.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects queryTimeFromCache to have run for mTaskId. It sends flag 1 with the sign-in time
     * and flag 0 with the sign-out time, both with the current (not cached) coordinates.
     */
    private void uploadSignInOutInfo(String signID) {
        showLoading();
        mIndex = 0;
        mServices.setTaskSign2(mTel, mToken, 1, mTaskId, signID, mCurQrcode, mSid, mSignInTime, mLatitude, mLongitude, HandlerSignIn);
        mServices.setTaskSign2(mTel, mToken, 0, mTaskId, signID, mCurQrcode, mSid, mSignOutTime, mLatitude, mLongitude, HandlerSignOut);
    }

    private void initLocation() {
        try {
            mlocationClient = new AMapLocationClient(getActivity());
        } catch (Exception e) {
            // Any failure building the client is rethrown unchecked, so fragment creation fails
            // with it.
            throw new RuntimeException(e);
        }
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);//设置定位监听
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        //设置单次定位的时候使用
        mLocationOption.setInterval(2000);
        // With once-location on, a single fix is reported per startLocation, and nothing here
        // restarts it. Until that fix arrives the coordinates stay null, so a sign-in scanned
        // earlier caches null.
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);//给定位客户端对象设置定位参数
        mlocationClient.startLocation();//启动定位
    }

    private void initAdapter() {

        // Each row's label and background come from judgeIsCachedSignInfo. 0 (no cached row) asks
        // for a sign-in scan, 1 (sign-in only) asks for a sign-out scan, and 2 (both times) offers
        // the upload.
        mAdapter = new BaseListViewAdapter<CleanerTaskList>(getActivity(), R.layout.module_list_item_cleaner_task2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, CleanerTaskList cleanerTaskList) {
                mTvSign = (TextView) holder.getView(R.id.tv_signin);
                Log.e("kpikpi", "000mTvSign==" + mTvSign);
                holder.setText(R.id.tv_task_name, cleanerTaskList.Title);
                holder.setText(R.id.tv_task_address, "任务地点：" + cleanerTaskList.Place);
                holder.setText(R.id.tv_task_time, "任务时间：" + cleanerTaskList.WorkDate + " " + cleanerTaskList.WorkTime);
                if (judgeIsCachedSignInfo(cleanerTaskList.Id) == 0) { //代表无记录
                    mTvSign.setText("扫码签到");
                    mTvSign.setBackgroundResource(R.drawable.border5);
                } else if (judgeIsCachedSignInfo(cleanerTaskList.Id) == 1) {
                    mTvSign.setText("扫码签退");
                    mTvSign.setBackgroundResource(R.drawable.border10);
                } else {
                    mTvSign.setText("上传签到/签退数据");
                    mTvSign.setBackgroundResource(R.drawable.border10);
                }

                mTvSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCurQrcode = cleanerTaskList.QrcodeId;
                        // The action is chosen by the button's current text. The upload branch
                        // sets mTaskId first, because queryTimeFromCache filters on it.
                        if (((TextView) view).getText().toString().equals("上传签到/签退数据")) {
                            mTaskId = cleanerTaskList.Id;
                            queryTimeFromCache();
                            uploadSignInOutInfo(cleanerTaskList.SignID);
                        } else {
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            // onActivityResult expects the returned intent to carry mTaskID,
                            // mSignID and result extras.
                            intent.putExtra("TaskID", cleanerTaskList.Id);
                            intent.putExtra("SignID", cleanerTaskList.SignID);
                            mTvSign = (TextView) holder.getConvertView().findViewById(R.id.tv_signin);
                            startActivityForResult(intent, 0);
                        }
                    }
                });
            }
        };
        mLvCleanerTaskList.setAdapter(mAdapter);
        // The row's status (0, 1 or 2) is recovered from its button text, in the same order as
        // convert. For example, a row labelled for sign-out gives 1 and attaches the cached
        // sign-in time with an empty sign-out time.
        mLvCleanerTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), CleanerTaskDetails2.class);
                String taskID = mDatas.get(i).Id;
                String signID = mDatas.get(i).SignID;
                mTaskId = taskID;
                TextView tv_sign = (TextView) view.findViewById(R.id.tv_signin);
                String signStatus = tv_sign.getText().toString();
                int status;
                if (signStatus.equals("扫码签到")) {
                    status = 0;
                } else if (signStatus.equals("扫码签退")) {
                    status = 1;
                } else {
                    status = 2;
                }
                if (status != 0) {
                    queryTimeFromCache();
                    intent.putExtra("SignInTime", mSignInTime);
                    intent.putExtra("SignOutTime", mSignOutTime);
                }
                intent.putExtra("TaskId", taskID);
                intent.putExtra("SignId", signID);
                intent.putExtra("SignStatus", status);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, and a cancelled scan is ignored. requireNonNull throws if
        // the result has no extras.
        if (resultCode == Activity.RESULT_OK) {
            mTaskId = Objects.requireNonNull(data.getExtras()).getString("mTaskID");
            mSignId = data.getExtras().getString("mSignID");
            Bundle bundle = data.getExtras();
            String curQrcode = bundle.getString("result");
            mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = new Date();
            // The stamp is taken when the result arrives, in China locale format, and is used as
            // either the sign-in or the sign-out time.
            signTime = mFormat.format(date);
            // On a mismatch, or if no row was tapped, only a toast is shown and nothing is cached.
            if (mCurQrcode != null && mCurQrcode.equals(curQrcode)) {
                checkIsSignIn();
            } else {
                showToast("请扫描正确的二维码");
            }
        }
    }

    /**
     * Looks only at the first matching row. For example, a row with a SignInTime and a null or
     * empty SignOutTime yields 1.
     */
    private int judgeIsCachedSignInfo(String taskID) {
        int status = 0;
        String tel = UserInformation.getUserInfo().Tel;
        String[] columns = new String[]{"SignOutTime"};
        String[] selectionArgs = new String[]{taskID, tel};
        Cursor cursor = mDatabase.query("CleanSignInOrSignOut", columns, "TaskID=? and Tel=?", selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            String signOutTime = cursor.getString(cursor.getColumnIndex("SignOutTime"));
            if (TextUtils.isEmpty(signOutTime)) {
                status = 1;
            } else {
                status = 2;
            }
        }
        cursor.close();
        return status;
    }

    private void checkIsSignIn() {
        String tel = UserInformation.getUserInfo().Tel;
        String Sid = UserInformation.getUserInfo().Id;
        String[] columns = new String[]{"SignInTime"};
        String[] selectionArgs = new String[]{mTaskId, tel};
        //查询是否已有签到记录
        Cursor cursor = mDatabase.query("CleanSignInOrSignOut", columns, "TaskID=? and Tel=?", selectionArgs, null, null, null);
        // An existing row means this scan is the sign-out. The update hits every row for the task
        // and Tel, and repeating it per cursor row writes the same value again.
        if (cursor.moveToFirst()) {
            Log.e("kpikpi", "当前分支：有签到的记录，则将签退信息更新到本条记录中");
            Log.e("kpikpi", "签退时间==" + signTime);
            do {
                ContentValues values = new ContentValues();
                values.put("SignOutTime", signTime);
                int update = mDatabase.update("CleanSignInOrSignOut", values, "TaskID=? and Tel=?", selectionArgs);
                Log.e("kpikpi", "update==" + update);
            } while (cursor.moveToNext());
            mTvSign.setText("上传签到/签退数据");
            mTvSign.setBackgroundResource(R.drawable.border10);
        } else {
            Log.e("kpikpi", "当前分支：无签到的记录，则将签到信息插入到数据库中");
            Log.e("kpikpi", "签到时间==" + signTime);
            ContentValues values = new ContentValues();
            values.clear();
            values.put("Tel", tel);
            values.put("SignID", mSignId);
            values.put("TaskID", mTaskId);
            values.put("ScanResult", mCurQrcode);
            values.put("Sid", Sid);
            values.put("SignInTime", signTime);
            values.put("Longitude", mLongitude);
            values.put("Latitude", mLatitude);
            mDatabase.insert("CleanSignInOrSignOut", null, values);
            mTvSign.setText("扫码签退");
            mTvSign.setBackgroundResource(R.drawable.border10);
        }
        cursor.close();
    }

    private void queryTimeFromCache() {
        String tel = UserInformation.getUserInfo().Tel;
        String[] columns = new String[]{"SignInTime", "SignOutTime"};
        String[] selectionArgs = new String[]{mTaskId, tel};
        Cursor cursor = mDatabase.query("CleanSignInOrSignOut", columns, "TaskID=? and Tel=?", selectionArgs, null, null, null);
        // If several rows match, the last one wins. If none match, the fields keep their previous
        // values.
        while (cursor.moveToNext()) {
            mSignInTime = cursor.getString(cursor.getColumnIndex("SignInTime"));
            mSignOutTime = cursor.getString(cursor.getColumnIndex("SignOutTime"));
        }
        cursor.close();
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {
            // An error code of 0 marks a successful fix. Otherwise the error is logged and the
            // previous coordinates, possibly null, are kept.
            if (aMapLocation.getErrorCode() == 0) {
                mLongitude = String.valueOf(aMapLocation.getLongitude());
                mLatitude = String.valueOf(aMapLocation.getLatitude());
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("lipengfei666", "错误码===" + aMapLocation.getErrorCode() + "\n" + "错误信息===" + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Being sticky, a matching event posted before registration is delivered when
     * onActivityCreated registers. It is not removed here, so a later registration receives it
     * again. Events that arrive while offline are dropped.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEventCleanerTask msgEvent) {
        if (iSInternetState) {
            Log.e("vpvpvp", "msgEvent==" + msgEvent.getMessage());
            obtainCleanerTaskData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location is stopped here, and no lifecycle method shown restarts it.
        mlocationClient.stopLocation();//停止定位
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client and unregisters from EventBus, so no further sticky events
        // reach this instance.
        mlocationClient.onDestroy();//销毁定位客户端,同时销毁本地定位服务
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }
}
