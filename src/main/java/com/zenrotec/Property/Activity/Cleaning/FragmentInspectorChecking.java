/*
 * Shows the inspector's pending inspection tasks, loaded with CleaningServices.obtainCheckingTask,
 * and lets each one be confirmed by scanning. The list loads in onActivityCreated, again for each
 * sticky MessageEventChecking event, and again after a successful check. Every successful load
 * sends the broadcast that makes FragmentInspectorChecked refresh. When the fragment starts, a
 * one-shot location fix stores latitude and longitude. Tapping a row's sign-in view records its
 * community id and starts CaptureActivity for a result. An OK result is sent to setTaskChecked
 * with a timestamp and coordinates; if no fix was stored, the coordinates come from the
 * community's saved location.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.zenrotec.Property.Activity.eventbus.MessageEventChecking;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.InspectorCheckingTaskList;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class FragmentInspectorChecking extends BaseFragment implements AMapLocationListener {

    /**
     * 布局文件
     */
    private View view;

    /**
     * 待巡视列表
     */
    private ListView mLvChecking;

    /**
     * 待巡视列表没有数据
     */
    private TextView mTvNoCheckingTask;

    /**
     * 没有网络状态展示
     */
    private TextView mTvNoNet;

    /**
     * 待巡视任务列表适配器
     */
    private BaseListViewAdapter<InspectorCheckingTaskList> mAdapter;

    /**
     * 清洁保洁员接口
     */
    private CleaningServices mServices;

    /**
     * 待巡视列表数据
     */
    private List<InspectorCheckingTaskList> mDatas;

    /**
     * 签到任务所属小区ID
     */
    private String mCid;

    /**
     * 高德地图相关
     */
    private AMapLocationClient mlocationClient;

    /**
     * 经纬度
     */
    private String mLatitude;
    /**
     * Set only by onLocationChanged and stays null until a fix arrives or after a failed one;
     * onActivityResult treats empty or null values as the signal to fall back to the community
     * coordinates.
     */
    private String mLongitude;

    /**
     * 格式化日期
     */
    SimpleDateFormat mFormat;


    @SuppressLint("ValidFragment")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and then reused; attachToRoot is false because the fragment manager adds
        // the returned view to the container itself.
        if (view == null) {
            view = inflater.inflate(R.layout.module_fragment_inspector_checking,
                    container, false);
        }
        initView(view);

        //注册订阅者,
        if (!EventBus.getDefault().isRegistered(this)) {
            // The guard matters because onCreateView can run more than once, and EventBus throws
            // if the same subscriber registers twice.
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * 定义订阅方法，
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(MessageEventChecking event) {
        // Because the subscription is sticky, the last posted event is delivered right at
        // registration, which can start a load before onActivityCreated starts its own. When
        // offline, the event is ignored silently.
        if (iSInternetState) {
            showLoading();
            mServices.obtainCheckingTask(mTel, mToken, mSid,
                    HandlerGetCheckingList);
        }
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {

        mDatas = new ArrayList<>();
        mServices = new CleaningServices(getActivity());
        mLvChecking = (ListView) view.findViewById(R.id.lv_fragment_inspector_checking_task_list);
        mTvNoCheckingTask = (TextView) view.findViewById(R.id.tv_no_data);
        mTvNoNet = (TextView) view.findViewById(R.id.tv_no_net);
//        高德地图
        try {
            // Any exception from creating the client is rethrown unchecked, so view creation fails
            // instead of continuing without location.
            mlocationClient = new AMapLocationClient(getActivity());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The option is built first and only takes effect through setLocationOption; the listener
        // is this fragment, so fixes arrive in onLocationChanged.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //选择高精度定位模式
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置发送定位请求的时间间隔
        mLocationOption.setInterval(2000);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
        //使用设置
        mlocationClient.setLocationOption(mLocationOption);
        //开始定位
        mlocationClient.startLocation();

    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before any request, because the load handler calls
        // mAdapter.notifyDataSetChanged.
        initAdapter();
        if (iSInternetState) {
            mTvNoNet.setVisibility(View.GONE);
            mLvChecking.setVisibility(View.VISIBLE);
            // Pairs with the closeLoading call at the top of the handler.
            showLoading();
            mServices.obtainCheckingTask(mTel, mToken, mSid,
                    HandlerGetCheckingList);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvChecking.setVisibility(View.GONE);
        }

    }

    /**
     * 获取待巡视列表数据
     */
    @SuppressLint("HandlerLeak")
    Handler HandlerGetCheckingList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including codes the switch does not handle, so the loading
            // indicator never stays up.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        // The adapter holds this same list reference, so clearing, refilling and
                        // notifying updates the rows in place.
                        mDatas.addAll((Collection<? extends InspectorCheckingTaskList>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mLvChecking.setVisibility(View.VISIBLE);
                        mTvNoCheckingTask.setVisibility(View.GONE);
                    } else {
                        mLvChecking.setVisibility(View.GONE);
                        mTvNoCheckingTask.setVisibility(View.VISIBLE);
                    }

                    //发送广播
                    Intent intent = new Intent();
                    // Sent after every DATA_SUCCESS, including a null result; the activity can be
                    // null if the response arrives after the fragment detaches, and then nothing
                    // is sent.
                    intent.setAction("com.zenrotec.my.test.broadcast111");
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.sendBroadcast(intent);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // Server-side failure and transport failure show the same message.
                    showToast("暂未获取待巡视数据");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showToast("暂未获取待巡视数据");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 待巡视任务列表初始化
     */
    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<InspectorCheckingTaskList>(getActivity(),
                R.layout.module_list_item_inspector_checking2, mDatas) {

            @Override
            public void convert(final BaseViewHolder holder, final InspectorCheckingTaskList ict) {
                // 待巡视任务列表item
                TextView tv_signin = holder.getView(R.id.tv_signin);
                holder.setText(R.id.tv_task_name, ict.Title);
                holder.setText(R.id.tv_task_time, "任务时间：" + ict.WorkDate + " " + ict.WorkTime);
                holder.setText(R.id.tv_cleaner_name, "操作人员：" + ict.Cleaner);
                holder.setText(R.id.tv_task_address, "任务地点：" + ict.Place);

                tv_signin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The community id is saved when the click happens, because
                        // onActivityResult gets only the scan extras and needs this id for the
                        // coordinate fallback.
                        mCid = mDatas.get(holder.getPosition()).CommunityId;

                        // Request code 0 is passed, but onActivityResult does not compare request
                        // codes.
                        startActivityForResult(new Intent(getActivity(), CaptureActivity.class)
                                        .putExtra("TaskID", ict.Id).putExtra("SignID", ict.SignID),
                                0);
                    }
                });
            }
        };
        mLvChecking.setAdapter(mAdapter);
        mLvChecking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Details use the extra keys TaskId, SignId and CommunityID, spelled differently
                // from the TaskID and SignID keys sent to the scanner.
                InspectorCheckingTaskList i = mDatas.get(position);
                startActivity(new Intent(getActivity(), InspectorCheckingDetails.class)
                        .putExtra("TaskId", i.Id).putExtra("SignId", i.SignID)
                        .putExtra("CommunityID", i.CommunityId));

            }
        });
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreateView; the location client is released only if it
        // was created.
        EventBus.getDefault().unregister(this);
        if (mlocationClient!=null){
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. The scan screen must return the mTaskID, mSignID and result
        // extras, and a result with no extras is dropped.
        if (resultCode == Activity.RESULT_OK) {
            if (iSInternetState) {
                if (data.getExtras()== null){
                    return;
                }
                String mTaskID = data.getExtras().getString("mTaskID");
                String mSignID = data.getExtras().getString("mSignID");
                String result = data.getExtras().getString("result");
                // The timestamp is the device's current time, formatted as 24-hour date-time to
                // whole seconds.
                mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Date date = new Date(System.currentTimeMillis());
                String d = mFormat.format(date);
                showLoading();
//                若定位失败 拿取小区经纬度进行定位。
                String longitude = mLongitude;
                String latitude = mLatitude;
                // The fallback string is split on a comma, longitude first: for "120.1,30.2",
                // longitude becomes "120.1" and latitude "30.2".
                if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                    longitude = UserInformation.getLngLat(mCid).split(",")[0];
                    latitude = UserInformation.getLngLat(mCid).split(",")[1];
                }
                // Note the argument order: latitude is passed before longitude.
                mServices.setTaskChecked(mTel, mToken, mTaskID, mSignID, result, mSid, d,
                        latitude, longitude,
                        HandlerInspectorScan);
            } else {
                showToast("请连接网络");
            }
        }
    }

    /**
     * 巡视点扫描接口
     */
    @SuppressLint("HandlerLeak")
    Handler HandlerInspectorScan = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // After a successful check the list reloads through HandlerGetCheckingList,
                    // which also sends the refresh broadcast to FragmentInspectorChecked.
                    showToast("巡视成功");
                    mServices.obtainCheckingTask(mTel, mToken, mSid,
                            HandlerGetCheckingList);
                    break;
                case BaseServices.DATA_FAILURE:
                    // A server-side rejection is reported to the user as a scan of the wrong code.
                    showToast("请扫描正确的二维码");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showToast("请检查网络");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onLocationChanged(AMapLocation loc) {

        // A null location leaves the stored values unchanged; error code 0 means success, and any
        // other code clears both values so the community fallback is used.
        if (null != loc) {
            //解析定位结果
            if (loc.getErrorCode() == 0) {

                mLongitude = String.valueOf(loc.getLongitude());
                mLatitude = String.valueOf(loc.getLatitude());

            } else {
                mLongitude = null;
                mLatitude = null;
            }
        }

    }


}
