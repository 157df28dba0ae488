/*
 * Lists items for one community in a pull-to-refresh list and opens ShenPiDetails when a row is
 * tapped. The community arrives through BX_DB events, including the sticky one, once the fragment
 * subscribes after its activity is created, and each event rebuilds the adapter and loads the
 * first page. Paging sends the ID of the last loaded item, and the first-page and next-page
 * responses go to two separate handlers. Refresh and load-more calls come from the refresh layout,
 * whose listener is this fragment.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.Activity.eventbus.BX_DB;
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

/**
 * Descriptions: 待办
 */

public class BX_ShenPi_Fragment_DB extends BaseFragment {

    private String mTel;
    private String mToken;
    private String mSid;      // 当前用户ID
    /**
     * Set from each BX_DB event, then sent with every request and passed to the detail screen.
     */
    private String mCid;
    private String mCname;

    /**
     * Shared by the adapter and both handlers: they change this list in place and then call
     * notifyDataSetChanged.
     */
    private List<CaiGouBean> mDatas;
    private BaseListViewAdapter<CaiGouBean> mAdapter;
    private InventoryServices mServices;

    private DecimalFormat mDecimal;
    private SimpleDateFormat mFormat;

    private View mContentView;

    private TextView mTvEmpty;
    private ListView mLv;
    private SmartRefreshLayout mRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again if onCreateView runs once more.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.module_fragment_shenpi_daiban, container, false);
        }
        // Always two decimals, for example 5 gives "5.00" and 1234.5 gives "1234.50".
        mDecimal = new DecimalFormat("#0.00");
        initView(mContentView);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView(View contentView) {
        mTel = UserInformation.getUserInfo().Tel;
        mToken = UserInformation.getUserInfo().Token;
        mSid = UserInformation.getUserInfo().Id;

        mDatas = new ArrayList<>();
        mServices = new InventoryServices(getActivity());

        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mLv = (ListView) contentView.findViewById(R.id.lv_listview);
        mTvEmpty = (TextView) contentView.findViewById(R.id.tv_no_data);

        mRefreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        // onRefresh and onLoadMore below receive the layout's gestures.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * MAIN thread mode lets the handler touch views; both the sticky event and the activity's
     * later plain posts arrive here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BX_DB db) {
        mCid = db.getCid();
        mCname = db.getCname();
        Log.e("shenpishenpi_bx", "111onEvent-mCid==" + mCid);
        // With an empty community id nothing is bound or loaded.
        if (!TextUtils.isEmpty(mCid)) {
            initAdapter();
            obtainShenQingList(false);
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<CaiGouBean>(getActivity(), R.layout.list_item_shenqing, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, CaiGouBean entity) {
                holder.setText(R.id.tv0, entity.Number);
                // Every row shows the same fixed status text and color; only the number,
                // applicant, amount and time come from the item.
                holder.setText(R.id.tv1, "审批中")
                        .setTextColor(R.id.tv1, getResources().getColor(R.color.status_2));
                holder.setText(R.id.tv2, "申请人：" + entity.ApplicantName);
                holder.setText(R.id.tv3, "申请金额：" + mDecimal.format(entity.Money));
                holder.setText(R.id.tv4, "申请时间：" + mFormat.format(entity.CreateDay));
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the tapped item's ID and the current community; Status false and From 3
                // are fixed for this list.
                startActivity(new Intent(getActivity(), ShenPiDetails.class)
                        .putExtra("ID", mDatas.get(i).ID)
                        .putExtra("CID",mCid)
                        .putExtra("Cname",mCname)
                        .putExtra("Status",false)
                        .putExtra("From",3));
            }
        });
    }

    /**
     * 获取保修的审批列表待办
     */
    private void obtainShenQingList(boolean loadMore) {
        // The loading dialog appears only for a first-page load when mIsRefresh is false, and
        // HandlerGetList closes it under the same condition.
        if (!mIsRefresh && !loadMore) {
            showLoading();
        }
        // Load-more needs a last item to page from, so an empty list ends the load-more as failed
        // without a request.
        if (loadMore && mDatas.isEmpty()) {
            mRefreshLayout.finishLoadMore(false);
            return;
        }
        // A first-page load sends "" as the last ID; with 20 items loaded, load-more sends the ID
        // of item 20.
        mServices.obtainBXShenPi_DB(mTel, mToken, mCid, mSid, loadMore ? mDatas.get(mDatas.size() - 1).ID : "",
                loadMore ? HandlerGetListLoadMore : HandlerGetList);
    }


    /**
     * Handles first-page responses on the Looper of the thread that created the fragment.
     */
    Handler HandlerGetList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
                case BaseServices.DATA_SUCCESS:
                    // A non-null result replaces the whole list; a null result hides the list and
                    // shows the empty-data text.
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
                    // A refresh ends as a success whether the result was empty or not.
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Handles load-more responses: results are appended after the items already loaded, and a null
     * result marks that there is no more data.
     */
    Handler HandlerGetListLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    mRefreshLayout.finishLoadMore(false);
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.addAll((Collection<? extends CaiGouBean>) msg.obj);
                        mRefreshLayout.finishLoadMore(true);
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
    public void onDestroy() {
        super.onDestroy();
        //解绑订阅者
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // Pull-to-refresh reloads the first page, replacing the loaded items.
        obtainShenQingList(false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        obtainShenQingList(true);
    }
}
