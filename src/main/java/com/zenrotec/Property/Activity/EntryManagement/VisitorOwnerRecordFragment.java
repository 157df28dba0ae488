/*
 * Lists visitor records, created between 30 days ago and now, in a ListView inside a
 * SmartRefreshLayout. A pull to refresh replaces the list through HandlerResidentVisitor. A
 * load-more passes the last loaded record's Id, and HandlerResidentVisitorLoadMore appends the
 * reply. The "com.zenrotec.visitor1" broadcast triggers the same refresh, and tapping a row opens
 * VisitorOwnerRecordDetails for that record. mDatas is shared by the adapter, the click listener
 * and both handlers, and each handler updates it in place.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.zenrotec.business.Entities.Login_Info;
import com.zenrotec.business.Entities.VisitorRecordInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 【业主访客】
 */

public class VisitorOwnerRecordFragment extends BaseFragment {

    /**
     * List of owner-invited visitor records from the last 30 days. It is paged through
     * SmartRefreshLayout and refreshed on the "com.zenrotec.visitor1" broadcast.
     */
    private ListView mLv_showVisitor;
    private SmartRefreshLayout mRefreshLayout;
    private TextView mTvShowTip;
    private TextView mTvNoNet;
    /**
     * The same list object backs the adapter and the click lookup, so a row position always
     * indexes the record that row displays.
     */
    private List<VisitorRecordInfo> mDatas;
    private BaseListViewAdapter<VisitorRecordInfo> mAdapter;
    private OutInServices mServices;
    private Login_Info userInfo;
    private View view;
    private GSApplication gsApplication;
    private VisitorReceiver mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only on the first call. initView still runs on every call,
        // recreating the list; the receiver is registered only once.
        if (view == null) {
            view = inflater.inflate(R.layout.module_fragment_visitor_owner_record, container, false);
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        // mDatas is replaced here, but the adapter is only built in onActivityCreated, so
        // setListView has to run after initView for both to share one list.
        mDatas = new ArrayList<>();
        mServices = new OutInServices(getActivity());
        userInfo = UserInformation.getUserInfo();
        if (getActivity() != null) {
            gsApplication = (GSApplication) getActivity().getApplication();
        }
        if (mReceiver == null) {
            mReceiver = new VisitorReceiver();
            // Any "com.zenrotec.visitor1" broadcast triggers a list refresh. The receiver is registered
            // on the activity and removed in onDestroy.
            IntentFilter inF=new IntentFilter("com.zenrotec.visitor1");
            if (getActivity() != null) {
                getActivity().registerReceiver(mReceiver,inF);
            }
        }
        mLv_showVisitor = (ListView) view.findViewById(R.id.lv_common_listview);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mTvShowTip = (TextView) view.findViewById(R.id.tv_no_record);
        mTvNoNet = (TextView) view.findViewById(R.id.tv_no_net);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is bound before any request is made, so the handlers always have an adapter
        // to notify.
        setListView();
        if (iSInternetState) {
            mServices.getRecordByStaffIdAndIdentity(userInfo.Tel, gsApplication.getLabel(), userInfo.Id, "0,1,2", "", getOldDate(-30), getOldDate(0), "",12,HandlerResidentVisitor);
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    private void setListView() {
        // Builds each row from a record. The leave status and leave time appear only for status 2
        // and are hidden otherwise, because row views are reused.
        mAdapter = new BaseListViewAdapter<VisitorRecordInfo>(getActivity(), R.layout.list_item_visitor, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, VisitorRecordInfo item) {
                TextView tvMoveStatus = (TextView) holder.getView(R.id.tv_visitor_fragment_moveStatus);
                TextView tvMoveTime = (TextView) holder.getView(R.id.tv_visitor_fragment_moveTime);
                holder.setText(R.id.tv_visitor_fragment_roomNo, item.RoomNo);
                holder.setText(R.id.tv_visitor_fragment_ownerName, item.SponsorName);
                holder.setText(R.id.tv_visitor_fragment_arriveTime, item.TimeInStr);
                holder.setText(R.id.tv_visitor_fragment_invitedName, item.InviterName);
                // Any reason containing "其他" (other) is shown as just that word rather than the
                // full text.
                if (item.Reasons.contains("其他")) {
                    holder.setText(R.id.tv_visitor_fragment_reason, "其他");
                } else {
                    holder.setText(R.id.tv_visitor_fragment_reason, item.Reasons);
                }
                if (item.Status == 2) {
                    tvMoveStatus.setVisibility(View.VISIBLE);
                    tvMoveStatus.setText("离开");
                    tvMoveStatus.setTextColor(Color.parseColor("#9B9B9B"));
                    tvMoveTime.setVisibility(View.VISIBLE);
                    tvMoveTime.setText(item.TimeOutStr);
                } else {
                    tvMoveStatus.setVisibility(View.GONE);
                    tvMoveTime.setVisibility(View.GONE);
                }
            }
        };
        mLv_showVisitor.setAdapter(mAdapter);
        mLv_showVisitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VisitorOwnerRecordDetails.class);
                // The Id goes out under the "ID" key, which is the key VisitorOwnerRecordDetails
                // reads in initView.
                intent.putExtra("ID", mDatas.get(position).Id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * Returns the current time shifted by distanceDay days, formatted as "yyyy-MM-dd HH:mm:ss".
     * The time of day stays the current one, so the range runs from now minus 30 days to now.
     */
    public static String getOldDate(int distanceDay) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar is lenient by default, so an out-of-range day rolls into another month. For
        // example, on the 10th a shift of -30 sets the day to -20, which normalises to a day in an
        // earlier month.
        c.set(Calendar.DATE, c.get(Calendar.DATE) + distanceDay);
        Date dt = null;
        try {
            // Formatting and then parsing the time drops the milliseconds, so the value returned
            // below is the same second-precision string.
            dt = sdf.parse(sdf.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(dt);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        // This call matches the refresh call except for the Id of the last loaded record, which
        // the service receives so it can return the records that follow; an empty list sends an
        // empty Id.
        mServices.getRecordByStaffIdAndIdentity(userInfo.Tel, gsApplication.getLabel(), userInfo.Id, "0,1,2", "", getOldDate(-30), getOldDate(0), mDatas.isEmpty() ? "" : mDatas.get(mDatas.size() - 1).Id,12,HandlerResidentVisitorLoadMore);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        mServices.getRecordByStaffIdAndIdentity(userInfo.Tel, gsApplication.getLabel(), userInfo.Id, "0,1,2", "", getOldDate(-30), getOldDate(0), "",12,HandlerResidentVisitor);
    }

    /**
     * Handles a full refresh. A non-null reply replaces the whole list, while a null reply hides
     * the list and shows the "no record" tip. finishRefresh runs only when mIsRefresh is set, so
     * the first load in onActivityCreated does not end a refresh animation.
     */
    Handler HandlerResidentVisitor = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mTvShowTip.setVisibility(View.GONE);
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends VisitorRecordInfo>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvShowTip.setVisibility(View.VISIBLE);
                    }
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    super.handleMessage(msg);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showToast("获取数据失败");
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    super.handleMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Handles a load-more reply. A non-null reply is appended after the existing rows, and a null
     * reply marks that there is no more data, so later pulls stop loading.
     */
    Handler HandlerResidentVisitorLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefreshLayout.finishLoadMore(true);
                        mDatas.addAll((Collection<? extends VisitorRecordInfo>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The null branch never calls finishLoadMore; setNoMoreData is what ends
                        // this load.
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
    /**
     * autoRefresh runs the refresh through the listener set in initView, which reaches onRefresh
     * and then HandlerResidentVisitor, the same path as a manual pull.
     */
    class VisitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mRefreshLayout.autoRefresh();
        }
    }
}
