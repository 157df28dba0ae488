/*
 * Lists the cleaner's cleaning tasks and handles QR-code sign-in and sign-out for each task.
 * onActivityCreated creates the service, registers with EventBus, opens the local database, starts
 * a one-shot location fix, sets up the adapter and loads the tasks through HandlerGetCleanerTask.
 * A row's sign button starts the scanner for a result. onActivityResult then takes the returned
 * ids and scanned text, stamps the current time, picks coordinates, and sends everything through
 * setTaskSign. The coordinates come from the latest location fix or, if there is none, from the
 * stored coordinates of the tapped task's community. A successful sign reply, or a
 * MessageEventCleanerTask, reloads the list. Location stops in onStop, and onDestroy destroys the
 * client and leaves EventBus.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.app.Activity;
import android.content.Intent;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentCleanerTask extends BaseFragment implements AMapLocationListener {

    private View view;
    private ListView mLvCleanerTaskList;
    private TextView mTvNoTask, mTvNoNet;
    private List<CleanerTaskList> mDatas;
    private BaseListViewAdapter<CleanerTaskList> mAdapter;
    private CleaningServices mServices;
    /**
     * Opened writable once in onActivityCreated; the null checks keep a repeated call from opening
     * a second helper or connection.
     */
    private SQLiteDatabase mDatabase;
    private ZenroTecDBhelp mHelp;
    /**
     * mCid is set when a sign button is tapped and keys the fallback coordinates; mLongitude and
     * mLatitude come from the location callback and are null after a failed fix.
     */
    private String mCid, mLongitude, mLatitude;
    SimpleDateFormat mFormat;
    TextView mTvSign;
    /**
     * Scan results from the last onActivityResult, overwritten on each successful scan.
     */
    String mTaskId,mSignId,scanResult,signTime;


    public FragmentCleanerTask() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.module_fragment_cleaner_task_list, null);
        }
        Log.e("uiouio","111onCreateView");
        initView(view);
        return view;
    }

    /**
     * Only binds widgets; the data, service and adapter setup waits for onActivityCreated, where
     * the activity is available.
     */
    private void initView(View view) {
        mLvCleanerTaskList = view.findViewById(R.id.lv_fragment_cleaner_task_list);
        mTvNoTask = view.findViewById(R.id.tv_no_data);
        mTvNoNet = view.findViewById(R.id.tv_no_net);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mServices = new CleaningServices(getActivity());
        mDatas = new ArrayList<>();
        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        if (mHelp == null) {
            mHelp = new ZenroTecDBhelp(getActivity());
        }
        if (mDatabase == null) {
            mDatabase = mHelp.getWritableDatabase();
        }

        // Location starts first so a fix can arrive before the user scans, and the adapter exists
        // before the load so the handler can notify it.
        initLocation();
        initAdapter();
        obtainCleanerTaskData();
    }

    private void obtainCleanerTaskData() {
        if (iSInternetState) {
            showLoading();
            // mTel, mToken and mSid are inherited from BaseFragment.
            mServices.getCleanTaskByCleanerId(mTel, mToken, mSid, HandlerGetCleanerTask);
        } else {
            mLvCleanerTaskList.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    private AMapLocationClient mlocationClient;

    private void initLocation() {
        try {
            // The constructor's checked exception is rethrown unchecked, so a client that cannot
            // be created stops the fragment here.
            mlocationClient = new AMapLocationClient(getActivity());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        // With once-location set, only a single fix is requested per startLocation.
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<CleanerTaskList>(getActivity(), R.layout.module_list_item_cleaner_task2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final CleanerTaskList ct) {
                // The field is reassigned for every bound row, so it only holds the most recently
                // bound button; the click listener below works from its own row's ct and holder.
                mTvSign = (TextView) holder.getView(R.id.tv_signin);

                holder.setText(R.id.tv_task_name, ct.Title);
                holder.setText(R.id.tv_task_address, "任务地点：" + ct.Place);
                holder.setText(R.id.tv_task_time, "任务时间：" + ct.WorkDate + " " + ct.WorkTime);

                // IsSign 0 gives the sign-in label, 1 gives sign-out; any other value leaves
                // whatever text and background the recycled row last had.
                if (ct.IsSign == 0) {
                    mTvSign.setText("扫码签到");
                    mTvSign.setBackgroundResource(R.drawable.border5);
                } else if (ct.IsSign == 1) {
                    mTvSign.setText("扫码签退");
                    mTvSign.setBackgroundResource(R.drawable.border10);
                }

                mTvSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Records the community of the tapped row so onActivityResult can look up
                        // fallback coordinates if no location fix exists.
                        mCid = mDatas.get(holder.getPosition()).CommunityId;
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        intent.putExtra("TaskID", ct.Id);
                        intent.putExtra("SignID", ct.SignID);
                        // Request code 0; onActivityResult ignores the code and reacts only to
                        // RESULT_OK.
                        startActivityForResult(new Intent(getActivity(), CaptureActivity.class).putExtra("TaskID", ct.Id)
                                .putExtra("SignID", ct.SignID), 0);
                    }
                });

            }
        };
        mLvCleanerTaskList.setAdapter(mAdapter);

        mLvCleanerTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CleanerTaskList list = mDatas.get(position);

                Intent intent = new Intent(getActivity(), CleanerTaskDetails.class);
                String taskId = list.Id;
                String signId = list.SignID;
                int signStatus = list.IsSign;

                // The details screen receives the task, sign and community ids and the sign status
                // under these keys.
                intent.putExtra("TaskId", taskId);
                intent.putExtra("SignId", signId);
                intent.putExtra("CommunityID",list.CommunityId);
                intent.putExtra("SignStatus", signStatus);
                startActivity(intent);
            }
        });
    }

    Handler HandlerGetCleanerTask = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    //请求失败
                    showToast("获取数据失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    //请求成功
                    if (msg.obj != null) {
                        // Replaces the whole list; an empty non-null result shows an empty list,
                        // and only a null obj shows the no-task text.
                        mDatas.clear();
                        mDatas.addAll((List<CleanerTaskList>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mLvCleanerTaskList.setVisibility(View.VISIBLE);
                        mTvNoTask.setVisibility(View.GONE);
                        // Arrived data also hides the no-network text, which an earlier offline
                        // load may have shown.
                        mTvNoNet.setVisibility(View.GONE);
                    } else {
                        mLvCleanerTaskList.setVisibility(View.GONE);
                        mTvNoTask.setVisibility(View.VISIBLE);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showToast("获取数据失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans send nothing; on success the extras must exist, or requireNonNull
        // throws.
        if (resultCode == Activity.RESULT_OK) {
            // The scanner returns the ids under "mTaskID" and "mSignID", not the "TaskID" and
            // "SignID" keys it was started with.
            mTaskId = Objects.requireNonNull(data.getExtras()).getString("mTaskID");
            mSignId = data.getExtras().getString("mSignID");
            scanResult = data.getExtras().getString("result");
            mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // Formats as 24-hour local time, so 9:05:07 pm becomes "21:05:07" after the date.
            signTime = mFormat.format(new Date());
            showLoading();
            String longitude = mLongitude, latitude = mLatitude;
            // The fallback string is split as longitude then latitude, e.g. "120.15,30.28" gives
            // longitude "120.15" and latitude "30.28".
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)){
                longitude = UserInformation.getLngLat(mCid).split(",")[0];
                latitude = UserInformation.getLngLat(mCid).split(",")[1];
            }
            // The service takes latitude before longitude in its argument list.
            mServices.setTaskSign(mTel, mToken, mTaskId, mSignId, scanResult,mSid,signTime,latitude,longitude, HandlerSignIn);
        }
    }

    Handler HandlerSignIn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success the loading indicator stays up; HandlerGetCleanerTask closes it when the
            // reload answers.
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    //请求失败
                    closeLoading();
                    showToast("请检查网络");
                    break;
                case BaseServices.DATA_SUCCESS:
                    //请求成功
                    obtainCleanerTaskData();
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showToast("请扫描正确的二维码");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null callback keeps the previous coordinates, while an error code clears them so the
        // community fallback is used.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mLongitude = String.valueOf(amapLocation.getLongitude());
                mLatitude = String.valueOf(amapLocation.getLatitude());
            } else {
                mLongitude = null;
                mLatitude = null;
            }
        }
    }

    /**
     * Sticky delivery also hands over the last posted event as soon as the fragment registers, on
     * the main thread, so it can cause a load in addition to the one in onActivityCreated.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEventCleanerTask event) {
        if (iSInternetState){
            obtainCleanerTaskData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location requests once the fragment is no longer visible; only initLocation starts
        // them again.
        mlocationClient.stopLocation();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁定位客户端
        mlocationClient.onDestroy();
        // Matches the registration made in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }
}
