/*
 * Shows a pull-to-refresh list of MY_KXSH requests for the cid carried by a sticky KX_DB event,
 * fetched through BaseServices.getMyShenpi with the value 1. The event handler builds the adapter
 * over mDatas and asks for the first page. HandlerGetList replaces the contents of mDatas with
 * that page, and HandlerGetListLoadMore appends each later page; both notify the same adapter.
 * Each later page is requested with the ID of the last loaded row as its cursor. Tapping a row
 * opens KX_ShenQingDetails for that row's ID.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.Activity.eventbus.newpolling.KX_DB;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.MY_KXSH;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KX_ShenPi_Fragment_DB extends BaseFragment {
    private View mContentView;
    private ListView mLv;
    private SmartRefreshLayout mRefreshLayout;
    private TextView mTvEmpty;
    private BaseServices mServices;
    private BaseListViewAdapter<MY_KXSH> mAdapter;
    /**
     * This is the list the adapter is given, so the handlers change it in place and then notify
     * the adapter, which sees each update.
     */
    private List<MY_KXSH> mDatas;
    /**
     * These values are sent with every list request. mCid comes from the sticky event and the
     * other three from UserInformation in initView.
     */
    private String mTel, mToken, mCid, mSid;
    private SimpleDateFormat mFormat;


    /**
     * Receives first-page and refresh results. It is built with the no-argument constructor, so
     * its messages arrive on the looper of the thread that created the fragment.
     */
    Handler HandlerGetList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obtainShenQingList shows the loading dialog only when mIsRefresh is false, so only
            // that case closes it here.
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null payload counts as no data: the list area is hidden and the empty text
                    // is shown. A non-null but empty collection still shows the list area, with no
                    // rows.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<MY_KXSH>) msg.obj);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mTvEmpty.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvEmpty.setVisibility(View.VISIBLE);
                    }
                    // On a pull-to-refresh the header ends with success here, or with failure in
                    // the error cases below.
                    if(mIsRefresh)
                        mRefreshLayout.finishRefresh(true);
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    if (mIsRefresh)
                        mRefreshLayout.finishRefresh(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives later pages and appends them after the rows already shown instead of replacing
     * them.
     */
    Handler HandlerGetListLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.addAll((Collection<MY_KXSH>) msg.obj);
                        mRefreshLayout.finishLoadMore(true);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A null payload marks the end of the data, so the layout stops offering
                        // load-more.
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    mRefreshLayout.finishLoadMore(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.module_fragment_shenpi_daiban, container, false);
        }
        initView(mContentView);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here delivers any KX_DB sticky event already posted, so the cid can be
        // posted before this fragment exists.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void initView(View v) {
        mTel = UserInformation.getUserInfo().Tel;
        mToken = UserInformation.getUserInfo().Token;
        mSid = UserInformation.getUserInfo().Id;
        mDatas = new ArrayList<>();
        mServices = new BaseServices();
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        mLv = (ListView) v.findViewById(R.id.lv_listview);
        mTvEmpty = (TextView) v.findViewById(R.id.tv_no_data);
        mRefreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);
        // The fragment itself is the listener, so the layout calls onRefresh and onLoadMore below.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Runs on the main thread because it touches views. An empty cid is ignored; otherwise the
     * adapter is rebuilt and the first page is requested. This needs initView to have set up mLv
     * and mDatas first.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(KX_DB cid) {
        mCid = cid.getCid();
        if (!TextUtils.isEmpty(mCid)) {
            initAdapter();
            obtainShenQingList(false);
        }
    }

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<MY_KXSH>(getActivity(), R.layout.list_item_newpolling_shenpi, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, MY_KXSH item) {
                // This list hides the status label; the time is formatted to the minute with
                // mFormat.
                holder.setText(R.id.tv_shenqingren, "申请人：" + item.StaffName);
                holder.getView(R.id.tv_shenpizhuangtai).setVisibility(View.GONE);
                holder.setText(R.id.tv_shenqingriqi, "申请时间：" + mFormat.format(item.CreateDate));
                holder.setText(R.id.tv_shenqingdanhao, "申请单号：" + item.OrderNumber);
                holder.setText(R.id.tv_shenqingshuoming, "申请说明：" + item.Remark);
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDatas directly. FromClass passes this class's name to the
                // details screen.
                startActivity(new Intent(getActivity(), KX_ShenQingDetails.class)
                        .putExtra("ID", mDatas.get(position).ID)
                        .putExtra("FromClass", "KX_ShenPi_Fragment_DB"));
            }
        });
    }

    private void obtainShenQingList(boolean isLoadMore) {
        // The loading dialog appears only for a first-page load that is not a pull-to-refresh.
        if (!mIsRefresh) {
            if (!isLoadMore) {
                showLoading();
            }
        }
        // For load-more the cursor is the last row's ID; with 20 rows loaded it is
        // mDatas.get(19).ID. A first page sends an empty cursor. The handler chosen decides
        // whether rows are replaced or appended.
        mServices.getMyShenpi(mTel, mToken, mCid, mSid, 1, isLoadMore ? mDatas.get(mDatas.size() - 1).ID : "", isLoadMore ? HandlerGetListLoadMore : HandlerGetList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from delivering events to a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        obtainShenQingList(false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        // The cursor reads the last row, so an empty list ends the load-more animation without a
        // request instead of reading index -1.
        if (mDatas.isEmpty()) {
            refreshlayout.finishLoadMore();
            return;
        }
        obtainShenQingList(true);
    }
}
