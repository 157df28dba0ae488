/*
 * Lists inspection tasks, loading them from the server when a network is available and from the
 * ACache entry "pollingMain" when it is not. Online, two requests are queued on the main thread:
 * the template cache request at once, and the red-dot request 200 ms later. A successful template
 * reply triggers the main list request. A successful main list reply fills mDatas, rebuilds the
 * list and sends one detail request for each task, and the successful replies are counted in
 * cacheDetailCount. A red-dot reply containing type 2 sends a delete for that reminder. Tapping a
 * task opens PollingEquipmentList with the task's ID and WFName and closes this screen.
 */
package com.zenrotec.Property.Activity.Polling;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.Polling;
import com.zenrotec.business.Entities.SmallRedDot;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Polling_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PollingTaskList extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ListView mLvPollingTask;
    private LinearLayout mLlNotPolling;
    /**
     * Backs the adapter, and its positions match the list rows read by the item click listener and
     * by cacheDetail.
     */
    private List<Polling> mDatas;
    private List<SmallRedDot> mDatas2;
    private BaseListViewAdapter<Polling> mAdapter;
    /**
     * Used only to queue the two start-up requests.
     */
    private Handler mHander;
    private ACache mACache;
    private Account_Services mService;
    private Handler handlerDelSmallRedWarn;
    private List<Integer> mRedDots;
    private Polling_Services mServices;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_polling_polling_tasklist);
        mDatas = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mRedDots = new ArrayList<>();
        mHander = new Handler();
        handlerDelSmallRedWarn = new Handler();
        mService = new Account_Services(this);
        mACache = ACache.get(this);
        mServices = new Polling_Services(this);
        // The loading view is shown before the network check, and the offline branch closes it
        // straight away.
        showLoading("缓存中…");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("巡检任务");
        mLvPollingTask = (ListView) findViewById(R.id.lv_polling_main2);
        mLlNotPolling = (LinearLayout) findViewById(R.id.ll_not_polling);
        boolean netWork = isNetworkAvailable(this);
        if (netWork) {
            // Even with a 0 ms delay, the request runs on a later turn of the main loop, after
            // initView has returned.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mServices.getCacheTemplate(mTel, mToken, mSid, handlerPollingCacheTemplate);
                }
            }, 0);

            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mService.GetSmallRedWarn(mTel, mToken, mSid, mPid, HandlerGetSmallRedWarn);
                }
            }, 200);
        } else {
            closeLoading();

            // getAsString returns null when nothing is cached under this key, and in that case the
            // empty-state view is shown.
            String pollingMain = mACache.getAsString("pollingMain");
            Log.i("xxxxxxxxxxx", "pollingMain===" + pollingMain);
            if (pollingMain != null) {
                try {
                    // A parse failure is only printed, so mDatas and the list stay as they were.
                    List<Polling> pollingMains = new JSONDeserialize<Polling>(Polling.class, pollingMain).toObjects();
                    mDatas.clear();
                    mDatas.addAll(pollingMains);
                    setListViewDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mLlNotPolling.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListViewDatas() {
        // A new adapter is built on each call, bound to the same mDatas list.
        mAdapter = new BaseListViewAdapter<Polling>(this, R.layout.list_item_polling2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, Polling item) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                holder.setText(R.id.tv_polling_task_name, item.Title);
                holder.setText(R.id.tv_polling_start_time, dateFormat.format(item.CreateDay));
                holder.setText(R.id.tv_polling_taskCount, String.valueOf(item.ALLCNT));
                holder.setText(R.id.tv_polling_noComplete, String.valueOf(item.NCNT));
                // The waiting-upload count is derived, not read directly. For example, ALLCNT 10
                // and NCNT 4 shows 6.
                holder.setText(R.id.tv_polling_waitingUpload, String.valueOf(item.ALLCNT - item.NCNT));
            }
        };
        mLvPollingTask.setAdapter(mAdapter);
        mLvPollingTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String WFName = mDatas.get(position).WFName;
                // A task with no WFName shows a tip and keeps the user on the list. Otherwise ID
                // and WFName are passed on as string parameters.
                if (WFName == null) {
                    showTip("该任务设施分组已被删除", Integer.valueOf(1000));
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("ID", mDatas.get(position).ID);
                params.put("WFName", mDatas.get(position).WFName);
                // This screen is finished, so returning from the equipment list does not come back
                // here.
                gotoActivityAndFinish(PollingEquipmentList.class.getName(), params);
            }
        });
    }

    Handler handlerPollingCacheTemplate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    // The main list is requested only after the template request succeeds, so the
                    // two calls always run in that order.
                    mServices.getMainList(mTel, mToken, mSid, handlerPollingMain);
                    break;
                }
                case BaseServices.DATA_FAILURE: {
                    closeLoading();
                    // Falls back to a fixed message when the failure carries no object.
                    String errString = msg.obj == null ? "请求失败，请稍后再试" : msg.obj.toString();
                    showTip(errString, Integer.valueOf(0));
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error), Integer.valueOf(0));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    Handler handlerPollingMain = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A success reply with a null object is treated as having no tasks, so the
                    // empty-state view is shown.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((List<Polling>) msg.obj);
                        mLvPollingTask.setVisibility(View.VISIBLE);
                        mLlNotPolling.setVisibility(View.GONE);
                        setListViewDatas();
                        // Runs after setListViewDatas, so the list is visible while the loading
                        // view waits for the detail replies.
                        cacheDetail();
                    } else {
                        closeLoading();
                        mLvPollingTask.setVisibility(View.GONE);
                        mLlNotPolling.setVisibility(View.VISIBLE);
                    }
                    break;
                case BaseServices.DATA_FAILURE: {
                    closeLoading();
                    showTip(msg.obj.toString(), Integer.valueOf(0));
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error), Integer.valueOf(0));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler handlerPollingDetail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    // Each successful detail reply adds one. For example, with 3 tasks the third
                    // success shows the success tip.
                    cacheDetailCount++;
                    if (cacheDetailCount == mDatas.size()) {
                        closeLoading();
                        showTip("缓存成功", Integer.valueOf(0));
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE: {
                    closeLoading();
                    showTip("获取失败，请检查网络", Integer.valueOf(0));
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error), Integer.valueOf(0));
                    break;
            }
            closeLoading();
            super.handleMessage(msg);
        }
    };

    Handler HandlerGetSmallRedWarn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((List<SmallRedDot>) msg.obj);
                        int mDataSize = mDatas2.size();
                        mRedDots.clear();
                        for (int i = 0; i < mDataSize; i++) {
                            mRedDots.add(i, mDatas2.get(i).Type);
                        }
                        // Only type 2 is cleared on this screen.
                        if (mRedDots.contains(2)) {//巡检
                            mService.DelSmallRedWarn(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, UserInformation.getUserInfo().Pid, "2", handlerDelSmallRedWarn);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen directly, with no check for unsent data.
        if (v.getId() == R.id.header_back) {
            finish();
        }
    }

    /**
     * An int field, so it starts at 0, and only handlerPollingDetail changes it, by adding one.
     */
    private int cacheDetailCount;

    /**
     * 缓存详情页面数据
     */
    private void cacheDetail() {
        // Sends one request for each task with a non-empty ID, all at once.
        for (Polling task : mDatas) {
            if (!TextUtils.isEmpty(task.ID)) {
                // Every request reports to the shared handlerPollingDetail, in whatever order the
                // replies arrive.
                mServices.getDetailList(mTel, mToken, task.ID, handlerPollingDetail);
            }
        }
    }
}
