/*
 * Shows, for four kinds of customer service items (complaints, repairs, internal reports and house
 * inspections), how many items sit in each processing status, with red-dot badges on three of the
 * kinds. initView binds the views and sets the badges from three intent extras, then
 * getServiceListDatas posts four staggered requests through mServices; each answer goes to its own
 * Handler, which writes the counts into that kind's rows. Tapping a row calls passData, which
 * builds an extras map of status code, status label and service type and opens either
 * HouseInspectionList or ServicesList. On onRestart the counts are fetched again, and 200 ms later
 * the red-dot list is requested; HandlerGetSmallRedWarn then shows or hides each badge by type
 * number 6, 7 or 8.
 */
package com.zenrotec.Property.Activity.Services;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.Activity.HouseInspection.HouseInspectionList;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.ServicePointStatus;
import com.zenrotec.business.Entities.SmallRedDot;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 客户服务状态
 */
public class ServicesStatus extends DefaultBaseActivity {

    /**
     * Sends every count and red-dot request; each call is given the Handler that receives its
     * result, so one service object serves all five callbacks.
     */
    private Customer_Services mServices;
    private ImageButton mIBtnBack;
    private TextView mTvTittle;
    /**
     * Created in initView on the UI thread and used only to queue the delayed request runnables,
     * so those requests always start on the main thread.
     */
    private Handler mHandler;
    private TextView mTvComplaintPending;
    private TextView mTvComplaintHanding;
    private TextView mTvComplaintEnding;
    private TextView mTvComplaintCompleting;
    private TextView mTvComplaintInvalid;

    private TextView mTvRepairPending;
    private TextView mTvRepairHanding;
    private TextView mTvRepairEnding;
    private TextView mTvRepairCompleting;
    private TextView mTvRepairInvalid;

    private TextView mTvInternalPending;
    private TextView mTvInternalHanding;
    private TextView mTvInternalEnding;
    private TextView mTvInternalCompleting;
    private TextView mTvInternalInvalid;

    private TextView mTvInspectHousePending;
    private TextView mTvInspectHouseHanding;
    private TextView mTvInspectHouseCompleting;
    private TextView mTvInspectHouseInvalid;
    private ImageView mIvSmallRedDot6; //投诉红点
    private ImageView mIvSmallRedDot7; //报修红点
    private ImageView mIvSmallRedDot8; //报事红点
    /**
     * Type numbers taken from the latest red-dot response; rebuilt from scratch on each successful
     * answer.
     */
    private List<Integer> mRedDots;
    /**
     * Holds the SmallRedDot objects of the latest red-dot response, cleared before each refill.
     */
    private List<SmallRedDot> mSmallRedDotDatas;
    private HashMap<String, String> extras; //传递跳转参数
    /**
     * Read from the intent in initView; only emptiness matters, and any non-empty value makes its
     * badge visible at start.
     */
    private String mSmallRedDot6 = null;
    private String mSmallRedDot7 = null;
    private String mSmallRedDot8 = null;

    private RelativeLayout mRlComplaintPending;
    private RelativeLayout mRlComplaintHanding;
    private RelativeLayout mRlComplaintEnding;
    private RelativeLayout mRlComplaintCompleting;
    private RelativeLayout mRlComplaintInvalid;

    private RelativeLayout mRlRepairPending;
    private RelativeLayout mRlRepairHanding;
    private RelativeLayout mRlRepairEnding;
    private RelativeLayout mRlRepairCompleting;
    private RelativeLayout mRlRepairInvalid;

    private RelativeLayout mRlInternalPending;
    private RelativeLayout mRlInternalHanding;
    private RelativeLayout mRlInternalEnding;
    private RelativeLayout mRlInternalCompleting;
    private RelativeLayout mRlInternalInvalid;

    private RelativeLayout mRlInspectHousePending;
    private RelativeLayout mRlInspectHouseHanding;
    private RelativeLayout mRlInspectHouseCompleting;
    private RelativeLayout mRlInspectHouseInvalid;

    @Override
    public void initView() {
        // Must come before every findViewById below, otherwise those lookups have no layout to
        // search and return null.
        setContentView(R.layout.activity_services_status);

        // The handler, lists and service are created before getServiceListDatas, because the
        // posted runnables use mServices and the red-dot callback clears these lists.
        mHandler = new Handler();
        mRedDots = new ArrayList<>();
        mSmallRedDotDatas = new ArrayList<>();
        mServices = new Customer_Services(this);

        // A missing extra gives null; TextUtils.isEmpty treats null and "" the same, so both leave
        // the badge hidden.
        mSmallRedDot6 = getIntent().getStringExtra("SmallRedDot6");
        mSmallRedDot7 = getIntent().getStringExtra("SmallRedDot7");
        mSmallRedDot8 = getIntent().getStringExtra("SmallRedDot8");


        mTvTittle = (TextView) findViewById(R.id.header_title);
        mTvTittle.setText("客户服务");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvComplaintPending = (TextView) findViewById(R.id.tv_complaint_pending_num);
        mTvComplaintHanding = (TextView) findViewById(R.id.tv_complaint_handing_num);
        mTvComplaintCompleting = (TextView) findViewById(R.id.tv_complaint_completed_num);
        mTvComplaintEnding = (TextView) findViewById(R.id.tv_complaint_end_num);
        mTvComplaintInvalid = (TextView) findViewById(R.id.tv_complaint_invalid_num);

        mTvRepairPending = (TextView) findViewById(R.id.tv_repair_pending_num);
        mTvRepairHanding = (TextView) findViewById(R.id.tv_repair_handing_num);
        mTvRepairCompleting = (TextView) findViewById(R.id.tv_repair_completed_num);
        mTvRepairEnding = (TextView) findViewById(R.id.tv_repair_end_num);
        mTvRepairInvalid = (TextView) findViewById(R.id.tv_repair_invalid_num);

        mTvInternalPending = (TextView) findViewById(R.id.tv_internal_pending_num);
        mTvInternalHanding = (TextView) findViewById(R.id.tv_internal_handing_num);
        mTvInternalCompleting = (TextView) findViewById(R.id.tv_internal_completed_num);
        mTvInternalEnding = (TextView) findViewById(R.id.tv_internal_end_num);
        mTvInternalInvalid = (TextView) findViewById(R.id.tv_internal_invalid_num);

        mTvInspectHousePending = (TextView) findViewById(R.id.tv_inspect_house_pending_num);
        mTvInspectHouseHanding = (TextView) findViewById(R.id.tv_inspect_house_handing_num);
        mTvInspectHouseCompleting = (TextView) findViewById(R.id.tv_inspect_house_completed_num);
        mTvInspectHouseInvalid = (TextView) findViewById(R.id.tv_inspect_house_invalid_num);

        mRlComplaintPending = (RelativeLayout) findViewById(R.id.rl_complaint_pending);
        mRlComplaintHanding = (RelativeLayout) findViewById(R.id.rl_complaint_handing);
        mRlComplaintEnding = (RelativeLayout) findViewById(R.id.rl_complaint_ending);
        mRlComplaintCompleting = (RelativeLayout) findViewById(R.id.rl_complaint_completing);
        mRlComplaintInvalid = (RelativeLayout) findViewById(R.id.rl_complaint_invaliding);

        mRlRepairPending = (RelativeLayout) findViewById(R.id.rl_repair_pending);
        mRlRepairHanding = (RelativeLayout) findViewById(R.id.rl_repair_handing);
        mRlRepairEnding = (RelativeLayout) findViewById(R.id.rl_repair_ending);
        mRlRepairCompleting = (RelativeLayout) findViewById(R.id.rl_repair_completing);
        mRlRepairInvalid = (RelativeLayout) findViewById(R.id.rl_repair_invaliding);

        mRlInternalPending = (RelativeLayout) findViewById(R.id.rl_internalnews_pending);
        mRlInternalHanding = (RelativeLayout) findViewById(R.id.rl_internalnews_handing);
        mRlInternalEnding = (RelativeLayout) findViewById(R.id.rl_internalnews_ending);
        mRlInternalCompleting = (RelativeLayout) findViewById(R.id.rl_internalnews_completing);
        mRlInternalInvalid = (RelativeLayout) findViewById(R.id.rl_internalnews_invaliding);

        mRlInspectHousePending = (RelativeLayout) findViewById(R.id.rl_inspect_house_pending);
        mRlInspectHouseHanding = (RelativeLayout) findViewById(R.id.rl_inspect_house_handing);
        mRlInspectHouseCompleting = (RelativeLayout) findViewById(R.id.rl_inspect_house_completing);
        mRlInspectHouseInvalid = (RelativeLayout) findViewById(R.id.rl_inspect_house_invaliding);

        mIvSmallRedDot6 = (ImageView) findViewById(R.id.iv_small_red_dot1);
        mIvSmallRedDot7 = (ImageView) findViewById(R.id.iv_small_red_dot2);
        mIvSmallRedDot8 = (ImageView) findViewById(R.id.iv_small_red_dot3);

        // Runs only after all views are bound; the runnables are queued even at 0 ms delay, so the
        // requests start after initView returns and the callbacks always find their TextViews set.
        getServiceListDatas();

        // Example: if only SmallRedDot7 arrives with a value, the else branch runs and only the
        // repair badge is shown, while the complaint and internal-report badges are hidden.
        if (TextUtils.isEmpty(mSmallRedDot6) && TextUtils.isEmpty(mSmallRedDot7) && TextUtils.isEmpty(mSmallRedDot8)) {
            mIvSmallRedDot6.setVisibility(View.GONE);
            mIvSmallRedDot7.setVisibility(View.GONE);
            mIvSmallRedDot8.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mSmallRedDot6)) {
                mIvSmallRedDot6.setVisibility(View.VISIBLE);
            } else {
                mIvSmallRedDot6.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mSmallRedDot7)) {
                mIvSmallRedDot7.setVisibility(View.VISIBLE);
            } else {
                mIvSmallRedDot7.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mSmallRedDot8)) {
                mIvSmallRedDot8.setVisibility(View.VISIBLE);
            } else {
                mIvSmallRedDot8.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void initEvent() {
        // Every row and the back button share this activity as listener; onClick tells them apart
        // by view id.
        mIBtnBack.setOnClickListener(this);
        mRlComplaintPending.setOnClickListener(this);
        mRlComplaintHanding.setOnClickListener(this);
        mRlComplaintInvalid.setOnClickListener(this);
        mRlComplaintEnding.setOnClickListener(this);
        mRlComplaintCompleting.setOnClickListener(this);

        mRlRepairPending.setOnClickListener(this);
        mRlRepairHanding.setOnClickListener(this);
        mRlRepairEnding.setOnClickListener(this);
        mRlRepairInvalid.setOnClickListener(this);
        mRlRepairCompleting.setOnClickListener(this);

        mRlInternalPending.setOnClickListener(this);
        mRlInternalHanding.setOnClickListener(this);
        mRlInternalCompleting.setOnClickListener(this);
        mRlInternalEnding.setOnClickListener(this);
        mRlInternalInvalid.setOnClickListener(this);

        mRlInspectHousePending.setOnClickListener(this);
        mRlInspectHouseHanding.setOnClickListener(this);
        mRlInspectHouseCompleting.setOnClickListener(this);
        mRlInspectHouseInvalid.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        // Runs when the user comes back from a list screen, so the counts and badges can reflect
        // changes made there; from now on the badges follow the server, not the intent extras.
        super.onRestart();
        //刷新各节点数量和小红点
        getServiceListDatas();
        // The 200 ms delay puts the red-dot request after the four count requests, which are
        // queued at 0 to 60 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServices.getSmallRedWarn(mTel, mToken, mSid, mPid, HandlerGetSmallRedWarn);
            }
        }, 200);
    }

    //获取投诉/报修/报事/验房当前节点状态信息
    private void getServiceListDatas() {
        // The 0, 20, 40 and 60 ms delays send the four requests in a fixed order; since each has
        // its own Handler, their answers may arrive in any order without mixing rows.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServices.getComplaintNodeAllCnt(mTel, mToken, mSid, service_complaint_hander);
            }
        }, 0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServices.getRepairsNodeAllCnt(mTel, mToken, mSid, service_repair_hander);
            }
        }, 20);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServices.getInternalNewsNodeAllCnt(mTel, mToken, mSid, service_internalnews_hander);
            }
        }, 40);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServices.getInspectHouseNodeAllCnt(mTel, mToken, mSid, service_inspect_house_hander);
            }
        }, 60);
    }

    @Override
    public void onClick(View v) {
        // Complaint, repair and internal rows use status codes "1" to "5" and service types "1",
        // "0" and "2"; inspection rows use codes "0" to "3". Example: tapping repair pending calls
        // passData(false, "1", "待处理", "0"), which opens ServicesList with STATUS "1", SERVICE_TYPE
        // "0" and SmallRedDot "7".
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.rl_complaint_pending: //投诉列表(待处理)
                passData(false, "1", "待处理", "1");
                break;
            case R.id.rl_complaint_handing: //投诉列表(处理中)
                passData(false, "2", "处理中", "1");
                break;
            case R.id.rl_complaint_ending: //投诉列表(处理结束)
                passData(false, "3", "处理结束", "1");
                break;
            case R.id.rl_complaint_completing: //投诉列表(已完成)
                passData(false, "4", "已完成", "1");
                break;
            case R.id.rl_complaint_invaliding: //投诉列表(无效投诉)
                passData(false, "5", "无效投诉", "1");
                break;

            case R.id.rl_repair_pending: //报修列表(待处理)
                passData(false, "1", "待处理", "0");
                break;
            case R.id.rl_repair_handing: //报修列表(处理中)
                passData(false, "2", "处理中", "0");
                break;
            case R.id.rl_repair_ending: //报修列表(处理结束)
                passData(false, "3", "处理结束", "0");
                break;
            case R.id.rl_repair_completing: //报修列表(已完成)
                passData(false, "4", "已完成", "0");
                break;
            case R.id.rl_repair_invaliding: //报修列表(无效报修)
                passData(false, "5", "无效报修", "0");
                break;

            case R.id.rl_internalnews_pending: //报事列表(待处理)
                passData(false, "1", "待处理", "2");
                break;
            case R.id.rl_internalnews_handing: //报事列表(处理中)
                passData(false, "2", "处理中", "2");
                break;
            case R.id.rl_internalnews_ending: //报事列表(处理结束)
                passData(false, "3", "处理结束", "2");
                break;
            case R.id.rl_internalnews_completing: //报事列表(已完成)
                passData(false, "4", "已完成", "2");
                break;
            case R.id.rl_internalnews_invaliding: //报事列表(无效报事)
                passData(false, "5", "无效报事", "2");
                break;

            // serviceType is null for inspection rows; passData never reads it for them, because
            // the isInspectHouse branch returns before any serviceType.equals call.
            case R.id.rl_inspect_house_pending: //验房列表(待处理)
                passData(true, "0", "待处理", null);
                break;
            case R.id.rl_inspect_house_handing: //验房列表(处理中)
                passData(true, "1", "处理中", null);
                break;
            case R.id.rl_inspect_house_completing: //验房列表(已处理)
                passData(true, "2", "已处理", null);
                break;
            case R.id.rl_inspect_house_invaliding: //验房列表(无效异常)
                passData(true, "3", "无效异常", null);
                break;
        }
    }

    /**
     * Builds the extras handed to gotoActivity; status is never null here because every caller
     * passes a literal.
     */
    private void passData(boolean isInspectHouse, String status, String statusName, String serviceType) {
        // A fresh extras map per click, so no key of an earlier row (SmallRedDot) is carried over.
        extras = new HashMap<>();
        extras.put("STATUS_NAME", statusName);
        extras.put("STATUS", status);
        // Inspection lists get only STATUS and STATUS_NAME; no SERVICE_TYPE or SmallRedDot key is
        // added for them.
        if (isInspectHouse) {
            gotoActivity(HouseInspectionList.class.getName(), extras);
        } else {
            // SmallRedDot is added only for the pending status. It maps service type to badge
            // number (repair "0" to 7, complaint "1" to 6, internal "2" to 8), the same numbers
            // HandlerGetSmallRedWarn checks.
            if (status.equals("1") && serviceType.equals("0")) {
                extras.put("SmallRedDot", "7");
            }
            if (status.equals("1") && serviceType.equals("1")) {
                extras.put("SmallRedDot", "6");
            }
            if (status.equals("1") && serviceType.equals("2")) {
                extras.put("SmallRedDot", "8");
            }
            extras.put("SERVICE_TYPE", serviceType);
            gotoActivity(ServicesList.class.getName(), extras);
        }
    }

    /**
     * Shared by all four count callbacks; each one assigns it before reading, so no callback uses
     * another's value.
     */
    private ServicePointStatus sps;

    //获取投诉当前各节点数量回调
    Handler service_complaint_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success the ServicePointStatus fields fill the rows in order DCL pending, CLZ in
            // progress, CLJS ended, YWC completed, WX invalid. A null obj leaves the previous
            // text, both failure codes show the network-error tip, and any other code is passed on
            // to super unchanged.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        sps = (ServicePointStatus) msg.obj;

                        mTvComplaintPending.setText(sps.DCL);
                        mTvComplaintHanding.setText(sps.CLZ);
                        mTvComplaintEnding.setText(sps.CLJS);
                        mTvComplaintCompleting.setText(sps.YWC);
                        mTvComplaintInvalid.setText(sps.WX);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error), 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    //获取报修当前各节点数量回调
    Handler service_repair_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Same handling as the complaint callback, written into the repair rows.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        sps = (ServicePointStatus) msg.obj;

                        mTvRepairPending.setText(sps.DCL);
                        mTvRepairHanding.setText(sps.CLZ);
                        mTvRepairEnding.setText(sps.CLJS);
                        mTvRepairCompleting.setText(sps.YWC);
                        mTvRepairInvalid.setText(sps.WX);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error), 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //获取报事当前各节点数量回调
    Handler service_internalnews_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Same handling as the complaint callback, written into the internal-report rows.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        sps = (ServicePointStatus) msg.obj;

                        mTvInternalPending.setText(sps.DCL);
                        mTvInternalHanding.setText(sps.CLZ);
                        mTvInternalEnding.setText(sps.CLJS);
                        mTvInternalCompleting.setText(sps.YWC);
                        mTvInternalInvalid.setText(sps.WX);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error), 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //获取验房申请当前各节点数量回调
    Handler service_inspect_house_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Inspection has only four rows, so CLJS fills the completed row and YWC is not read.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        sps = (ServicePointStatus) msg.obj;

                        mTvInspectHousePending.setText(sps.DCL);
                        mTvInspectHouseHanding.setText(sps.CLZ);
                        mTvInspectHouseCompleting.setText(sps.CLJS);
                        mTvInspectHouseInvalid.setText(sps.WX);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // A failed count request only shows a tip; the rows keep whatever numbers they
                    // showed before.
                    showTip(getString(R.string.network_error), 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //请求服务列表小红点通知的回调函数
    Handler HandlerGetSmallRedWarn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a successful, non-null answer changes the badges; a failure leaves them as they
            // were and shows no tip.
            if (msg.what == BaseServices.DATA_SUCCESS && msg.obj != null) {
                // Both lists are cleared first so types from an earlier refresh cannot keep a
                // badge visible.
                mRedDots.clear();
                mSmallRedDotDatas.clear();
                // The cast assumes the answer object is a collection of SmallRedDot entries.
                mSmallRedDotDatas.addAll((Collection<? extends SmallRedDot>) msg.obj);
                for (int i = 0; i < mSmallRedDotDatas.size(); i++) {
                    // Type values are boxed into the list so contains(6) and the other checks can
                    // match them. Example: types [7, 3] give mRedDots [7, 3]; the repair badge
                    // shows, the complaint and internal badges hide, and 3 matches no badge.
                    mRedDots.add(mSmallRedDotDatas.get(i).Type);
                }

                if (mRedDots.contains(6)) { //服务列表投诉有小红点
                    mIvSmallRedDot6.setVisibility(View.VISIBLE);
                } else {
                    mIvSmallRedDot6.setVisibility(View.GONE);
                }
                if (mRedDots.contains(7)) { //服务列表报修有小红点
                    mIvSmallRedDot7.setVisibility(View.VISIBLE);
                } else {
                    mIvSmallRedDot7.setVisibility(View.GONE);
                }
                if (mRedDots.contains(8)) { //服务列表报事有小红点
                    mIvSmallRedDot8.setVisibility(View.VISIBLE);
                } else {
                    mIvSmallRedDot8.setVisibility(View.GONE);
                }
            }
            // Every message reaches the base Handler, including ones that changed no badge.
            super.handleMessage(msg);
        }
    };
}
