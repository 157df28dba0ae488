/*
 * Paged, pull-to-refresh list of asset rows showing a picture, name, brand and model, and count.
 * onCreateView prepares the list and adapter, onActivityCreated registers on the bus, and the
 * event triggers obtainDatas, whose first page lands on HandlerGetZiChan. Pull-down repeats that
 * request, and load-more asks for the page after the last row's number, which
 * HandlerGetZiChanLoadMore appends. mDatas is the list the adapter shows, so both handlers change
 * it in place and then notify. The bus is unregistered in onDestroyView, and each registration
 * gets the sticky event at once and loads the first page.
 */
package com.zenrotec.Property.Activity.inventory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.Activity.eventbus.ZiChanInUseEvent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists assets for one community. The sticky ZiChanInUseEvent message picks the request: if its first
 * character is "1", obtainZiChanGZ is called, otherwise obtainZiChanYHP. The remaining characters
 * are sent as the id.
 */
public class ZiChanFragmentInUse extends BaseFragment {

    private View mView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Replaced on every onCreateView. The handlers always notify whichever adapter is current, and
     * it wraps the current mDatas.
     */
    private BaseListViewAdapter<ZiChanBean> mAdapter;
    private List<ZiChanBean> mDatas;
    private InventoryServices mServices;
    private GSApplication mGs;
    /**
     * The whole event message, type character included. Requests send substring(1), so '1abc'
     * gives mStatus '1' and the id 'abc'.
     */
    private String mCurrentCid;
    private TextView mTvNoData;
    private ListView mLv;
    /**
     * Set only by onEvent. obtainDatas and onLoadMore read it to choose between the two service
     * calls.
     */
    String mStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused. initView and initAdapter still run on every call,
        // so each new view creation starts with a fresh empty list and a new adapter.
        if (mView == null) {
            // Inflated with no parent, so layout params on the XML root are not applied to this
            // view.
            mView = inflater.inflate(R.layout.module_fragment_zichan_1, null);
        }
        initView(mView);
        initAdapter();
        return mView;
    }

    private void initAdapter() {
        // Wraps the fresh mDatas from initView. The handlers must change this list and never
        // assign a new one.
        mAdapter = new BaseListViewAdapter<ZiChanBean>(getActivity(), R.layout.list_item_zichan1, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, ZiChanBean item) {
                ImageView mIvPic = (ImageView) holder.getView(R.id.iv_pic);
                if (TextUtils.isEmpty(item.AssetImgs)) {
                    // Rows without any image show the bundled default picture.
                    mIvPic.setImageResource(R.mipmap.default_pic_goods);
                } else {
                    // only the first of several comma-separated images is shown
                    if (item.AssetImgs.contains(",")) {
                        // This overwrites the bean's own field, so later rebinds find no comma and
                        // keep the first entry. For example, "a.jpg,b.jpg" becomes "a.jpg".
                        item.AssetImgs = item.AssetImgs.split(",")[0];
                    }
                    // Throws NullPointerException if a row is bound while the fragment is detached
                    // from its activity.
                    Glide.with(Objects.requireNonNull(getActivity()))
                            .load(new BaseServices().GetImageUrl(item.AssetImgs))
                            .into(mIvPic);
                }
                holder.setText(R.id.tv_goods_name, item.AssetName);
                // Brand and model are joined by a padded bar, e.g. B  |  M.
                holder.setText(R.id.tv_brand_model, item.AssetBrand + "  |  " + item.AssetModel);
                // USCNT is printed after the 数量 label as it comes.
                holder.setText(R.id.tv_count, "数量：" + item.USCNT);
            }
        };
        mLv.setAdapter(mAdapter);
    }

    private void initView(View v) {
        if (getActivity() != null) {
            // The application object supplies getLabel for every request. mGs stays unset when no
            // activity is attached.
            mGs = (GSApplication) getActivity().getApplicationContext();
        }
        mDatas = new ArrayList<>();
        mServices = new InventoryServices(getActivity());
        mLv = v.findViewById(R.id.lv_listview);
        mRefreshLayout = v.findViewById(R.id.refreshLayout);
        // This fragment is the listener for both gestures. Its onRefresh and onLoadMore overrides
        // call BaseFragment's versions first.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mTvNoData = v.findViewById(R.id.tv_no_data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard prevents a second registration when the activity is recreated. Because the
        // subscription is sticky, registering delivers the last posted ZiChanInUseEvent at once, even if it
        // was posted before this fragment existed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ZiChanInUseEvent event) {
        mCurrentCid = event.getMessage();
        // A null or empty message is ignored, and mStatus keeps its previous value. The non-empty
        // check is what makes substring(0, 1) safe.
        if (!TextUtils.isEmpty(mCurrentCid)) {
            // first character is the asset type, the rest is the community id
            mStatus = mCurrentCid.substring(0, 1);
            obtainDatas();
        }
    }

    /**
     * Requires onEvent to have set mStatus and mCurrentCid first. Offset 0 asks for the first
     * page. The loading overlay is shown only when mIsRefresh is false, and the handler closes it
     * under the same condition.
     */
    private void obtainDatas() {
        if (!mIsRefresh) {
            showLoading();
        }
        if (mStatus.equals("1")) {
            // Sends the user's phone, the application label, the user id, the id part of the
            // message and offset 0, so this path always asks for the first page.
            mServices.obtainZiChanGZ(UserInformation.getUserInfo().Tel, mGs.getLabel(), UserInformation.getUserInfo().Id, mCurrentCid.substring(1), 0, HandlerGetZiChan);
        } else {
            mServices.obtainZiChanYHP(UserInformation.getUserInfo().Tel, mGs.getLabel(), UserInformation.getUserInfo().Id, mCurrentCid.substring(1), 0, HandlerGetZiChan);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered together with the view, so no events are delivered while no view exists.
        // The sticky one comes again on the next registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The same first-page request as the event path. HandlerGetZiChan replaces the rows and
        // finishes the refresh when mIsRefresh is set.
        super.onRefresh(refreshLayout);
        obtainDatas();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // With no rows there is no last number to continue from, so the load-more indicator stops
        // at once and nothing is requested.
        if (mDatas.isEmpty()) {
            mRefreshLayout.finishLoadMore();
            return;
        }
        if (mStatus.equals("1")) {
            // The paging cursor is the number of the last loaded item.
            mServices.obtainZiChanGZ(UserInformation.getUserInfo().Tel, mGs.getLabel(), UserInformation.getUserInfo().Id, mCurrentCid.substring(1), mDatas.get(mDatas.size() - 1).number, HandlerGetZiChanLoadMore);
        } else {
            // The same cursor rule applies to the other request.
            mServices.obtainZiChanYHP(UserInformation.getUserInfo().Tel, mGs.getLabel(), UserInformation.getUserInfo().Id, mCurrentCid.substring(1), mDatas.get(mDatas.size() - 1).number, HandlerGetZiChanLoadMore);
        }
    }

    /**
     * Handles first-page results. On 2000 with a list, the rows are replaced. On 2000 with a null
     * list, the no-data text is shown and the list is hidden, while the old rows stay in mDatas.
     */
    Handler HandlerGetZiChan = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mTvNoData.setVisibility(View.GONE);
                        // Brings the list back if an earlier empty result hid it.
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        // Cleared and refilled rather than replaced, because the adapter holds
                        // this list instance.
                        mDatas.clear();
                        mDatas.addAll((List<ZiChanBean>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mTvNoData.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    // Only the refresh path ends the pull-down animation; the event path used the
                    // loading overlay instead.
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    // A failure keeps the rows already shown; only a toast appears.
                    showToast("获取数据失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Handles appended pages. A null list on 2000 marks the end of the data, so the layout stops
     * offering further loads.
     */
    Handler HandlerGetZiChanLoadMore = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Rows are appended after the current last one, so the next load-more uses
                        // the number of this page's last row.
                        mRefreshLayout.finishLoadMore(true);
                        mDatas.addAll((List<ZiChanBean>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // A failed page keeps the loaded rows, and no-more-data is not set, so the
                    // user can pull again.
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
