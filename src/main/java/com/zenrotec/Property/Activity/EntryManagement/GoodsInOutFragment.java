/*
 * Shows a pull-to-refresh list of goods exit records that it fetches through OutInServices for a
 * window running from 30 days ago up to now. The first page and every refresh go to
 * HandlerGoodsOutIn, which replaces mDatas and builds a new adapter. Load-more sends the last
 * record's Id and goes to HandlerGoodsOutInLoadMore, which appends to mDatas and notifies the
 * existing adapter. mDatas is shared by both handlers, the adapter and the item click listener, so
 * a list position maps straight to an index in mDatas. GoodsReceiver turns an outside broadcast
 * into an automatic refresh, and onDestroy unregisters it.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.GoodsOutInInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists goods exit records from the last 30 days. It reloads when the "com.zenrotec.visitor3"
 * broadcast arrives, which GoodsInOutInformation sends after a successful exit submit.
 */
public class GoodsInOutFragment extends BaseFragment{

    /*
    物品出入记录
     */
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
     */
    private View view;
    private ListView mLv_showGoods;

    private List<GoodsOutInInfo> mDatas;

    private TextView mTvShowTip;    //显示没有数据时的提示
    private TextView mTvNoNet;      //显示没有网络时的提示

    private OutInServices mServices;    //出入管理网络请求的类

    private BaseListViewAdapter<GoodsOutInInfo> mAdapter;  //物品出入记录列表的适配器

    private GoodsReceiver mReceiver;
    private GSApplication gsApplication;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.module_fragment_goods_in_out, container, false);
        }
        // initView runs on every call, even when the cached view is reused, so mServices and
        // mDatas are replaced each time.
        initView(view);
        return view;
    }

    //初始化视图
    private void initView(View view){
        mServices = new OutInServices(getActivity());
        if (getActivity() != null) {
            gsApplication = (GSApplication) getActivity().getApplication();
        }
        mDatas = new ArrayList<>();
        mLv_showGoods = (ListView) view.findViewById(R.id.lv_common_listview);

        //拿到RefreshLayout
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);

        //设置 刷新接口
        mRefreshLayout.setOnRefreshLoadMoreListener(this);


        mTvShowTip = (TextView) view.findViewById(R.id.tv_goods_fragment_show);
        mTvNoNet = (TextView) view.findViewById(R.id.tv_goods_fragment_show2);

        // The null check stops the receiver from being registered twice when the view is created
        // again, and onDestroy unregisters this same instance.
        if (mReceiver == null) {
            mReceiver = new GoodsReceiver();

            //设置接受的广播
            IntentFilter intentFilter = new IntentFilter("com.zenrotec.visitor3");
            if (getActivity() != null) {
                getActivity().registerReceiver(mReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // iSInternetState, mTel, mToken and mSid come from BaseFragment. The call asks for the
        // first page: a window from 30 days ago to now, with an empty last-record Id. Without
        // network no request is made, and the no-network tip replaces the list.
        if (iSInternetState) {
            mServices.getGoodsRecordByStaffID(mTel, mToken, mSid, "",getOldDate(-30),getOldDate(0),"","7", HandlerGoodsOutIn);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        }
    }

    //设置物品出入记录列表
    private void setListView(){

        // A new adapter over mDatas is created on each successful first-page load and replaces the
        // one the list had.
        mAdapter = new BaseListViewAdapter<GoodsOutInInfo>(getActivity(), R.layout.module_list_item_goods, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, GoodsOutInInfo goodsOutInInfo) {
                TextView tvStatus = (TextView) holder.getView(R.id.tv_goods_fragment_moveStatus);
                // Every row shows the fixed status 已出门, whatever the record holds.
                tvStatus.setText("已出门");
                holder.setText(R.id.tv_goods_fragment_roomNo, goodsOutInInfo.RoomNo);
                holder.setText(R.id.tv_goods_fragment_ownerName, goodsOutInInfo.ResidentName);
                holder.setText(R.id.tv_goods_fragment_ownerTel, goodsOutInInfo.ResidentTel);
                holder.setText(R.id.tv_goods_fragment_reason, goodsOutInInfo.Reasons);
                holder.setText(R.id.tv_goods_fragment_outTime, goodsOutInInfo.PassTimeStr);
            }
        };

        mLv_showGoods.setAdapter(mAdapter);

        //设置listview的点击事件
        mLv_showGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mDatas directly because the adapter is built over that list
                // and no header views are added here. The detail screen gets the record's Id under
                // the key ID.
                Intent intent = new Intent(getActivity(), GoodsInOutDetails.class);
                intent.putExtra("ID", mDatas.get(i).Id);
                startActivity(intent);
            }
        });
    }

    /*
    加载数据的Handler
     */
    private Handler HandlerGoodsOutIn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A non-null list replaces all rows. An empty but non-null list still counts
                    // as data, so the tip stays hidden and the list shows no rows. Only a null
                    // result hides the list and shows the no-data tip.
                    if (msg.obj != null) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mTvShowTip.setVisibility(View.GONE);
                        mDatas.clear();
                        mDatas.addAll((List<GoodsOutInInfo> ) msg.obj);
                        setListView();
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvShowTip.setVisibility(View.VISIBLE);
                    }
                    // The refresh indicator is closed only when the inherited mIsRefresh flag is
                    // set: with true on success, and with false in the failure branch below.
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    // On failure the current rows are left as they are.
                    showToast("获取数据失败");
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /*
    上拉加载更多
     */
    private Handler HandlerGoodsOutInLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // mAdapter is non-null here because onLoadMore only sends a request when
                    // mDatas has rows. Rows first arrive through HandlerGoodsOutIn, which also
                    // calls setListView.
                    if (msg.obj != null) {
                        mRefreshLayout.finishLoadMore(true);
                        mDatas.addAll((List<GoodsOutInInfo>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A null page is taken as the end of the data, so the footer stops
                        // offering load-more.
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showToast("获取数据失败");
                    mRefreshLayout.finishLoadMore(false);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    //获取某一个日期
    public static String getOldDate(int distanceDay){
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date beginDate=new Date();
        Calendar date= Calendar.getInstance();
        date.setTime(beginDate);
        // Calendar is lenient by default, so a day outside the month rolls over. On day 10, adding
        // -30 sets day -20, which lands on day 8 of the previous month if that month has 28 days.
        date.set(Calendar.DATE,date.get(Calendar.DATE)+distanceDay);
        Date endDate=null;
        try{
            // Formatting and then parsing back drops the milliseconds, and the parsed date formats
            // to the same string.
            endDate= dft.parse( dft.format(date.getTime()));

        }catch(ParseException e){
            e.printStackTrace();
        }
        return dft.format(endDate);
    }
    /*
     * 广播接收器,收到广播后自动刷新界面
     */
    class GoodsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // autoRefresh shows the refresh header and triggers onRefresh through the listener set
            // in initView, so the list reloads with the first-page request.
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * 刷新时调用
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);

        // Unlike onActivityCreated, refresh takes the phone and user Id from UserInformation and
        // the label from the application object. It does not use the inherited mTel, mToken and
        // mSid.
        mServices.getGoodsRecordByStaffID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, "",getOldDate(-30),getOldDate(0),"","7", HandlerGoodsOutIn);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        // The last loaded record's Id marks where the next page starts, so nothing is requested
        // while mDatas is empty.
        if (mDatas.isEmpty()) {
            refreshlayout.finishLoadMore(false);
            return;
        }
        // Keeps the same 30-day window, recomputed at call time, and adds the last loaded Id. The
        // reply goes to HandlerGoodsOutInLoadMore, which appends it.
        mServices.getGoodsRecordByStaffID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, "",getOldDate(-30),getOldDate(0),mDatas.get(mDatas.size()-1).Id,"7", HandlerGoodsOutInLoadMore);
    }
}
