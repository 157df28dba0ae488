/*
 * Shows a pull-to-refresh list of visitor records fetched for the logged-in staff member, covering
 * the period from 30 days before now up to now. onCreateView finds the views and registers a
 * broadcast receiver, onActivityCreated attaches the adapter and makes the first request, and
 * later refreshes repeat the same query, whether they come from a pull or from the broadcast. Each
 * request hands its result to HandlerGetPropertyVisitor, which replaces the rows, or to
 * HandlerGetPropertyVisitorLoadMore, which appends rows. mDatas is the list given to the adapter,
 * and the item click handler reads it too.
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
import java.util.Date;
import java.util.List;

/**
 * Lists this staff member's property-side visitor records from 30 days ago to now. It reloads
 * whenever a "com.zenrotec.visitor2" broadcast arrives.
 */
public class VisitorPropertyRecordFragment extends BaseFragment
{
    private ListView mLvPropertyVisitor;
    private TextView mTvNoData;
    private TextView mTvNoNet;
    private OutInServices mServices;
    private Login_Info userInfo;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Backing list given to the adapter. It is cleared, refilled or appended in place rather than
     * replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<VisitorRecordInfo> mDatas;
    private BaseListViewAdapter<VisitorRecordInfo> mAdapter;
    /**
     * Created once per fragment instance. The null check in initView keeps a recreated view from
     * registering a second receiver, and onDestroy unregisters it.
     */
    private VisitorReceiver mReceiver;
    private GSApplication mGs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.module_fragment_visitor_property_record, container, false);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        userInfo = UserInformation.getUserInfo();
        mDatas = new ArrayList<>();
        if (getActivity() != null)
        {
            // The label read from this application object is passed as the second argument of
            // every request.
            mGs = (GSApplication) getActivity().getApplicationContext();
        }
        mServices = new OutInServices(getContext());
        mLvPropertyVisitor = (ListView) view.findViewById(R.id.lv_common_listview);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // The fragment itself is the listener, so a pull calls onRefresh and a push at the bottom
        // calls onLoadMore below.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mTvNoData = (TextView) view.findViewById(R.id.tv_no_record);
        mTvNoNet= (TextView) view.findViewById(R.id.tv_no_net);
        if (mReceiver == null)
        {
            mReceiver = new VisitorReceiver();
            IntentFilter mFilter = new IntentFilter("com.zenrotec.visitor2");
            if (getActivity() != null)
            {
                getActivity().registerReceiver(mReceiver, mFilter);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initDatas must run before the request, because the handler calls
        // mAdapter.notifyDataSetChanged when data arrives. The list view it uses was found in
        // onCreateView, which runs earlier.
        initDatas();
        // iSInternetState comes from the base class. Without a connection no request is made, and
        // only the no-network text is shown in place of the list.
        if (iSInternetState)
        {
            // The window runs from getOldDate(-30), which is 30 days ago at the current clock
            // time, to getOldDate(0), which is now. The empty string before 12 is the paging
            // start, so the first page is fetched.
            mServices.getRecordByStaffIdAndIdentity(userInfo.Tel, mGs.getLabel(), userInfo.Id, "3", "", VisitorPropertyRecordFragment.getOldDate(-30), VisitorPropertyRecordFragment.getOldDate(0), "", 12, HandlerGetPropertyVisitor);
        }
        else
        {
            mRefreshLayout.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    private void initDatas()
    {
        mAdapter = new BaseListViewAdapter<VisitorRecordInfo>(getActivity(), R.layout.list_item_visitor, mDatas)
        {
            @Override
            public void convert(BaseViewHolder holder, VisitorRecordInfo item)
            {
                TextView moveStatus = ((TextView) holder.getView(R.id.tv_visitor_fragment_moveStatus));
                TextView moveTime = ((TextView) holder.getView(R.id.tv_visitor_fragment_moveTime));
                holder.setText(R.id.tv_visitor_fragment_roomNo, item.RoomNo);
                holder.setText(R.id.tv_visitor_fragment_ownerName, item.SponsorName);
                holder.setText(R.id.tv_visitor_fragment_arriveTime, item.TimeInStr);
                holder.setText(R.id.tv_visitor_fragment_invitedName, item.InviterName);
                // Any reason text that contains 其他 is shown as just 其他. A combined reason string
                // that includes it therefore shows only that word.
                if (item.Reasons.contains("其他"))
                {
                    holder.setText(R.id.tv_visitor_fragment_reason, "其他");
                }
                else
                {
                    holder.setText(R.id.tv_visitor_fragment_reason, item.Reasons);
                }
                // Only Status 2 shows the 离开 label in gray together with the time out. Every other
                // status hides both views explicitly, so a recycled row that showed them before
                // does not keep them.
                switch (item.Status)
                {
                    case 2:
                        moveStatus.setVisibility(View.VISIBLE);
                        moveStatus.setText("离开");
                        moveStatus.setTextColor(Color.parseColor("#9B9B9B"));
                        moveTime.setVisibility(View.VISIBLE);
                        moveTime.setText(item.TimeOutStr);
                        break;
                    default:
                        moveStatus.setVisibility(View.GONE);
                        moveTime.setVisibility(View.GONE);
                        break;
                }
            }
        };
        mLvPropertyVisitor.setAdapter(mAdapter);
        mLvPropertyVisitor.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), VisitorPropertyRecordDetails.class);
                // The click position indexes mDatas directly, and the record Id is passed under
                // the key ID.
                intent.putExtra("ID", mDatas.get(position).Id);
                startActivity(intent);
            }
        });
    }

    private Handler HandlerGetPropertyVisitor = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showToast("获取数据失败");
                    // finishRefresh(false) runs only when the base-class flag mIsRefresh is true.
                    // The current rows stay as they were.
                    if (mIsRefresh)
                    {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showToast("获取数据失败");
                    if (mIsRefresh)
                    {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
                case BaseServices.DATA_SUCCESS:
                    // A null payload counts as no records: the list is hidden and the no-data text
                    // is shown. mDatas is not cleared in this branch.
                    if (msg.obj != null)
                    {
                        mDatas.clear();
                        mDatas.addAll((List<VisitorRecordInfo>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);
                    }
                    else
                    {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                    if (mIsRefresh)
                    {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (getActivity() != null)
        {
            // This pairs with the registration in initView. The receiver's onReceive calls into
            // mRefreshLayout, so it must not fire after the fragment is gone.
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * 访客记录刷新的广播
     */
    class VisitorReceiver extends BroadcastReceiver
    {
        /**
         * 刷新数据
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // autoRefresh plays the pull animation and fires the refresh listener. onRefresh then
            // re-queries the list whenever the visitor refresh action is broadcast, for example
            // after an entry or exit is submitted.
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout)
    {
        // This sends the same request as the first load, with an empty paging start, so the result
        // replaces all rows through HandlerGetPropertyVisitor.
        super.onRefresh(refreshlayout);
        mServices.getRecordByStaffIdAndIdentity(userInfo.Tel, mGs.getLabel(), userInfo.Id, "3", "", VisitorPropertyRecordFragment.getOldDate(-30), VisitorPropertyRecordFragment.getOldDate(0), "", 12, HandlerGetPropertyVisitor);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout)
    {
        super.onLoadMore(refreshlayout);
        // 以当前最后一条记录的Id作为分页起点，列表为空时从头获取
        String lastId = mDatas.isEmpty() ? "" : mDatas.get(mDatas.size() - 1).Id;
        mServices.getRecordByStaffIdAndIdentity(userInfo.Tel, mGs.getLabel(), userInfo.Id, "3", "", VisitorPropertyRecordFragment.getOldDate(-30), VisitorPropertyRecordFragment.getOldDate(0), lastId, 12, HandlerGetPropertyVisitorLoadMore);
    }

    /**
     * Result handler for load-more requests. Unlike the refresh handler, it appends rows and never
     * hides the list.
     */
    private Handler HandlerGetPropertyVisitorLoadMore = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case AsyncHttpClient.REQUEST_FAILURE:
                    // Failure ends the load-more animation as failed only when mIsRefresh is true,
                    // and the existing rows are kept.
                    showToast("数据获取失败");
                    if (mIsRefresh)
                    {
                        mRefreshLayout.finishLoadMore(false);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showToast("数据获取失败");
                    if (mIsRefresh)
                    {
                        mRefreshLayout.finishLoadMore(false);
                    }
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null)
                    {
                        // A non-null page is appended after the existing rows. A null payload
                        // switches the footer to the no-more-data state instead.
                        mRefreshLayout.finishLoadMore(true);
                        mDatas.addAll((List<VisitorRecordInfo>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取多少天前日期
     *
     * @param distanceDay 前几天或者后几天
     */
    public static String getOldDate(int distanceDay)
    {
        // Returns the current local time shifted by distanceDay days, in the same yyyy-MM-dd
        // HH:mm:ss pattern that the submissions use.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        // Calendar is lenient here, so an out-of-range day rolls over into other months. For
        // example, on day 10 of a month, -30 sets DATE to -20, which lands 30 days earlier in a
        // previous month. The hour, minute and second are unchanged.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
        Date endDate = null;
        try
        {
            // Formatting and then parsing with the same pattern drops the milliseconds. The
            // returned string equals sdf.format of the shifted time.
            endDate = sdf.parse(sdf.format(date.getTime()));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        String enddate = sdf.format(endDate);
        return enddate;
    }
}
