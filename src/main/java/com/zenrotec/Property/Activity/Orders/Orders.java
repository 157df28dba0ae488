/*
 * Lists the work orders for one status code, passed in as the STATUS extra, ten at a time, and
 * opens OrderDetail for a tapped row. initView reads the extras, sets the title and calls
 * obtainData for the first page. HandlerGetOrderList then fills mDatas and builds the adapter, or
 * switches to an empty or retry view. Pull-to-refresh asks for the first page again through the
 * same handler. Load-more passes the ID of the last loaded order as the cursor and appends the
 * reply through order_more_handler. mDatas is the one list shared by both handlers, the adapter
 * and the click listener.
 */
package com.zenrotec.Property.Activity.Orders;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.Order;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Orders_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 我参与的工单列表
 * <p>
 * Status参数说明 0为待处理 1以接受，2以拒绝 3以完成
 */
public class Orders extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private ListView mLvOrders;
    private TextView mTvNoData;
    private TextView mTvRefresh;
    private TextView mTvNoNet;
    private LinearLayout mLinearRefresh;
    private List<Order> mDatas;
    private SmartRefreshLayout mRefreshLayout;
    private Orders_Services mServices;
    /**
     * Status code from the caller, 0 to 3; it is sent with every list request and forwarded to
     * OrderDetail.
     */
    protected String mStatus;
    protected String mStatusName;//状态名字
    private SimpleDateFormat mFormat;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_common_layout);
        mDatas = new ArrayList();
        mServices = new Orders_Services(this);
        mStatus = getIntent().getStringExtra("STATUS");
        mStatusName = getIntent().getStringExtra("STATUS_NAME");
        // Formats each order's CreateDay as year-month-day hour:minute for the row's time label.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        TextView tvTitle = (TextView) findViewById(R.id.header_title);
        // The title comes from the code, not from STATUS_NAME; a code outside 0 to 3 leaves the
        // layout's own title.
        switch (mStatus) {
            case "0":
                tvTitle.setText("待接受");
                break;
            case "1":
                tvTitle.setText("已接受");
                break;
            case "2":
                tvTitle.setText("已拒绝");
                break;
            case "3":
                tvTitle.setText("已完成");
                break;
        }
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        mTvNoData.setText("暂无工单信息");
        mLvOrders = (ListView) findViewById(R.id.lv_common_listview);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mLinearRefresh = (LinearLayout) findViewById(R.id.ll_refresh);
        mTvRefresh = (TextView) findViewById(R.id.tv_refresh);
        obtainData();
    }

    private void obtainData() {
        // Without network, only the no-network text shows and no request is made. With network,
        // the first page is requested with an empty last ID and a page size of 10.
        if (iSInternetState) {
            showLoading();
            mServices.myOrdersNew(mTel, mToken, mStatus, mSid, "", 10, HandlerGetOrderList);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        }
    }

    //获取工单信息列表
    Handler HandlerGetOrderList = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only obtainData opens the loading dialog, so it is closed only on that path and not
            // after a pull-to-refresh.
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    if (message.obj != null) {
                        mLinearRefresh.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mDatas.clear();
                        mDatas.addAll((List<Order>) message.obj);
                        setOrderListsDatas();
                    } else {
                        // A null payload counts as an empty result: the list is hidden and the
                        // no-task text with its icon is shown.
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                        mLinearRefresh.setVisibility(View.GONE);
                        mTvNoData.setText("暂无任务");
                        Drawable drawable = getResources().getDrawable(R.mipmap.no_task);
                        mTvNoData.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    }
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
                // Both failure codes hide the list and show the retry bar, whose tv_refresh calls
                // obtainData again.
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    mRefreshLayout.setVisibility(View.GONE);
                    mLinearRefresh.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * 刷新工单列表数据
     */
    private void setOrderListsDatas() {
        // Builds a new adapter over mDatas on every first-page load, so the rows always match the
        // whole list.
        BaseListViewAdapter adapter = new BaseListViewAdapter<Order>(this, R.layout.list_item_order, mDatas) {
            @Override
            public void convert(BaseViewHolder helper, Order item) {
                helper.setText(R.id.tv_community_room_name, item.RoomName);
                helper.setText(R.id.tv_order_type, item.OrderTypeName);
                helper.setText(R.id.tv_time, "操作时间：" + mFormat.format(item.CreateDay));
                helper.setText(R.id.tv_name, "操作人：" + item.Name);
                helper.setText(R.id.tv_tel, "联系电话：" + item.Tel);
            }
        };
        mLvOrders.setAdapter(adapter);
        // The listener reads mDatas at tap time, so rows appended by load-more also open the right
        // order.
        mLvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the row's ID and OrderType with the list's status, the hub label and
                // IsFromListPage set to true.
                startActivity(new Intent(Orders.this, OrderDetail.class)
                        .putExtra("ID", mDatas.get(position).ID)
                        .putExtra("STATUS", mStatus)
                        .putExtra("OrderType", mDatas.get(position).OrderType)
                        .putExtra("STATUS_NAME", mStatusName)
                        .putExtra("IsFromListPage", true));
            }
        });
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvRefresh.setOnClickListener(this);
        // One listener serves both pull-to-refresh and load-more.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back) {
            finish();
        } else if (v.getId() == R.id.tv_refresh) {
            obtainData();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // Same first-page request as obtainData, but with no loading dialog and no network check;
        // the reply replaces mDatas.
        mServices.myOrdersNew(mTel, mToken, mStatus, mSid, "", 10, HandlerGetOrderList);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        // The ID of the last loaded order is the paging cursor; with 10 orders loaded, the 10th
        // order's ID asks for the next 10.
        mServices.myOrdersNew(mTel, mToken, mStatus, mSid, mDatas.get(mDatas.size() - 1).ID, 10, order_more_handler);
    }

    private Handler order_more_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    if (message.obj != null) {
                        // New rows are shown by notifying the existing adapter instead of
                        // rebuilding it as setOrderListsDatas does.
                        mRefreshLayout.finishLoadMore(true);
                        mDatas.addAll((List<Order>) message.obj);
                        ((BaseAdapter) mLvOrders.getAdapter()).notifyDataSetChanged();
                    } else {
                        // A null payload means there are no further pages, so the footer switches
                        // to its no-more-data state.
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                // Failures keep the rows already loaded and only end the load-more with failure.
                case BaseServices.DATA_FAILURE:
                    showTip("获取数据失败");
                    mRefreshLayout.finishLoadMore(false);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败");
                    mRefreshLayout.finishLoadMore(false);
                    break;
            }
            super.handleMessage(message);

        }
    };

}
