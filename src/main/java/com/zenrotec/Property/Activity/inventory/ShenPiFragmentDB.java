/*
 * Shows a pull-to-refresh list of ShenQingBean requests loaded through InventoryServices, with a
 * sticky ShenPiEvent choosing the repair (1) or purchase (2) call. onCreateView builds the views
 * and adapter and registers with EventBus. The event stores the status in mStatus and calls
 * obtainData, whose result arrives on HandlerGetShenPi and replaces the list. A pull-down repeats
 * obtainData, while load-more sends the last item's ID to the same call with
 * HandlerGetShenPiLoadMore, which appends. Both handlers, the adapter and the click listener share
 * mDatas, so a ListView position indexes straight into it; this list always passes 1 as the fourth
 * service argument.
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
 * 申批的 待办
 */
public class ShenPiFragmentDB extends BaseFragment {
    /**
     * Inflated only once and reused if the view is recreated, yet initView and initAdapter still
     * run on every onCreateView.
     */
    private View mView;
    private GSApplication mGs;
    private SmartRefreshLayout mRefreshLayout;
    private ListView mLv;
    private InventoryServices mServices;
    /**
     * Backing list for the adapter. initView replaces it with a new empty ArrayList, so the
     * adapter must be rebuilt after it, as onCreateView does.
     */
    private List<ShenQingBean> mDatas;
    private BaseListViewAdapter<ShenQingBean> mAdapter;
    private SimpleDateFormat mFormat;

    /**
     * Set only by onEvent. obtainData sends a request only when it is 1 or 2, and it is also
     * passed to ShenPiDetails as From.
     */
    private int mStatus;
    private TextView mTvNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null){
            mView = inflater.inflate(R.layout.module_fragment_shenpi_daiban, null);
        }
        initView(mView);
        initAdapter();
        return mView;
    }

    /**
     * Loads the first page by passing an empty string where onLoadMore passes the last item's ID.
     * The dialog is shown only outside a pull-refresh, because the refresh header already shows
     * progress.
     */
    private void obtainData(){
        String label = mGs.getLabel();
        String userId = UserInformation.getUserInfo().Id;
        String Tel = UserInformation.getUserInfo().Tel;
        if (!mIsRefresh){
            showLoading();
        }
        if (mStatus == 1){
            //1维修
            mServices.obtainShenPi(Tel, label, userId, 1,"",HandlerGetShenPi);
        }else if(mStatus == 2){
            //2采购
            mServices.obtainShenPi_CG(Tel, label, userId, 1,"", HandlerGetShenPi);
        }
    }

    private void initAdapter() {
        //申请列表适配器
        mAdapter = new BaseListViewAdapter<ShenQingBean>(
                getActivity(), R.layout.list_item_shenqing, mDatas) {
            // Hides tv1 and fills the other rows; CreateDay goes through mFormat, giving
            // year-month-day hour:minute.
            public void convert(BaseViewHolder helper, ShenQingBean item) {
                helper.getView(R.id.tv1).setVisibility(View.GONE);
                helper.setText(R.id.tv0, item.Number);
                helper.setText(R.id.tv2,"小区：" + item.CName);
                helper.setText(R.id.tv3, "申请人："+ item.ApplicantName);
                helper.setText(R.id.tv4,"申请时间：" + mFormat.format(item.CreateDay));
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends Status false, where the YB list sends true, and From carries the current
                // mStatus.
                startActivity(new Intent(getActivity(), ShenPiDetails.class)
                        .putExtra("ID", mDatas.get(position).ID)
                        .putExtra("Status", false)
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
        // This fragment receives both the refresh and the load-more callbacks from the layout.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mTvNoData = (TextView)  view.findViewById(R.id.tv_no_data);
        // EventBus throws if the same subscriber registers twice, so the check matters when
        // onCreateView runs again. Registering also hands over any sticky ShenPiEvent already
        // posted, which starts the first load.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView. Events reach this fragment only while its view
        // exists, and the next registration re-delivers the sticky event.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Handles first-page results. A non-null list replaces mDatas completely, while null shows the
     * no-data text and hides the refresh container. The dialog closes under the same mIsRefresh
     * test that opened it, and a pull-refresh header is finished with true or false. On failure,
     * mDatas keeps its previous items.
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
                        // Unchecked cast that relies on the service putting a List<ShenQingBean>
                        // in obj for DATA_SUCCESS.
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
     * Sticky with main-thread delivery, so the last posted event arrives both on registration and
     * on each later post. Each event reloads the first page for the new status.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShenPiEvent msg){
        mStatus = msg.getStatus();
        obtainData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // HandlerGetShenPi clears mDatas, so any items added by paging are dropped on refresh.
        obtainData();
    }

    /**
     * Pages by passing the ID of the last loaded item; an empty list has nothing to page from.
     * Unlike obtainData, any status other than 1 uses the purchase call.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        // The footer still has to be finished, or it would stay in its loading state.
        if (mDatas.isEmpty()){
            mRefreshLayout.finishLoadMore();
            return;
        }
        // With 20 items loaded, mDatas.get(19).ID is sent as the paging key.
        if (mStatus == 1){
            //1维修
            mServices.obtainShenPi(UserInformation.getUserInfo().Tel, mGs.getLabel(),
                    UserInformation.getUserInfo().Id, 1, mDatas.get(mDatas.size()-1).ID, HandlerGetShenPiLoadMore);
        }else {
            //2采购
            mServices.obtainShenPi_CG(UserInformation.getUserInfo().Tel, mGs.getLabel(),
                    UserInformation.getUserInfo().Id, 1,mDatas.get(mDatas.size()-1).ID, HandlerGetShenPiLoadMore);
        }
    }

    /**
     * Appends a page after the loaded items. No closeLoading is needed, because onLoadMore shows
     * no dialog. A failure finishes the footer with false and keeps the list as it is.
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
