/*
 * Shows the second list of ShenQingBean requests with the same flow as ShenPiFragmentDB, but
 * always passes 2 as the fourth service argument. A sticky ShenPiEvent sets mStatus and triggers
 * obtainData, and HandlerGetShenPi replaces mDatas with the result. A pull-down reloads the first
 * page, while load-more sends the last loaded item's ID and HandlerGetShenPiLoadMore appends the
 * reply. Unlike the DB list, any status other than 1 takes the purchase call here, both on first
 * load and when paging. Tapping an item opens ShenPiDetails with Status true.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.Activity.eventbus.ShenPiEvent;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.ShenQingBean;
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
 * 申批的 已办
 */
public class ShenPiFragmentYB extends BaseFragment {
    /**
     * Inflated once and kept; later onCreateView calls reuse it but still rebuild the list,
     * services and adapter.
     */
    private View mView;
    private GSApplication mGs;
    private SmartRefreshLayout mRefreshLayout;
    private ListView mLv;
    private InventoryServices mServices;
    /**
     * Shared by the adapter, the click listener and both handlers; each initView call swaps in a
     * new empty list.
     */
    private List<ShenQingBean> mDatas;
    private BaseListViewAdapter<ShenQingBean> mAdapter;
    private SimpleDateFormat mFormat;

    /**
     * Defaults to 0 until a ShenPiEvent arrives; 0 and every value other than 1 select the
     * purchase call.
     */
    private int mStatus; //维修1，采购2
    private TextView mTvNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null){
            mView = inflater.inflate(R.layout.module_fragment_shenpi_yiban, null);
        }
        initView(mView);
        initAdapter();
        return mView;
    }

    /**
     * The empty fifth argument asks for the first page, where onLoadMore passes an item ID. The
     * dialog is shown only when this is not a pull-refresh.
     */
    private void obtainData(){
        String label = mGs.getLabel();
        String userId = UserInformation.getUserInfo().Id;
        String Tel = UserInformation.getUserInfo().Tel;
        if (!mIsRefresh){
            showLoading();
        }

        // The else branch covers every status but 1, so status 0 before any event still sends a
        // purchase request.
        if (mStatus == 1){
            //1维修
            mServices.obtainShenPi(Tel, label, userId, 2,"", HandlerGetShenPi);
        }else {
            //2采购
            mServices.obtainShenPi_CG(Tel, label, userId, 2,"", HandlerGetShenPi);
        }
    }

    private void initAdapter() {
        //申请列表适配器
        mAdapter = new BaseListViewAdapter<ShenQingBean>(
                getActivity(), R.layout.list_item_shenqing, mDatas) {
            @Override
            public void convert(BaseViewHolder helper, ShenQingBean item) {
                // Row layout and text match the DB list; tv1 is hidden and the date is formatted
                // with mFormat.
                helper.setText(R.id.tv0, item.Number);
                helper.getView(R.id.tv1).setVisibility(View.GONE);
                helper.setText(R.id.tv2,"小区：" + item.CName);
                helper.setText(R.id.tv3, "申请人："+ item.ApplicantName);
                helper.setText(R.id.tv4,"申请时间：" + mFormat.format(item.CreateDay));
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status true is what separates these detail requests from the DB list, which
                // sends false; From passes mStatus unchanged.
                startActivity(new Intent(getActivity(), ShenPiDetails.class)
                        .putExtra("ID", mDatas.get(position).ID)
                        .putExtra("Status", true)
                        .putExtra("From", mStatus));
            }
        });
    }

    private void initView(View view) {
        if (getActivity() != null) {
            mGs = ((GSApplication) getActivity().getApplicationContext());
        }
        mDatas = new ArrayList<>();
        mServices = new InventoryServices(getActivity());
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mLv = (ListView) view.findViewById(R.id.lv_listview);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Routes both pull-down and load-more gestures to this fragment.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mTvNoData = (TextView)  view.findViewById(R.id.tv_no_data);
        // The guard stops a second registration when the view is recreated. Registration delivers
        // a pending sticky ShenPiEvent, which calls obtainData.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the initView registration, so no event reloads a fragment that has no view.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A non-null result replaces mDatas; null switches to the no-data text and hides the refresh
     * container. The dialog is closed only when mIsRefresh is false, mirroring obtainData. A
     * failure shows a toast, and a refresh header is finished with false.
     */
    Handler HandlerGetShenPi = new Handler() {
        public void handleMessage(Message msg) {
            if (!mIsRefresh){
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mTvNoData.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mDatas.clear();
                        // The cast assumes the service delivers a List<ShenQingBean> for
                        // DATA_SUCCESS.
                        mDatas.addAll((List<ShenQingBean>)msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        mTvNoData.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    if (mIsRefresh){
                        mRefreshLayout.finishRefresh(true);
                    }

                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    showToast("获取数据失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Because the subscription is sticky, the status is known as soon as the fragment registers,
     * even if the event was posted earlier.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShenPiEvent msg){
        mStatus = msg.getStatus();
        obtainData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Reloads from the first page, discarding appended pages when the handler clears mDatas.
        super.onRefresh(refreshlayout);
        obtainData();
    }

    /**
     * Pages from the ID of the last item already loaded; an empty list has nothing to page from.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        // The footer is finished without a request, since there is no last ID to send.
        if (mDatas.isEmpty()){
            mRefreshLayout.finishLoadMore();
            return;
        }
        // Read again on each call, so a label or user change since the first load is picked up.
        String label = mGs.getLabel();
        String userId = UserInformation.getUserInfo().Id;
        String Tel = UserInformation.getUserInfo().Tel;
        // With 15 items loaded, the ID of mDatas.get(14) becomes the paging key for either call.
        if (mStatus == 1){
            //1维修
            mServices.obtainShenPi(Tel, label, userId, 2, mDatas.get(mDatas.size()-1).ID, HandlerGetShenPiLoadMore);
        }else {
            //2采购
            mServices.obtainShenPi_CG(Tel, label, userId, 2, mDatas.get(mDatas.size()-1).ID, HandlerGetShenPiLoadMore);
        }
    }

    /**
     * Appends the next page on success. A null result sets no-more-data, so later pulls do not
     * trigger loading again. Failure finishes the footer with false and leaves the list as it is.
     */
    Handler HandlerGetShenPiLoadMore = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefreshLayout.finishLoadMore();
                        mDatas.addAll((List<ShenQingBean>)msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        mRefreshLayout.setNoMoreData(true);//数据全部加载完毕，将不能再次触发加载更多
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    mRefreshLayout.finishLoadMore(false);
                    showToast("获取数据失败");
                    break;
            }
        }
    };
}
