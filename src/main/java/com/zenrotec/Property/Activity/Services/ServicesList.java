/*
 * Shows the to-do service orders of one type and status, supports pull-to-refresh and load-more,
 * and opens the detail screen for a tapped order. initView reads the type and status from the
 * launching Intent and builds the adapter over the shared mDatas list. It then requests the first
 * page unless there is no network. mServiceType picks one of three list requests ("0" repair, "1"
 * complaint, any other value internal) in initView, onRefresh and onLoadMore. service_hander
 * replaces mDatas on the first load and on refresh, service_more_hander appends to it, and both
 * notify the adapter that reads the same list.
 */
package com.zenrotec.Property.Activity.Services;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.CustomerServices;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 待办，代答疑的（维修 投诉 内部）列表UI
 *
 */
public class ServicesList extends DefaultBaseActivity {

    private Customer_Services mServices;

    private ListView mLv;
    private ImageButton mIBtnBack;

    /**
     * The adapter and both handlers share mDatas, so a change made by a handler shows up once
     * notifyDataSetChanged is called.
     */
    private BaseListViewAdapter<CustomerServices> mAdapter;
    private List<CustomerServices> mDatas;
    private TextView mTvTitle;
    private TextView mTvNoNet;
    private TextView mTvNoData;
    /**
     * Formats each item's CreateDay for the time line of a row as year-month-day hour:minute.
     */
    private SimpleDateFormat mFormat;
    private SmartRefreshLayout mRefreshLayout;

    protected String mStatusName;
    protected String mServiceType;
    protected String mStatus;
    /**
     * Selects which small red dot to clear on entry. It stays null when the Intent has no
     * "SmallRedDot" extra, and then nothing is cleared.
     */
    private String mSrdType = null;

    /**
     * Handles the first load and every pull-to-refresh. A non-null result replaces the whole list.
     * A null result hides the refresh layout and shows the no-task text with its icon instead. The
     * refresh animation is closed only when mIsRefresh is set, and it is marked failed on either
     * failure code.
     */
    Handler service_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败");
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends CustomerServices>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                        mTvNoData.setText("暂无任务");
                        Drawable drawable = getResources().getDrawable(R.mipmap.no_task);
                        mTvNoData.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    }
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Handles load-more pages. Results are appended, so earlier pages stay visible, and a null
     * result ends paging with setNoMoreData(true). This handler does not call closeLoading because
     * load-more never opens the loading view.
     */
    Handler service_more_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    mRefreshLayout.finishLoadMore(false);
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_FAILURE:
                    mRefreshLayout.finishLoadMore(false);
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefreshLayout.finishLoadMore(true);
                        mDatas.addAll((Collection<? extends CustomerServices>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_common_layout);
        // mDatas must exist before initData, whose adapter is built over this same list.
        mDatas = new ArrayList<>();

        mServices = new Customer_Services(this);
        mStatusName = getIntent().getStringExtra("STATUS_NAME");
        mStatus = getIntent().getStringExtra("STATUS");
        mServiceType = getIntent().getStringExtra("SERVICE_TYPE");
        mSrdType = getIntent().getStringExtra("SmallRedDot");
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(mStatusName);
        mLv = (ListView) findViewById(R.id.lv_common_listview);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);

        // initData runs before the first request so the adapter already exists when service_hander
        // delivers rows.
        initData();

        // With no network, no request is sent and the list area is swapped for the no-network
        // message.
        if (iSInternetState) {
            showLoading();
            switch (mServiceType) {
                case "0"://服务维修
                    // An empty last ID asks for the first page; onLoadMore passes the last loaded
                    // item's ID instead.
                    mServices.getWFRepairs(mTel, mToken, mSid, mStatus, "", service_hander);
                    break;
                case "1"://投诉
                    mServices.getWFComplaint(mTel, mToken, mSid, mStatus, "", service_hander);
                    break;
                default://内部业务
                    mServices.getWFInternalNews(mTel, mToken, mSid, mStatus, "", service_hander);
                    break;
            }
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }

        // Clears the small red dot reminder of the entry this list was opened from
        if (!TextUtils.isEmpty(mSrdType)) {
            // Only types "6", "7" and "8" send a clear request, each with its own type code. Each
            // call gets a new Handler that does not override handleMessage, so the reply is
            // ignored.
            switch (mSrdType) {
                case "6":
                    mServices.DelSmallRedWarn(mTel, mToken, mSid, mPid, "6", new Handler());
                    break;
                case "7":
                    mServices.DelSmallRedWarn(mTel, mToken, mSid, mPid, "7", new Handler());
                    break;
                case "8":
                    mServices.DelSmallRedWarn(mTel, mToken, mSid, mPid, "8", new Handler());
                    break;
                default:
                    break;
            }

        }
    }

    private void initData() {
        mAdapter = new BaseListViewAdapter<CustomerServices>(this, R.layout.list_item_service2, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, CustomerServices item) {
                holder.setText(R.id.tv_name, "联系人：" + item.Name);
                holder.setText(R.id.tv_tel, "联系电话：" + item.Tel);

                if (mServiceType.equals("0")) {
                    holder.setText(R.id.tv_desc, "报修内容：" + item.Content);
                    holder.setText(R.id.tv_time, "报修时间：" + mFormat.format(item.CreateDay));
                } else if (mServiceType.equals("1")) {
                    holder.setText(R.id.tv_desc, "投诉内容：" + item.Content);
                    holder.setText(R.id.tv_time, "投诉时间：" + mFormat.format(item.CreateDay));
                } else {
                    holder.setText(R.id.tv_desc, "报事内容：" + item.Content);
                    holder.setText(R.id.tv_time, "报事时间：" + mFormat.format(item.CreateDay));
                }
                if (mServiceType.equals("2")) {
                    holder.setText(R.id.tv_room, item.CommunityName);
                } else {
                    holder.setText(R.id.tv_room, item.RoomName);
                }
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> intent_details = new HashMap<>();
                intent_details.put("ID", mDatas.get(position).ID);
                intent_details.put("SERVICE_TYPE", mServiceType);
                intent_details.put("STATUS", mStatus);
                intent_details.put("STATUS_NAME", mStatusName);
                intent_details.put("FROM_CLASSNAME", ServicesList.class.getName());
                gotoActivityAndFinish(ServicesDetail.class.getName(), intent_details);
            }
        });
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);

        // This activity is the listener for both pull-to-refresh and load-more.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        switch (mServiceType) {
            case "0"://服务维修
                mServices.getWFRepairs(mTel, mToken, mSid, mStatus, "", service_hander);
                break;
            case "1"://投诉
                mServices.getWFComplaint(mTel, mToken, mSid, mStatus, "", service_hander);
                break;
            default://内部业务
                mServices.getWFInternalNews(mTel, mToken, mSid, mStatus, "", service_hander);
                break;
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // With nothing loaded there is no last ID to page from, so load-more ends as failed
        // without sending a request.
        if (mDatas.isEmpty()) {
            mRefreshLayout.finishLoadMore(false);
            return;
        }
        switch (mServiceType) {
            case "0"://服务维修
                // The last loaded item's ID is the paging cursor, and service_more_hander appends
                // whatever page comes back.
                mServices.getWFRepairs(mTel, mToken, mSid, mStatus, mDatas.get(mDatas.size() - 1).ID, service_more_hander);
                break;
            case "1"://投诉
                mServices.getWFComplaint(mTel, mToken, mSid, mStatus, mDatas.get(mDatas.size() - 1).ID, service_more_hander);
                break;
            default://内部业务
                mServices.getWFInternalNews(mTel, mToken, mSid, mStatus, mDatas.get(mDatas.size() - 1).ID, service_more_hander);
                break;
        }
    }
}
