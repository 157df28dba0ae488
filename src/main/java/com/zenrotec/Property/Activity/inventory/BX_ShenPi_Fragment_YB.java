/*
 * Shows a paged list of approval records for one community and lets the user open any record's
 * details. The community ID and name arrive through a sticky BX_YB event. Each event with a
 * non-empty ID builds the list adapter and requests the first page. Pull-to-refresh repeats that
 * first-page request and replaces the list. Load-more sends the last loaded record's ID as a
 * cursor and appends the results. The two Handlers receive service results on the main thread and
 * share mDatas with the adapter and the click listener.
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

import com.zenrotec.Property.Activity.eventbus.BX_YB;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CaiGouBean;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BX_ShenPi_Fragment_YB extends BaseFragment {

    private View mContentView;
    private ListView mLv;
    private TextView mTvEmpty;
    private InventoryServices mServices;

    /**
     * Backing list for the adapter. Both handlers and the item click listener read or change it,
     * and its last element's ID is the load-more cursor.
     */
    private List<CaiGouBean> mDatas;
    private DecimalFormat mDecimal;
    private SimpleDateFormat mFormat;
    private BaseListViewAdapter<CaiGouBean> mAdapter;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Comes only from the latest BX_YB event. Until it is non-empty, no adapter exists and no
     * request is sent.
     */
    private String mCid;
    private String mSid;
    private String mCname;
    private String mTel;
    private String mToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused if onCreateView runs again. initView still runs
        // every time, so mDatas and the service are recreated on each call.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.module_fragment_shenpi_daiban, container, false);
        }
        // Formats amounts with at least one integer digit and exactly two decimals. For example,
        // 0.5 becomes "0.50" and 1234 becomes "1234.00".
        mDecimal = new DecimalFormat("#0.00");
        initView(mContentView);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens after onCreateView has found mLv. A sticky event is delivered as
        // soon as registration completes, and onEvent needs the ListView to attach the adapter.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView(View contentView) {
        // User credentials are read once per view setup and sent with every list request.
        mTel = UserInformation.getUserInfo().Tel;
        mToken = UserInformation.getUserInfo().Token;
        mSid = UserInformation.getUserInfo().Id;
        mDatas = new ArrayList<>();
        mServices = new InventoryServices(getActivity());
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        mLv = (ListView) contentView.findViewById(R.id.lv_listview);
        mTvEmpty = (TextView) contentView.findViewById(R.id.tv_no_data);
        mRefreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        // The fragment itself handles refresh and load-more, through the onRefresh and onLoadMore
        // overrides below.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Runs on the main thread. Being sticky, it also receives the last event posted before this
     * fragment registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BX_YB event) {
        mCid = event.getCid();
        mCname = event.getCname();
        // An empty or null community ID skips loading entirely. Each valid event rebuilds the
        // adapter and fetches page one again.
        if (!TextUtils.isEmpty(mCid)) {
            initAdapter();
            obtainShenQingList(false);
        }
    }

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<CaiGouBean>(getActivity(), R.layout.list_item_shenqing, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, CaiGouBean item) {
                holder.setText(R.id.tv0, item.Number);
                // Status 0 shows "under approval" and 1 shows "approved". Any other value shows
                // "not approved", each with its own color.
                if (item.Status == 0) {
                    holder.setText(R.id.tv1, "审批中").setTextColor(R.id.tv1, getResources().getColor(R.color.status_2));
                } else if (item.Status == 1) {
                    holder.setText(R.id.tv1, "已通过").setTextColor(R.id.tv1, getResources().getColor(R.color.status_3));
                } else {
                    holder.setText(R.id.tv1, "未通过").setTextColor(R.id.tv1, getResources().getColor(R.color.status_4));
                }
                holder.setText(R.id.tv2, "申请人：" + item.ApplicantName);
                holder.setText(R.id.tv3, "申请金额：" + mDecimal.format(item.Money));
                holder.setText(R.id.tv4, "申请时间：" + mFormat.format(item.CreateDay));
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the details screen for the tapped row's record, passing the current
                // community ID and name along with it.
                startActivity(new Intent(getActivity(), ShenPiDetails.class)
                        .putExtra("ID", mDatas.get(position).ID)
                        .putExtra("CID", mCid)
                        .putExtra("Cname", mCname)
                        .putExtra("Status", true)
                        .putExtra("From", 3)
                );
            }
        });
    }

    /**
     * Handles first-page and refresh results. A successful result replaces the whole list rather
     * than appending to it.
     */
    Handler HandlerGetList = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Closes the loading indicator only when obtainShenQingList opened it, which is when
            // mIsRefresh is false.
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://获取列表数据成功
                    // A null result counts as "no data". It hides the refresh layout and shows the
                    // empty-text view instead of the list.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends CaiGouBean>) msg.obj);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mTvEmpty.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvEmpty.setVisibility(View.VISIBLE);
                    }
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
                // Network and service failures are treated alike: the list is kept as is, and only
                // a running refresh animation is ended as failed.
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE://获取列表失败
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void obtainShenQingList(boolean isLoadMore) {
        // The blocking loading indicator appears only for a plain first-page load, not during
        // pull-to-refresh or load-more.
        if (!mIsRefresh && !isLoadMore) {
            showLoading();
        }
        // A first page sends "" as the cursor. A load-more sends the last record's ID, so a list
        // of IDs A, B, C requests records after C, and the reply goes to the append handler.
        mServices.obtainBXShenPi_YB(mTel, mToken, mCid, mSid, isLoadMore ? mDatas.get(mDatas.size() - 1).ID : "", isLoadMore ? HandlerGetListLoadMore : HandlerGetList);
    }

    /**
     * Appends a further page. A null result marks the layout as having no more data, so further
     * load-more attempts stop.
     */
    Handler HandlerGetListLoadMore = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://获取列表数据成功
                    if (msg.obj != null) {
                        mDatas.addAll((Collection<? extends CaiGouBean>) msg.obj);
                        mRefreshLayout.finishLoadMore(true);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE://获取列表失败
                    mRefreshLayout.finishLoadMore(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        obtainShenQingList(false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // With nothing loaded there is no last ID to use as a cursor, and get(size - 1) would
        // throw, so the load-more ends as failed instead.
        if (mDatas.isEmpty()) {
            mRefreshLayout.finishLoadMore(false);
            return;
        }
        obtainShenQingList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that later BX_YB events are not delivered to a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
