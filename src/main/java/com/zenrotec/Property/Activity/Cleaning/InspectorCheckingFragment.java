/*
 * Lists an inspector's cleaning tasks and lets them record an inspection of a completed task by
 * scanning a QR code. initView starts a high-accuracy location client whose callbacks keep
 * mLongitude and mLatitude current. When the network is available, initView also requests the task
 * list, and onResume requests it again. handler_getNoCheckTaskList refills mDatas, rebuilds the
 * adapter and sends a broadcast action. The scan button on completed rows opens CaptureActivity,
 * and onActivityResult uploads the returned task id, sign id and scanned text with the time and
 * coordinates. mHandler_setChecked reloads the list after a successful upload, and tapping a row
 * opens InspectorCheckingDetailsActivity.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.InspectorCheckingTaskList;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 巡检fragment
 */
@SuppressLint("SimpleDateFormat")
public class InspectorCheckingFragment extends BaseFragment implements AMapLocationListener {

    /**
     * This field and mBtnScanInspect are set from each row's holder inside convert and used only
     * there.
     */
    private TextView mTvStatus;
    private TextView mTvNoCheckingTask;//暂无保洁任务文字
    private TextView mTvNoNet;//无网
    private Button mBtnScanInspect;
    private ListView mLvChecking;//保洁任务列表
    /**
     * The backing list is shared with the adapter and refilled in place, so the adapter and the
     * row click handler read the same items by position.
     */
    private List<InspectorCheckingTaskList> mDatas;// 数据源
    private BaseListViewAdapter<InspectorCheckingTaskList> mAdapter;// 适配器
    private CleaningServices mServices;
    private GSApplication gsApplication;

    private AMapLocationClient mlocationClient;
    private String mLongitude;
    private String mLatitude;
    private AMapLocationClientOption mLocationOption = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.module_fragment_inspector_checking, null);
        initView(view);

        return view;
    }

    private void initView(View view) {

        mDatas = new ArrayList<>();
        mServices = new CleaningServices(getActivity());
        // The cast to GSApplication supplies getLabel, which every service call here needs.
        gsApplication = (GSApplication) (getActivity()).getApplication();

        mLvChecking = (ListView) view.findViewById(R.id.lv_fragment_inspector_checking_task_list);
        mTvNoCheckingTask = (TextView) view.findViewById(R.id.tv_fragment_inspector_checking_task_show);
        mTvNoNet = (TextView) view.findViewById(R.id.tv_fragment_inspector_checking_task_show2);

        //初始化定位
        if (mlocationClient != null) {
            // If initView runs again, the previous client is destroyed before a new one replaces
            // it, so only one client delivers location callbacks.
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(getActivity());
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

        //判断网络
        if (isNetworkAvailable(getActivity())) {

            // The network check controls only this first request; onResume requests the list again
            // without checking.
            mTvNoNet.setVisibility(View.GONE);
            mLvChecking.setVisibility(View.VISIBLE);
            //获取待巡检列表
            mServices.obtainCheckingTask(
                    UserInformation.getUserInfo().Tel,//用户手机号
                    gsApplication.getLabel(),
                    UserInformation.getUserInfo().Id,//用户Id
                    handler_getNoCheckTaskList//获取待巡检列表回调
            );

        } else {

            // With no network, only the no-network text is shown; the no-task text keeps its
            // layout visibility.
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvChecking.setVisibility(View.GONE);
        }

    }

    //巡検完成回调
    private Handler mHandler_setChecked = new Handler() {
        // Receives the result of setTaskChecked. Success reloads the list so the inspected row
        // shows the server state. DATA_FAILURE is shown to the user as a wrong QR code.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case BaseServices.DATA_SUCCESS:
                    mServices.obtainCheckingTask(
                            UserInformation.getUserInfo().Tel,//用户手机号
                            gsApplication.getLabel(),
                            UserInformation.getUserInfo().Id,//用户Id
                            handler_getNoCheckTaskList//获取待巡检列表回调
                    );
                    showToast("巡视成功");
                    break;

                case BaseServices.DATA_FAILURE:
                    showToast("请扫描正确的二维码");
                    break;

                case AsyncHttpClient.REQUEST_FAILURE:
                    showToast("请检查网络");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //获取待巡检列表回调
    private Handler handler_getNoCheckTaskList = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case BaseServices.DATA_SUCCESS:

                    // A null payload shows the no-task text. A non-null but empty list still shows
                    // the list view, which is then empty.
                    if (msg.obj != null) {

                        mDatas.clear();
                        // This is an unchecked cast, so the payload must be a List of
                        // InspectorCheckingTaskList.
                        mDatas.addAll((List<InspectorCheckingTaskList>) msg.obj);

                        mLvChecking.setVisibility(View.VISIBLE);
                        mTvNoCheckingTask.setVisibility(View.GONE);
                        // A new adapter is built on every successful response rather than
                        // notifying the existing one.
                        setListView();

                    } else {
                        mLvChecking.setVisibility(View.GONE);
                        mTvNoCheckingTask.setVisibility(View.VISIBLE);
                    }
                    // The broadcast goes out after every DATA_SUCCESS, whether or not it had data.
                    // getActivity() is null once the fragment is detached, so a late response
                    // skips the send.
                    Intent intent = new Intent();
                    intent.setAction("com.zenrotec.my.test.broadcast111");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    break;

                // Failures are only logged, and the visible views keep their current state.
                case BaseServices.DATA_FAILURE:
                    Log.i("sss", "sss");
                    break;

                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("sss", "ssss");
                    break;

            }
            super.handleMessage(msg);
        }
    };

    private void setListView() {

        mAdapter = new BaseListViewAdapter<InspectorCheckingTaskList>(getActivity(), R.layout.module_list_item_inspector_checking, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final InspectorCheckingTaskList ict) {

                mTvStatus = (TextView) holder.getView(R.id.tv_inspector_checking_item_taskStatus);
                mBtnScanInspect = (Button) holder.getView(R.id.btn_inspector_checking_item_Scan);
                holder.setText(R.id.tv_inspector_checking_item_taskName, ict.Title);
                holder.setText(R.id.tv_inspector_checking_item_tasTime, ict.WorkDate + " " + ict.WorkTime);
                holder.setText(R.id.tv_inspector_checking_item_commitTime, ict.Cleaner + " " + ict.Updated);

                //ict.Status = 0未完成；1已完成
                if (ict.Status == 0) {
                    mTvStatus.setText("未完成");
                    mBtnScanInspect.setVisibility(View.GONE);

                } else if (ict.Status == 1) {
                    mTvStatus.setText("已完成");
                    mBtnScanInspect.setVisibility(View.VISIBLE);

                    // The listener captures this row's ict, so the scan intent carries that row's
                    // Id and SignID. onActivityResult later reads the ids back from the result
                    // under mTaskID and mSignID, not under these keys.
                    mBtnScanInspect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent scanQRCodeIntent = new Intent(getActivity(), CaptureActivity.class);
                            //跳转至扫码页面，并传递保洁任务的Id和登录的Id
                            scanQRCodeIntent.putExtra("TaskID", ict.Id);
                            scanQRCodeIntent.putExtra("SignID", ict.SignID);
                            // The fragment's own startActivityForResult is used, so the result
                            // reaches this fragment's onActivityResult.
                            startActivityForResult(scanQRCodeIntent, 0);
                        }
                    });
                }

            }
        };
        mLvChecking.setAdapter(mAdapter);
        mLvChecking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //点击跳转到详情界面
                String taskId = mDatas.get(position).Id;
                String signId = mDatas.get(position).SignID;

                // These keys must match what InspectorCheckingDetailsActivity reads in initView:
                // TaskId and SignId.
                Intent intent = new Intent(getActivity(), InspectorCheckingDetailsActivity.class);
                intent.putExtra("TaskId", taskId);
                intent.putExtra("SignId", signId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        // onCreateView runs before the first onResume, so when the network is up the first showing
        // sends two list requests. Later resumes, for example after returning from the details
        // screen, reload the list.
        super.onResume();
        Log.i("jjjjjjjjjj", "哈哈");
        mServices.obtainCheckingTask(
                UserInformation.getUserInfo().Tel,//用户手机号
                gsApplication.getLabel(),
                UserInformation.getUserInfo().Id,//用户Id
                handler_getNoCheckTaskList//获取待巡检列表回调
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client created in initView.
        mlocationClient.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //在此获取返回的taskid，相应rl的信息
        if (resultCode == Activity.RESULT_OK) {//扫码界面回调，在此获取扫描二维码的返回值
            String mTaskId = data.getExtras().getString("mTaskID");
            String mSignId = data.getExtras().getString("mSignID");
            String ScanQRCodeSignInResult = data.getExtras().getString("result");
            Log.i("devlog888", "接收任务ID===" + mTaskId);
            Log.i("devlog888", "接收登录ID===" + mSignId);
            Log.i("devlog888", "扫描结果===" + ScanQRCodeSignInResult);

            //取到当前时间，然后上传签到
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            String signInTime = sdf.format(date);

            // The upload uses the coordinates from the last successful fix, which are null if none
            // has arrived; its result goes to mHandler_setChecked.
            mServices.setTaskChecked(
                    UserInformation.getUserInfo().Tel,
                    gsApplication.getLabel(),
                    mTaskId,
                    mSignId,
                    ScanQRCodeSignInResult,
                    UserInformation.getUserInfo().Id,
                    signInTime,
                    mLongitude,
                    mLatitude,
                    mHandler_setChecked
            );
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        //获取定位后的回调方法
        if (amapLocation != null) {
            // An error code of 0 means success. Failed fixes are only logged, and the previous
            // coordinates are kept.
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
