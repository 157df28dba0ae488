/*
 * Shows a pull-to-refresh, paged list of use records for one id, and opens a details screen when a
 * row is tapped. After onActivityCreated registers the fragment, EventBus delivers the id on the
 * main thread. onEvent stores the id in mCurrentCid and requests the first page. First-page and
 * refresh replies go to HandlerGetLingYong, which replaces the contents of mDatas. Load-more
 * replies go to HandlerGetLingYongLoadMore, which appends to mDatas. Because the adapter and the
 * click listener share mDatas, both handlers change it in place and then notify the adapter.
 */
package com.zenrotec.Property.Activity.inventory;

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

import com.zenrotec.Property.Activity.eventbus.ZiChanLingYongEvent;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.ZiChanBean;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists use records for the id carried by the sticky ZiChanLingYongEvent message. The whole message is sent as
 * the id, and tapping a row opens ZiChan2Details for that record.
 */
public class ZiChanFragmentLingYong extends BaseFragment {

    /**
     * The root view is inflated once and kept across view recreation, but initView and initAdapter
     * run on every onCreateView, so mDatas, the services and the adapter start empty each time.
     */
    private View mView;
    private SmartRefreshLayout mRefreshLayout;
    private BaseListViewAdapter<ZiChanBean> mAdapter;
    /**
     * This is the adapter's backing list and the list the click listener indexes by position, so
     * it is changed in place and never reassigned after initAdapter.
     */
    private List<ZiChanBean> mDatas;
    private InventoryServices mServices;
    private GSApplication mGs;
    /**
     * Stays null until the first event arrives, and refresh and load-more send whatever value it
     * holds.
     */
    private String mCurrentCid;
    private TextView mTvNoData;
    private ListView mLv;
    private SimpleDateFormat mFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.module_fragment_zichan_2, null);
        }
        // initView must run first because the adapter needs mDatas, mFormat and mLv.
        initView(mView);
        initAdapter();
        return mView;
    }

    private void initAdapter() {
        // The adapter wraps mDatas itself rather than a copy, so clear and addAll in the handlers
        // are what change the visible rows.
        mAdapter = new BaseListViewAdapter<ZiChanBean>(getActivity(), R.layout.list_item_shenqing, mDatas) {
            @Override
            public void convert(BaseViewHolder helper, ZiChanBean item) {
                helper.setText(R.id.tv0, item.Number);
                // Status 0 means assets are awaiting return, 1 means returned, and any other value
                // is shown as no return needed.
                if (item.Status == 0) {
                    helper.setText(R.id.tv1, "有待归还资产").setTextColor(R.id.tv1, getResources().getColor(R.color.status_1));
                } else if (item.Status == 1) {
                    helper.setText(R.id.tv1, "已归还").setTextColor(R.id.tv1, getResources().getColor(R.color.status_3));
                } else {
                    helper.setText(R.id.tv1, "无需归还").setTextColor(R.id.tv1, getResources().getColor(R.color.status_6));
                }
                helper.setText(R.id.tv2, "小区：" + item.CName);
                helper.setText(R.id.tv3, "领用人：" + item.UseUName);
                // Times are shown to the minute, and seconds are dropped.
                helper.setText(R.id.tv4, "领用时间：" + mFormat.format(item.CreateDay));
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record ID is passed to the details screen under the extra key "ID".
                startActivity(new Intent(getActivity(), ZiChan2Details.class).putExtra("ID", mDatas.get(position).ID));
            }
        });
    }

    private void initView(View v) {
        // If the fragment has no activity, mGs stays null, and onEvent, onRefresh and onLoadMore
        // then fail on mGs.getLabel().
        if (getActivity() != null) {
            mGs = (GSApplication) getActivity().getApplicationContext();
        }
        mDatas = new ArrayList<>();
        mServices = new InventoryServices(getActivity());
        // The locale is fixed so the formatted time does not change with device settings. The
        // formatter is only used from convert on the main thread.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mLv = v.findViewById(R.id.lv_listview);
        mRefreshLayout = v.findViewById(R.id.refreshLayout);
        // The fragment is its own refresh listener, and BaseFragment's onRefresh and onLoadMore
        // set mIsRefresh before the overrides below send their requests.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mTvNoData = v.findViewById(R.id.tv_no_data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard prevents a second registration. Being sticky, registering immediately delivers
        // the last posted ZiChanLingYongEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ZiChanLingYongEvent event) {
        // mCurrentCid is overwritten even when the message is empty, which leaves later refreshes
        // with no id, although the list keeps its current rows.
        mCurrentCid = event.getMessage();
        // Unlike ZiChanFragmentInUse, the loading overlay is shown here regardless of mIsRefresh, and
        // only when a request is sent.
        if (!TextUtils.isEmpty(mCurrentCid)) {
            // The request carries the user's phone, the application label, the user id, the id and
            // an empty cursor, and its reply goes to HandlerGetLingYong.
            showLoading();
            mServices.obtainLingYong(UserInformation.getUserInfo().Tel, mGs.getLabel(),
                    UserInformation.getUserInfo().Id, mCurrentCid, "", HandlerGetLingYong);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // super sets mIsRefresh to true, so HandlerGetLingYong ends the pull animation with
        // finishRefresh rather than treating the reply as an onEvent load.
        super.onRefresh(refreshLayout);
        // An empty cursor asks for the first page. This requires onEvent to have set mCurrentCid.
        mServices.obtainLingYong(UserInformation.getUserInfo().Tel, mGs.getLabel(),
                UserInformation.getUserInfo().Id, mCurrentCid, "", HandlerGetLingYong);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // With no rows there is no last ID to use as a cursor, so the gesture ends without a
        // request. For example, when rows A, B and C are loaded, the request sends C's ID, and the
        // reply is appended after C.
        if (mDatas.isEmpty()) {
            mRefreshLayout.finishLoadMore();
            return;
        }
        // The paging cursor is the ID of the last loaded record.
        mServices.obtainLingYong(UserInformation.getUserInfo().Tel, mGs.getLabel(),
                UserInformation.getUserInfo().Id, mCurrentCid, mDatas.get(mDatas.size() - 1).ID, HandlerGetLingYongLoadMore);
    }

    /**
     * Handles first-page results. On 2000 with a null list, the no-data text is shown and the list
     * is hidden, while earlier rows stay in mDatas. Codes 1001 and 2001 end a pending refresh as
     * failed and show a toast.
     */
    Handler HandlerGetLingYong = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Requests from onEvent open the loading overlay, and it is closed here whenever
            // mIsRefresh is false. A pull-to-refresh is ended by finishRefresh below instead.
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A non-null list replaces the whole contents, so a refresh drops any pages
                    // that load-more had appended.
                    if (msg.obj != null) {
                        mTvNoData.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mDatas.clear();
                        // The services are expected to post a List of ZiChanBean in msg.obj on
                        // success; any other type fails this cast at addAll.
                        mDatas.addAll((List<ZiChanBean>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mTvNoData.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    showToast("获取数据失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles appended pages. A null list on 2000 marks the end of the data, so no further loads
     * are offered.
     */
    Handler HandlerGetLingYongLoadMore = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefreshLayout.finishLoadMore(true);
                        // New rows go after the existing ones, so the next onLoadMore cursor
                        // becomes the last row of this page.
                        mDatas.addAll((List<ZiChanBean>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // mDatas is left unchanged, so the next load-more sends the same cursor again.
                    mRefreshLayout.finishLoadMore(false);
                    showToast("获取数据失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
