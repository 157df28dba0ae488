/*
 * Shows the list of goods-requisition applications and lets the user refresh it, page further,
 * open one or start a new one. initView builds the views and adapter, then obtainDatas requests
 * the first page through InventoryServices. The reply lands in HandlerGetShenQing, which replaces
 * mDatas, while onLoadMore asks for the next page keyed by the last loaded item's ID and
 * HandlerGetShenQingLoadMore appends to the same list. mDatas is shared by the adapter and the
 * item-click listener, so every change to it is followed by notifyDataSetChanged. The community
 * list received in the launching Intent is only forwarded to ShenQingAdd.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.ShenQingBean;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * @Description: 申请界面
 */

public class ShenQing extends DefaultBaseActivity {

    private TextView mTvTitle , mTvAdd , mTvNoData;
    private ImageButton mIBtnBack;
    private InventoryServices mServices;
    /**
     * Backing list handed to the adapter's constructor, so it is cleared and filled in place
     * rather than reassigned.
     */
    private List<ShenQingBean> mDatas;
    private SimpleDateFormat mFormat;
    private ListView mLv;
    private SmartRefreshLayout mRefreshLayout;
    private BaseListViewAdapter<ShenQingBean> mAdapter;
    private List<FeeQuery> mCommunityDatas;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenqing);

        // Unchecked cast; null when the launching Intent carries no CommunityData extra. It is
        // only read in onClick, where it is forwarded to ShenQingAdd.
        mCommunityDatas = (List<FeeQuery>) getIntent().getSerializableExtra("CommunityData");
        mDatas = new ArrayList<>();
        mServices = new InventoryServices(this);
        // Renders each row's CreateDay as year-month-day hours:minutes.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm" , Locale.CHINA);
        mTvTitle = findViewById(R.id.header_title);
        mIBtnBack = findViewById(R.id.header_back);
        mTvAdd = findViewById(R.id.header_text);
        mTvAdd.setVisibility(View.VISIBLE);
        mLv = findViewById(R.id.lv_listview);
        mTvNoData = findViewById(R.id.tv_no_data);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mTvTitle.setText("物品领用");
        mTvAdd.setText("添加申请");
        mTvAdd.setTextColor(getResources().getColor(R.color.white));

        // initAdapter has to run before obtainDatas, because the reply handler calls
        // mAdapter.notifyDataSetChanged and would fail on a null adapter.
        initAdapter();
        obtainDatas();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads the whole list each time a new Intent reaches this existing instance, for
        // example when ShenQingCancel starts ShenQing after a successful cancel.
        super.onNewIntent(intent);
        Log.e("uiouio" , "intent");
        obtainDatas();
    }

    /**
     * Requests the first page. Nothing is sent when iSInternetState is false. The loading dialog
     * is skipped while mIsRefresh is set, since the refresh header is then the progress indicator.
     */
    private void obtainDatas () {
        if (iSInternetState) {
            if (!mIsRefresh) {
                showLoading();
            }
            // The empty fourth argument sets this full reload apart from onLoadMore, which passes
            // the last loaded item's ID there instead.
            mServices.obtainShenQing(mTel , mToken , mSid , "" , HandlerGetShenQing);
        }
    }

    Handler HandlerGetShenQing = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Mirrors the condition in obtainDatas, so the dialog is closed only when it was
            // shown.
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A non-null reply replaces the whole list. A null reply hides the list and
                    // shows the no-data text, leaving mDatas as it was.
                    if (msg.obj != null) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);
                        mDatas.clear();
                        mDatas.addAll((Collection<ShenQingBean>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }

                    // The refresh header is finished only for pull-to-refresh, and on both success
                    // and failure, so it does not stay spinning.
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败");
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<ShenQingBean>(this , R.layout.list_item_shenqing , mDatas) {
            @Override
            public void convert(BaseViewHolder holder, ShenQingBean item) {
                holder.setText(R.id.tv0 , item.Number);
                // Maps the status code to label and colour: 0 applying, 1 approved, 2 rejected, 3
                // cancelled. Any other value matches no case and tv1 is not set here.
                switch (item.ApprovalStatus) {
                    case 0:
                        holder.setText(R.id.tv1 , "申请中")
                                .setTextColor(R.id.tv1 , getResources().getColor(R.color.status_2));
                        break;

                    case 1:
                        holder.setText(R.id.tv1 , "审批通过")
                                .setTextColor(R.id.tv1 , getResources().getColor(R.color.status_3));
                        break;
                    case 2:
                        holder.setText(R.id.tv1 , "审批未通过")
                                .setTextColor(R.id.tv1 , getResources().getColor(R.color.status_4));
                        break;
                    case 3:
                        holder.setText(R.id.tv1 , "取消申请")
                                .setTextColor(R.id.tv1 , getResources().getColor(R.color.status_6));
                        break;
                }
                holder.setText(R.id.tv2 , "小区：" + item.CName);
                holder.setText(R.id.tv3 , "申请人：" + item.ApplicantName);
                holder.setText(R.id.tv4 , "申请时间：" + mFormat.format(item.CreateDay));
            }
        };

        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String , String> map = new HashMap<>();
                // The clicked position indexes mDatas directly. The detail screen gets only the
                // item's ID, under the key ID.
                map.put("ID" , mDatas.get(position).ID);
                gotoActivity(ShenQingDetails.class.getName() , map);
            }
        });
    }

    @Override
    public void initEvent() {
        mTvAdd.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_text:
                Intent intent = new Intent(this , ShenQingAdd.class);
                intent.putExtra("CommunityData" , (Serializable) mCommunityDatas);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        obtainDatas();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // With an empty list there is no last ID to page from, so the footer is finished as failed
        // and no request is sent.
        if (mDatas.isEmpty()) {
            mRefreshLayout.finishLoadMore(false);
            return;
        }
        // Pages by passing the ID of the last loaded item. For example, with 20 items loaded, the
        // ID of mDatas.get(19) is sent.
        mServices.obtainShenQing(mTel , mToken , mSid , mDatas.get(mDatas.size() - 1).ID , HandlerGetShenQingLoadMore);
    }

    Handler HandlerGetShenQingLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A non-null page is appended after the existing rows. A null page marks the
                    // footer as having no more data instead of finishing it as a failure.
                    if (msg.obj != null) {
                        mRefreshLayout.finishLoadMore(true);
                        mDatas.addAll((Collection<ShenQingBean>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败");
                    mRefreshLayout.finishLoadMore(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
