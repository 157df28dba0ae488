/*
 * Shows the inspector's cleaning tasks in a list and runs a two-step sign-in for each: scan the
 * task's QR code, then upload. Tasks are fetched through CleaningServices into mDatas, and the
 * adapter renders them. Each row's button depends on whether the local InspectSignIn table holds a
 * row for the user's Tel and that task. A matching scan inserts that row with the current time and
 * the latest location fix. Pressing upload sends it, and a successful reply deletes the row and
 * fetches the list again. The list is also fetched again on a MessageEventChecking event, and each
 * successful fetch sends a broadcast.
 */
package com.zenrotec.Property.Activity.Cleaning;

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
import com.zenrotec.Property.Activity.eventbus.MessageEventChecking;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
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

/**
 * 保洁-巡检保洁任务-巡检-Fragment1-巡检任务列表
 * <<<<此版本是有扫码功能的版本>>>>
 */
public class FragmentInspectorChecking2 extends BaseFragment implements AMapLocationListener {
    private ListView mLvChecking;
    private CleaningServices mServices;
    private List<InspectorCheckingTaskList> mDatas;
    private BaseListViewAdapter<InspectorCheckingTaskList> mAdapter;
    /**
     * mTvSign points at the sign button of the last row bound by convert. Before a scan it is
     * pointed at the clicked row's button, so insertSignInfo relabels that row.
     */
    private TextView mTvNoCheckingTask, mTvSign;
    private View view;
    /**
     * Set when the first fetch starts, so a later onActivityCreated on the same instance does not
     * fetch again.
     */
    private boolean isLoadedData = false;
    /**
     * mTaskId and mSignId name the task being signed or uploaded. mCurQrcode is the QR value the
     * scan must match. mLongitude and mLatitude hold the last successful location fix as strings
     * and stay null until one arrives.
     */
    private String mSignTime, mTaskId, mSignId, mCurQrcode, mLongitude, mLatitude;
    private SimpleDateFormat mFormat;
    private ZenroTecDBhelp mHelp;
    /**
     * Opened once in onActivityCreated; its InspectSignIn table holds sign-ins that were scanned
     * but not yet uploaded.
     */
    private SQLiteDatabase mDatabase;
    private AMapLocationClient mlocationClient;
    private TextView mTvNoNet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, but initView still runs each time
        // to look up the widgets again.
        if (view == null)
            view = inflater.inflate(R.layout.module_fragment_inspector_checking, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // An existing list is kept, so the adapter built in onActivityCreated keeps showing the
        // tasks already loaded.
        if (mDatas == null)
            mDatas = new ArrayList<>();
        // Formats sign-in times as year-month-day hour:minute:second on a 24-hour clock, both for
        // inserted rows and for the fallback upload time.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        mServices = new CleaningServices(getActivity());
        mLvChecking = (ListView) view.findViewById(R.id.lv_fragment_inspector_checking_task_list);
        mTvNoCheckingTask = (TextView) view.findViewById(R.id.tv_no_data);
        mTvNoNet = (TextView) view.findViewById(R.id.tv_no_net);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering replays the last sticky MessageEventChecking into onEvent, which starts a
        // fetch.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if(mHelp==null)
            mHelp=new ZenroTecDBhelp(getActivity());
        if(mDatabase==null)
            mDatabase=mHelp.getWritableDatabase();
        // Location is requested here, before any scan, because insertSignInfo and uploadSignInfo
        // send whatever coordinates have arrived by then.
        initLocation();
        initAdapter();
        if (!isLoadedData) {
            isLoadedData = !isLoadedData;
            obtainData();
        }
    }

    /**
     * 获取列表数据
     */
    private void obtainData() {
        // Offline, only the no-network text is shown and no request is made. Online, the reply
        // goes to HandlerGetCheckingList.
        if(iSInternetState){
            mTvNoNet.setVisibility(View.GONE);
            mLvChecking.setVisibility(View.VISIBLE);
            // mSid is read again from the stored user info on every fetch, and later goes into
            // inserted rows and uploads.
            mSid = UserInformation.getUserInfo().Id;
            showLoading();
            mServices.obtainCheckingTask(mTel, mToken, mSid, HandlerGetCheckingList);
        }else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvChecking.setVisibility(View.GONE);
        }
    }

    /**
     * 上传签到数据
     */
    private void uploadSignInfo(String signTime,String signQrcode) {
        // The task id and sign id are set by the caller for the row being uploaded, and the
        // coordinates come from the last location fix. The time and QR code come from the arguments.
        showLoading();
        mServices.setTaskChecked(mTel, mToken, mTaskId, mSignId, signQrcode, mSid, signTime, mLatitude, mLongitude ,HandlerInspectorScan);
    }

    /**
     * 巡检 获取保洁任务 处理类
     */
    Handler HandlerGetCheckingList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading is closed for every reply code, so a failure leaves the previous list on
            // screen.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null payload counts as no tasks: the list is hidden and the empty text
                    // shown, while the old content of mDatas is left as it was.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends InspectorCheckingTaskList>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mLvChecking.setVisibility(View.VISIBLE);
                        mTvNoCheckingTask.setVisibility(View.GONE);
                    } else {
                        mLvChecking.setVisibility(View.GONE);
                        mTvNoCheckingTask.setVisibility(View.VISIBLE);
                    }
                    // Built after every successful reply, whether or not tasks came back.
                    Intent intent=new Intent();
                    intent.setAction("com.zenrotec.my.test.broadcast111");
                    // The broadcast is skipped if the reply arrives after the fragment has left its
                    // activity.
                    Activity activity = getActivity();
                    if (activity != null)
                        activity.sendBroadcast(intent);
                    break;
                case BaseServices.DATA_FAILURE:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 巡检 上传签到数据 处理类
     */
    Handler HandlerInspectorScan = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Loading is not closed here; obtainData shows it again, and the list handler
                    // closes it when the fetched list arrives.
                    showToast("签到成功");
                    String[] args={mTel,mTaskId};
                    // The local sign-in row is removed so this task goes back to the scan state
                    // once the list reloads. It matches on mTel and mTaskId, the values set for
                    // the uploaded task.
                    mDatabase.delete("InspectSignIn","Tel=? and TaskID=?",args);
                    obtainData();
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showToast("签到失败");
                    break;
                // A transport error is reported the same way as a server-side failure.
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showToast("签到失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化adapter
     * 点击事件写这里
     */
    private void initAdapter() {
        // judgeSignStatus picks each row's button: with a local sign-in row it reads upload on
        // border10, otherwise scan on border5.
        mAdapter = new BaseListViewAdapter<InspectorCheckingTaskList>(getActivity(), R.layout.module_list_item_inspector_checking2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, InspectorCheckingTaskList ict) {
                mTvSign = (TextView) holder.getView(R.id.tv_signin);
                holder.setText(R.id.tv_task_name, ict.Title)
                        .setText(R.id.tv_task_time, "任务时间：" + ict.WorkDate + " " + ict.WorkTime)
                        .setText(R.id.tv_cleaner_name, "操作人员：" + ict.Cleaner)
                        .setText(R.id.tv_task_address, "任务地点：" + ict.Place);
                if(judgeSignStatus(ict.Id)) {
                    mTvSign.setText("上传签到数据");
                    mTvSign.setBackgroundResource(R.drawable.border10);
                }else {
                    mTvSign.setText("扫码巡视");
                    mTvSign.setBackgroundResource(R.drawable.border5);
                }
                mTvSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The branch is picked from the button's current label, so a row
                        // relabelled by insertSignInfo uploads on its next tap without being
                        // rebound.
                        if (((TextView) v).getText().toString().equals("上传签到数据")) {
                            mTaskId = ict.Id;
                            mSignId = ict.SignID;
                            // The stored scan time is used when a local row exists; with none, the
                            // current time is sent instead.
                            String time = queryTime(ict.Id);
                            if(TextUtils.isEmpty(time))
                                time = mFormat.format(new Date());
                            uploadSignInfo(time,ict.QrcodeId);
                        } else {
                            // Kept for onActivityResult, which accepts a scan only when its result
                            // equals this row's QR code id.
                            mCurQrcode = ict.QrcodeId;
                            mTvSign=(TextView)holder.getConvertView().findViewById(R.id.tv_signin);
                            // Request code 0 is not checked in onActivityResult, which reads the
                            // task and sign ids back from the result extras.
                            startActivityForResult(new Intent(getActivity(), CaptureActivity.class)
                                    .putExtra("TaskID", ict.Id)
                                    .putExtra("SignID", ict.SignID), 0);
                        }
                    }
                });
            }
        };
        mLvChecking.setAdapter(mAdapter);
        //item条点击事件
        mLvChecking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position indexes mDatas directly, the list the adapter shows.
                InspectorCheckingTaskList bean = mDatas.get(position);
                startActivity(new Intent(getActivity(), InspectorCheckingDetails2.class)
                        .putExtra("TaskId", bean.Id)
                        .putExtra("SignId", bean.SignID)
                        .putExtra("QrcodeId", bean.QrcodeId)
                );
            }
        });
    }
    private void initLocation(){
        try {
            // Creating the client can throw a checked exception; it is rethrown unchecked, so a
            // failure here stops the fragment's setup.
            mlocationClient=new AMapLocationClient(getActivity());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        AMapLocationClientOption option=new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A single high-accuracy fix is requested, and it arrives in onLocationChanged.
        option.setOnceLocation(true);
        option.setInterval(2000);
        mlocationClient.setLocationOption(option);
        mlocationClient.startLocation();
    }

    /**
     * 接受EventBus信息
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEventChecking Event) {
        // Runs on the main thread, also right after registration when a sticky event was already
        // posted, such as the one InspectSucceed posts when no exception is chosen.
        obtainData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onActivityCreated; the location client is
        // released after it.
        EventBus.getDefault().unregister(this);
        if(mlocationClient!=null)
            mlocationClient.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or a result without extras, changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (data.getExtras() == null) {
                return;
            }
            // The scanner returns the ids under mTaskID and mSignID, replacing the values set by
            // earlier clicks.
            mTaskId = data.getExtras().getString("mTaskID");
            mSignId = data.getExtras().getString("mSignID");
            String macId = data.getExtras().getString("result");
            mSignTime = mFormat.format(new Date());
                // Example: a row with QrcodeId Q that is scanned as Q inserts a sign-in. Any other
                // result, or an unset mCurQrcode, only shows the toast and writes no row.
                if(mCurQrcode != null && mCurQrcode.equals(macId)) {
                    insertSignInfo();

                }else {
                    showToast("请扫描正确的二维码");
                }
        }
    }

    /**
     * 查询签到时间
     */
    private String queryTime(String taskId) {
        // Returns the SignInTime of the last matching row for this task and user, or null when
        // there is none.
        String[] columns={"SignInTime"};
        String[] args={taskId,mTel};
        Cursor cursor = mDatabase.query("InspectSignIn", columns, "TaskID=? and Tel=?", args, null, null, null);
        String time = null;
        if(cursor.moveToFirst()){
            do{
                time = cursor.getString(cursor.getColumnIndex("SignInTime"));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return time;
    }

    /**
     * 插入签到相关数据
     */
    private void insertSignInfo() {
        // This row is written under the current mTel and mTaskId with the scan's time;
        // judgeSignStatus and queryTime find it later. The coordinates may be null if no fix has
        // arrived yet.
        ContentValues values=new ContentValues();
        values.clear();
        values.put("Tel",mTel);
        values.put("SignID",mSignId);
        values.put("TaskID",mTaskId);
        values.put("ScanResult",mCurQrcode);
        values.put("Sid",mSid);
        values.put("SignInTime",mSignTime);
        values.put("Longitude",mLongitude);
        values.put("Latitude",mLatitude);
        mDatabase.insert("InspectSignIn",null,values);
        // Only the button held in mTvSign is relabelled; the list is not refreshed.
        mTvSign.setText("上传签到数据");
        mTvSign.setBackgroundResource(R.drawable.border10);
    }
    //判断是否获取过签到信息
    private boolean judgeSignStatus(String id) {
        // True when at least one InspectSignIn row exists for this user and task. As a side
        // effect, mSignTime is set to the last matching row's time.
        String[] columns={"SignInTime"};
        String[] args={mTel,id};
        Cursor cursor = mDatabase.query("InspectSignIn", columns, "Tel=? and TaskID=?", args, null, null, null);
        boolean flag=false;
        if(cursor.moveToFirst()){
            flag=true;
            do{
                mSignTime = cursor.getString(cursor.getColumnIndex("SignInTime"));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return flag;
    }

    /**
     * 高德回调
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if(location!=null){
            // Error code 0 means success; on any other code the previous coordinates are kept and
            // the error is only logged.
            if(location.getErrorCode()==0){
                mLongitude=String.valueOf(location.getLongitude());
                mLatitude=String.valueOf(location.getLatitude());
            }else {
                Log.e("devlog666","错误码==="+location.getErrorCode()
                        +"\n"+"错误信息==="+location.getErrorInfo()
                );
            }
        }
    }
}
