/*
 * Shows a fee report that switches between a daily and a monthly view through a picker opened by
 * tapping the title. The daily view first loads the communities the user may see. It then requests
 * today's fee for one community at a time, and each reply appends a row and sends the next request
 * through the same handler. The monthly view makes a single request and fills a second list. Rows
 * in either list open a detail screen for their community, and isLoading and mType tie
 * pull-to-refresh to whichever load is active.
 */
package com.zenrotec.Property.Activity.ReportCenter.fee;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.ReportFeeDay;
import com.zenrotec.business.Entities.ReportFeeDayJson;
import com.zenrotec.business.Entities.ReportFeeMonth;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Report_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ReportDay extends DefaultBaseActivity {
    private TextView mTvTitle, mTvNoNet, mTvEmptyDatas;
    private ImageButton mIBtnBack;
    /**
     * These are the picker labels: index 0 is the daily report and index 1 the monthly one. The
     * select listener compares these texts to choose the type.
     */
    private List<String> mFeeType;
    private ListView mLvFee, mLvFee2;
    private OptionsPickerView mPvOptions;
    private BaseListViewAdapter<ReportFeeDayJson> mAdapter;
    private BaseListViewAdapter<ReportFeeMonth> mAdapter2;
    /**
     * Holds only the latest daily reply and is cleared before each one; the rows shown in the list
     * live in mJsonDatas.
     */
    private List<ReportFeeDay> mFeeDatas;
    private List<ReportFeeDayJson> mJsonDatas;
    private List<ReportFeeMonth> mMonthFeeDatas;
    private Report_Services mServices;
    private List<FeeQuery> mCommunityDatas;
    private String mFirstCid = null;
    /**
     * mIndex is the position of the next community to request and mIndexCount is the total number
     * of communities; together they drive the request chain.
     */
    private int mIndex, mIndexCount;
    private SmartRefreshLayout mRefresh;
    /**
     * The Id and Name label the row built from the reply in flight, and mTimeStr is the date sent
     * with both daily and monthly requests.
     */
    private String mCurrentComunityId, mCurrentComunityName, mTimeStr;
    private SimpleDateFormat mFormat;
    /**
     * True while a daily chain is running, so that a refresh does not start a second chain whose
     * replies would mix into the same rows.
     */
    private boolean isLoading = false;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_fee_report_day);
        mFeeType = new ArrayList<>();
        mFeeDatas = new ArrayList<>();
        mJsonDatas = new ArrayList<>();
        mMonthFeeDatas = new ArrayList<>();
        mCommunityDatas = new ArrayList<>();
        mServices = new Report_Services(this);
        // Formats the current day, which is sent as the date of the fee requests.
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("日报表");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvFee = (ListView) findViewById(R.id.lv_listview);
        mLvFee2 = (ListView) findViewById(R.id.lv_listview2);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        mTvEmptyDatas = (TextView) findViewById(R.id.tv_no_data);
        mRefresh = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is used; there is no paging.
        mRefresh.setEnableLoadMore(false);
        mFeeType.add("日报表");
        mFeeType.add("月报表");
        initAdapter();
        initCustomOptionPicker();
        // When iSInternetState is false, no request is sent and the no-network text replaces the
        // list.
        if (iSInternetState) {
            obtainCommunityDatas();
        } else {
            mRefresh.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局
        // Only options1 is used, because the picker holds a single list.
        mPvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mTvTitle.setText(mFeeType.get(options1));
                if (mFeeType.get(options1).equals("月报表")) {
                    obtainFeeDatas(1);
                } else {
                    obtainFeeDatas(0);
                }
            }
        }).setLayoutRes(R.layout.popupwindow_report_type, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData fires the select listener above with the current position, so
                        // confirming both applies the choice and starts a load; cancel only closes
                        // the picker.
                        mPvOptions.returnData();
                        mPvOptions.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvOptions.dismiss();
                    }
                });
            }
        }).isDialog(false).setOutSideCancelable(false).build();
        mPvOptions.setPicker(mFeeType);
    }

    /**
     * 根据类型不同获取不同的数据
     *
     * @param type 报表类型 - 0代表日报表 1代表月报表
     */
    private void obtainFeeDatas(int type) {
        // Recorded so that onRefresh repeats the right kind of load.
        mType = type;
        switch (type) {
            case 0:
                mLvFee.setVisibility(View.VISIBLE);
                mLvFee2.setVisibility(View.GONE);
                // Daily data is rebuilt from scratch, starting again from the community list.
                obtainCommunityDatas();
                break;
            case 1:
                mLvFee.setVisibility(View.GONE);
                mLvFee2.setVisibility(View.VISIBLE);
                showLoading();
                // mTimeStr is the date set by the last community load, and the reply goes to
                // HandlerGetMonthFeeDetails.
                mServices.getMonthFee(mTel, mToken, mSid, mTimeStr, HandlerGetMonthFeeDetails);
                break;
        }
    }

    private void obtainCommunityDatas() {
        showLoading();
        mServices.getPermissionCommunity(mTel, mToken, mSid, HandlerGetCommunity);
    }

    private void initAdapter() {
        // Day rows are bound to mJsonDatas, so the chain updates the screen by clearing or
        // appending to that list and then notifying this adapter.
        mAdapter = new BaseListViewAdapter<ReportFeeDayJson>(this, R.layout.list_item_charge, mJsonDatas) {
            @Override
            public void convert(BaseViewHolder helper, ReportFeeDayJson dayFee) {
                helper.setText(R.id.tv_report_today_fee_community, dayFee.cname);
                helper.setText(R.id.tv_report_today_fee_total, dayFee.totalCount);
            }
        };
        mLvFee.setAdapter(mAdapter);
        mLvFee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives these three values as strings under these keys; the
                // monthly list sends the same keys.
                HashMap<String, String> map = new HashMap<>();
                map.put("PayTotal", mJsonDatas.get(position).totalCount);
                map.put("CommunityID", mJsonDatas.get(position).cid);
                map.put("CommunityName", mJsonDatas.get(position).cname);
                gotoActivity(ReportDayDetails.class.getName(), map);
            }
        });
    }

    /**
     * 月报表适配器
     */
    private void initMonthAdapter() {
        // This adapter is built anew on each monthly success and replaces the previous one on
        // mLvFee2.
        mAdapter2 = new BaseListViewAdapter<ReportFeeMonth>(this, R.layout.list_item_charge_month, mMonthFeeDatas) {
            @Override
            public void convert(BaseViewHolder helper, ReportFeeMonth months) {
                helper.setText(R.id.tv_report_today_fee_community, months.CommunityName);
                // Payable is shown with a yuan suffix, while the raw value is what is passed to
                // the detail screen.
                helper.setText(R.id.tv_report_today_fee_total, months.Payable + "元");
            }
        };
        mLvFee2.setAdapter(mAdapter2);
        mLvFee2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = new HashMap<>();
                map.put("PayTotal", mMonthFeeDatas.get(position).Payable);
                map.put("CommunityID", mMonthFeeDatas.get(position).CommunityId);
                map.put("CommunityName", mMonthFeeDatas.get(position).CommunityName);
                gotoActivity(ReportMonthDetails.class.getName(), map);
            }
        });
    }

    @Override
    public void initEvent() {
        // The activity itself receives clicks and refreshes, which are handled in onClick and
        // onRefresh below.
        mTvTitle.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_title:
                mPvOptions.show();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        if (mType == 0) {//日报表
            // A daily chain that is still running is left to finish, and only the refresh spinner
            // is stopped.
            if (isLoading) {
                mRefresh.finishRefresh();
            } else {
                obtainCommunityDatas();
            }
        } else {//月报表
            // A monthly refresh repeats the single request made by obtainFeeDatas(1).
            showLoading();
            mServices.getMonthFee(mTel, mToken, mSid, mTimeStr, HandlerGetMonthFeeDetails);
        }
    }

    int mType = 0;//0:日报表 1:月报表
    Handler HandlerGetCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // isLoading stays true until the chain ends (last reply or a failure).
            isLoading = true;
            // Rows are cleared at the start of every reply, so a failure leaves the daily list
            // empty.
            mJsonDatas.clear();
            mAdapter.notifyDataSetChanged();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefresh.setVisibility(View.VISIBLE);
                        mTvEmptyDatas.setVisibility(View.GONE);
                        mIndex = 0;
                        mIndexCount = 0;
                        mCommunityDatas.clear();
                        mCommunityDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        mIndexCount = mCommunityDatas.size();
                        // Only the first community is requested here; the rest are requested by
                        // HandlerGetTodayFeeDetails. mIndex stays 0 and is advanced there when
                        // each reply arrives.
                        String communityName = mCommunityDatas.get(0).Name;
                        mFirstCid = mCommunityDatas.get(0).Id;
                        // The date is fixed once per load, so every community in the chain is
                        // queried for the same day.
                        mTimeStr = mFormat.format(new Date());
                        mCurrentComunityName = communityName;
                        mCurrentComunityId = mFirstCid;
                        // An empty first community Id counts as a reply with no data, so the chain goes on.
                        if (!TextUtils.isEmpty(mFirstCid)) {
                            mServices.getTodayFees(mTel, mToken, mFirstCid, mTimeStr, HandlerGetTodayFeeDetails);
                        } else {
                            HandlerGetTodayFeeDetails.sendEmptyMessage(BaseServices.DATA_SUCCESS);
                        }
                    } else {//没有数据
                        mRefresh.setVisibility(View.GONE);
                        mTvEmptyDatas.setVisibility(View.VISIBLE);
                        closeLoading();
                    }
                    // finishRefresh runs as soon as the first request is sent, not when the chain
                    // ends.
                    if (mIsRefresh) {
                        mRefresh.finishRefresh(true);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    if (mIsRefresh) {
                        mRefresh.finishRefresh(false);
                    }
                    closeLoading();
                    // A failure hides the list and shows the empty-data text, the same as a null
                    // result.
                    mRefresh.setVisibility(View.GONE);
                    mTvEmptyDatas.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler HandlerGetTodayFeeDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // mIndex is incremented first, so it now points at the next community. With 3
                    // communities, the replies move mIndex to 1, 2 and then 3. Requests go out for
                    // indices 1 and 2, and at 3 the test below fails and the chain ends.
                    mIndex++;
                    mFeeDatas.clear();
                    if (msg.obj != null) {
                        mFeeDatas.add((ReportFeeDay) msg.obj);
                        // The row's total is this reply's PayTotal. The row is labeled with the
                        // community this reply was requested for.
                        String totalFee = mFeeDatas.get(mFeeDatas.size() - 1).PayTotal;
                        ReportFeeDayJson feeDayJson = new ReportFeeDayJson(mCurrentComunityId, mCurrentComunityName, totalFee);
                        mJsonDatas.add(feeDayJson);
                        Log.e("vpvpvp", "msg.obj != null");
                    } else {
                        // A null result still adds a row with a zero total, so each community gets
                        // one row, in request order.
                        ReportFeeDayJson feeDayJson = new ReportFeeDayJson(mCurrentComunityId, mCurrentComunityName, "0.00元");
                        Log.e("vpvpvp", "msg.obj == null");
                        mJsonDatas.add(feeDayJson);
                    }
                    // 依次请求下一个小区，全部完成后结束加载状态
                    if (mIndex <= (mIndexCount - 1)) {
                        // The labels are set before the request so that the next reply is tagged
                        // with the right community.
                        mCurrentComunityId = mCommunityDatas.get(mIndex).Id;
                        mCurrentComunityName = mCommunityDatas.get(mIndex).Name;
                        mServices.getTodayFees(mTel, mToken, mCommunityDatas.get(mIndex).Id, mTimeStr, HandlerGetTodayFeeDetails);
                    } else {
                        isLoading = false;
                    }
                    // Runs after every reply and redraws the list each time, so rows appear one by
                    // one.
                    closeLoading();
                    mAdapter.notifyDataSetChanged();
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    // A failure stops the chain: rows already added remain, and the later
                    // communities are not requested.
                    isLoading = false;
                    closeLoading();
                    showTip("获取数据失败，请重新加载");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler HandlerGetMonthFeeDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading indicator is closed for every reply before the result is handled.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // The list is replaced only when a result is present; a null result keeps
                        // the previous monthly rows.
                        mMonthFeeDatas.clear();
                        mMonthFeeDatas.addAll((Collection<? extends ReportFeeMonth>) msg.obj);
                        mRefresh.setVisibility(View.VISIBLE);
                        mTvEmptyDatas.setVisibility(View.GONE);
                        initMonthAdapter();
                    }
                    if (mIsRefresh) {
                        mRefresh.finishRefresh(true);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    if (mIsRefresh) {
                        mRefresh.finishRefresh(false);
                    }
                    // On failure the list is hidden, the empty-data text is shown, and a tip asks
                    // the user to reload.
                    mRefresh.setVisibility(View.GONE);
                    mTvEmptyDatas.setVisibility(View.VISIBLE);
                    showTip("获取数据失败，请重新加载");
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
