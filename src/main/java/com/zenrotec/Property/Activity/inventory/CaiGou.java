/*
 * Shows a list of 采购申请 records and lets the user open one or start a new one. initView builds the
 * views and the adapter, then requests the first page through InventoryServices;
 * HandlerGetShenQing receives the result, replaces mDatas and redraws the list. Pull-to-refresh
 * repeats that first-page request. Load-more sends the ID of the last loaded item, and
 * HandlerGetShenQingLoadMore appends whatever comes back. mDatas is the one list shared by both
 * handlers, the adapter and the item click listener, so a list position indexes it directly.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.CaiGouBean;
import com.zenrotec.business.Entities.FeeQuery;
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

public class CaiGou extends DefaultBaseActivity {

    private TextView mTvTitle, mTvAdd, mTvNoData;
    private ImageButton mIBtnBack;
    private ListView mLv;
    private SmartRefreshLayout mRefreshLayout;

    private List<FeeQuery> mCommunityDatas;

    private InventoryServices mServices;
    private BaseListViewAdapter<CaiGouBean> mAdapter;
    private List<CaiGouBean> mDatas;
    private SimpleDateFormat mFormat;
    /**
     * Starts true and is set false only in onNewIntent, so every reload after the first new intent
     * skips the loading dialog.
     */
    private boolean isCancel=true;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_caigou);
        // Unchecked cast of the caller's extra; it is never read here, only forwarded unchanged to
        // CaiGouAdd.
        mCommunityDatas = (List<FeeQuery>) getIntent().getSerializableExtra("CommunityData");
        mDatas=new ArrayList<>();
        mServices = new InventoryServices(this);
        // Dates show to the minute with no seconds, in the fixed CHINA locale.
        mFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvAdd = (TextView) findViewById(R.id.header_text);
        mLv = (ListView) findViewById(R.id.lv_listview);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        mTvTitle.setText("采购申请");
        mTvAdd.setText("添加申请");
        mTvAdd.setVisibility(View.VISIBLE);

        mTvAdd.setTextColor(getResources().getColor(R.color.white));
        // initAdapter must run before obtainDatas, because the success handler calls
        // mAdapter.notifyDataSetChanged and would fail on a null adapter.
        initAdapter();
        obtainDatas();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isCancel=false;
        obtainDatas();
    }

    private void obtainDatas() {
        // Without network state nothing is requested, so neither handler runs.
        if(iSInternetState){
            if(!mIsRefresh && isCancel) {
                showLoading();
            }
            // Passes an empty ID where onLoadMore passes the last loaded ID, and routes the reply
            // to the handler that replaces the list.
            mServices.obtainCaiGou(mTel,mToken,mSid,"",HandlerGetShenQing);
        }
    }

    Handler HandlerGetShenQing = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Mirrors obtainDatas, which shows the dialog only outside pull-to-refresh, so the
            // dialog is not closed during a refresh.
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null result hides the list and shows the empty-state text, but mDatas is
                    // not cleared, so the old rows stay in the adapter while hidden.
                    if (msg.obj!=null){
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);

                        // The list is cleared before adding so a refresh replaces rows instead of
                        // duplicating them.
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends CaiGouBean>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                    // The refresh header is finished only when a pull-to-refresh started this
                    // load.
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
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initAdapter() {
        // The adapter wraps mDatas itself, so changes made by the handlers appear after
        // notifyDataSetChanged.
        mAdapter = new BaseListViewAdapter<CaiGouBean>(this, R.layout.list_item_shenqing,
                mDatas) {
            @Override
            public void convert(final BaseViewHolder helper,CaiGouBean item) {
                helper.setText(R.id.tv0,item.Number);
                // Statuses 0 to 3 each set their own label and colour. Any other value leaves tv1
                // untouched.
                switch (item.Status){
                    case 0:
                        helper.setText(R.id.tv1,"申请中")
                                .setTextColor(R.id.tv1,getResources().getColor(R.color.status_2));
                        break;
                    case 1:
                        helper.setText(R.id.tv1,"审批通过")
                                .setTextColor(R.id.tv1,getResources().getColor(R.color.status_3));
                        break;
                    case 2:
                        helper.setText(R.id.tv1,"审批未通过")
                                .setTextColor(R.id.tv1,getResources().getColor(R.color.status_4));
                        break;
                    case 3:
                        helper.setText(R.id.tv1,"取消申请")
                                .setTextColor(R.id.tv1,getResources().getColor(R.color.status_6));
                        break;
                }
                helper.setText(R.id.tv2,"小区："+item.CName);
                helper.setText(R.id.tv3,"申请人："+item.ApplicantName);
                helper.setText(R.id.tv4,"申请时间："+mFormat.format(item.CreateDay));
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String,String> map=new HashMap<>();
                // The position indexes mDatas directly. This holds because the adapter is backed
                // by the same list and no header rows are added.
                map.put("ID",mDatas.get(position).ID);
                gotoActivity(CaiGouDetails.class.getName(),map);
            }
        });
    }

    @Override
    public void initEvent() {
        mTvAdd.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        // The activity serves as both the refresh and the load-more listener, which drive
        // onRefresh and onLoadMore below.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_text:
                // 添加采购申请
                startActivity(new Intent(this,CaiGouAdd.class)
                        .putExtra("CommunityData", (Serializable) mCommunityDatas));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The super call runs before obtainDatas, since obtainDatas and the handler read
        // mIsRefresh to choose between the dialog and the refresh header.
        super.onRefresh(refreshLayout);
        obtainDatas();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // The last row's ID is the paging cursor. With three rows loaded, the third row's ID is
        // sent. An empty list sends an empty ID, the same as a first-page request.
        mServices.obtainCaiGou(mTel, mToken,mSid,mDatas.isEmpty()?"":mDatas.get(mDatas.size()-1).ID,
                HandlerGetShenQingLoadMore);
    }

    Handler HandlerGetShenQingLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null result marks the end of the data through setNoMoreData instead of
                    // finishLoadMore, and keeps the loaded rows.
                    if (msg.obj!=null){
                        mRefreshLayout.finishLoadMore(true);
                        // Appends to mDatas rather than replacing it, so earlier pages stay in
                        // place.
                        mDatas.addAll((Collection<? extends CaiGouBean>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败");
                    // Ends the load-more footer as failed, so the user can pull up again to retry.
                    mRefreshLayout.finishLoadMore(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
