/*
 * Shows four work-order tiles whose counts come from one server call per status code, "0" to "3",
 * and opens the order list for a tapped tile. initView builds the views, sends the four count
 * requests and, 400 ms later, asks for the red-dot warnings; initEvent then wires the clicks and
 * pull-to-refresh. Each count request has its own Handler tied to one TextView, so replies can
 * arrive in any order without mixing the numbers. Pull-to-refresh and onNewIntent re-run only the
 * count requests. When the red-dot reply contains type 0, the server is asked to delete those
 * warnings.
 */
package com.zenrotec.Property.Activity.Orders;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.SmallRedDot;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Orders_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 工单页面
 */
public class OrderStatus extends DefaultBaseActivity {
    private ImageButton mIBtnBack, mIBtnSearch;
    private TextView mTvPendingNumber, mTvHandleNumber, mTvEndNumber, mTvFinishNumber;
    private RelativeLayout mReOrderPending, mReOrderHandle, mReOrderEnd, mReOrderFinish;
    private SmartRefreshLayout mRefreshLayout;
    private Orders_Services mServices;
    /**
     * Main-thread Handler used only to schedule the delayed service calls.
     */
    private Handler mHander;
    /**
     * Reused for every tile tap; passData overwrites both keys, so only the last tapped status and
     * label are in it.
     */
    private HashMap<String, String> extras;
    /**
     * Last red-dot list from the server, replaced wholesale on each successful reply.
     */
    private List<SmallRedDot> mDatas2;
    /**
     * Type of each entry in mDatas2, in the same order, used only to test for type 0.
     */
    private List<Integer> mRedDots;
    private Account_Services mService;
    /**
     * Callback for DelSmallRedWarn; it overrides nothing, so the default handleMessage ignores the
     * delete reply.
     */
    private Handler handlerDelSmallRedWarn;
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_my_order_status);
        // Created before getOrderStatusCounts below runs, since that method posts its requests
        // through it.
        mHander = new Handler();
        handlerDelSmallRedWarn =new Handler();
        mDatas2 = new ArrayList();
        mRedDots = new ArrayList<>();
        mService = new Account_Services(this);
        mServices = new Orders_Services(this);
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.home_item_order));
        mIBtnSearch = (ImageButton) findViewById(R.id.header_edit);
        mIBtnSearch.setVisibility(View.VISIBLE);
        mIBtnSearch.setImageResource(R.mipmap.search_house_inspection_white);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mReOrderPending = (RelativeLayout) findViewById(R.id.rl_order_pending);//等待接受
        mReOrderHandle = (RelativeLayout) findViewById(R.id.rl_order_handle);//已接受
        mReOrderEnd = (RelativeLayout) findViewById(R.id.rl_order_end);//未接受
        mReOrderFinish = (RelativeLayout) findViewById(R.id.rl_order_finish);//已完成
        mTvPendingNumber = (TextView) findViewById(R.id.tv_count1);
        mTvHandleNumber = (TextView) findViewById(R.id.tv_count2);
        mTvEndNumber = (TextView) findViewById(R.id.tv_count3);
        mTvFinishNumber = (TextView) findViewById(R.id.tv_count4);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        getOrderStatusCounts();
        // The red-dot query runs at 400 ms, after the last count request, which is scheduled at
        // 300 ms.
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                mService.GetSmallRedWarn(mTel, mToken, mSid, mPid, HandlerGetSmallRedWarn);
            }
        }, 400);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets fresh counts, but the red-dot query from initView is not repeated
        // here.
        getOrderStatusCounts();
    }

    @Override
    public void initEvent() {
        // This activity is the listener for every click; onClick dispatches on the view id.
        mIBtnSearch.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mReOrderPending.setOnClickListener(this);
        mReOrderHandle.setOnClickListener(this);
        mReOrderEnd.setOnClickListener(this);
        mReOrderFinish.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Closes the pull indicator after 3 ms as a success without waiting for the counts; the
        // tiles update later as each reply arrives.
        mRefreshLayout.finishRefresh(3, true);
        getOrderStatusCounts();
    }

    /**
     * Sends one count request per status code, 0 to 3, spaced 100 ms apart on the main thread; for
     * example, status "2" goes out at 200 ms and its reply fills mTvEndNumber through
     * order_End_handler.
     */
    private void getOrderStatusCounts() {
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServices.getJSStatusCnt(mTel, mToken, "0", mSid, order_Pending_handler);
            }
        }, 0);
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServices.getJSStatusCnt(mTel, mToken, "1", mSid, order_Handle_handler);
            }
        }, 100);
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServices.getJSStatusCnt(mTel, mToken, "2", mSid, order_End_handler);
            }
        }, 200);
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServices.getJSStatusCnt(mTel, mToken, "3", mSid, order_Finish_handler);
            }
        }, 300);
    }
    /**
     * Created without a Looper while the activity is being constructed, so it runs on the main
     * thread, where setText is allowed. On success it writes the reply's text into the pending
     * tile; a null payload keeps the old number; both failure codes show the network-error tip.
     * The next three handlers follow the same pattern for their own tiles.
     */
    Handler order_Pending_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    if (message.obj != null) {
                        mTvPendingNumber.setText(message.obj.toString());
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;

            }
            super.handleMessage(message);
        }
    };
    Handler order_Handle_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    if (message.obj != null) {
                        mTvHandleNumber.setText(message.obj.toString());
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(message);
        }
    };
    Handler order_End_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    if (message.obj != null) {
                        mTvEndNumber.setText(message.obj.toString());
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(message);
        }
    };
    /**
     * Last of the four count handlers; if several requests fail, each one shows its own tip.
     */
    Handler order_Finish_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    if (message.obj != null) {
                        mTvFinishNumber.setText(message.obj.toString());
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(message);
        }
    };
    @Override
    public void onClick(View v) {
        // Tile ids map to status codes 0 to 3, the same codes used in getOrderStatusCounts; the
        // label goes to the list screen as STATUS_NAME.
        switch (v.getId()) {
            case R.id.header_back://返回
                finish();
                break;
            case R.id.rl_order_pending://等待接受
                passData("0", "等待接受");
                break;
            case R.id.rl_order_handle://已接受
                passData("1", "已接受");
                break;
            case R.id.rl_order_end://未接受
                passData("2", "未接受");
                break;
            case R.id.rl_order_finish://已完成
                passData("3", "已处理完成");
                break;
            case R.id.header_edit://搜索
                startActivity(new Intent(this, OrderSearch.class));
                break;
        }
    }

    /**
     * Puts the status code and label into the shared extras map and opens Orders, which reads them
     * back as STATUS and STATUS_NAME.
     */
    private void passData(String status, String statusName) {
        if (extras == null)
            extras = new HashMap<>();
        extras.put("STATUS_NAME", statusName);
        extras.put("STATUS", status);
        gotoActivity(Orders.class.getName(), extras);
    }
    //处理红点数据，含类型0时清除该红点
    Handler HandlerGetSmallRedWarn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Failure codes are ignored here, so a failed query leaves the previous red-dot data
            // in place.
            if (msg.what == BaseServices.DATA_SUCCESS) {
                if (msg.obj != null) {
                    mDatas2.clear();
                    mDatas2.addAll((List<SmallRedDot>) msg.obj);
                    int len = mDatas2.size();
                    mRedDots.clear();
                    // mRedDots was just cleared, so add(i, ...) always appends; entries of types
                    // 2, 0 and 5 give [2, 0, 5].
                    for (int i = 0; i < len; i++)
                        mRedDots.add(i, mDatas2.get(i).Type);
                    // Any type-0 entry triggers one delete request for type "0". It uses the Tel,
                    // Id and Pid stored in UserInformation, not the activity's mTel and mPid
                    // fields.
                    if (mRedDots.contains(0))
                        mService.DelSmallRedWarn(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, UserInformation.getUserInfo().Pid, "0", handlerDelSmallRedWarn);
                }
            }
            super.handleMessage(msg);
        }
    };
}
