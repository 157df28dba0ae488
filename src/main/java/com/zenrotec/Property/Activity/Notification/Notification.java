/*
 * Shows the notification list: on open it requests the first page and, 200 ms later, the small red
 * warnings, or, without network, fills the list from the "Notification_List" cache entry.
 * Pull-to-refresh asks for the first page again and replaces the list, while load-more passes the
 * last item's Id as a cursor and appends the reply. Every reply arrives through a Handler and
 * changes mNotificationDatas, the list the adapter wraps, followed by notifyDataSetChanged. Read
 * state comes from ReadInfoIDs under key 2 and sets each title's colour; tapping an item records
 * it as read and opens NotificationDetails.
 */
package com.zenrotec.Property.Activity.Notification;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DbManater.ReadInfoIDs;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.NotificationLists;
import com.zenrotec.business.Entities.SmallRedDot;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Notification_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 内部通知列表
 */
public class Notification extends DefaultBaseActivity {
    private TextView mTvTitle;
    private TextView mTvNotificationTitle;
    private ListView mLvNotificationList;
    private ImageButton mIBtnBack;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Built in setListViewDatas over mNotificationDatas itself, so the data list is cleared and
     * refilled in place rather than reassigned, which keeps the adapter looking at the same list.
     */
    private BaseListViewAdapter<NotificationLists> mAdapter;
    private List<NotificationLists> mNotificationDatas;
    private Notification_Services mServices;
    private Handler mHandler;
    private TextView mTvNoNet;
    private TextView mTvNoData;
    private List<Integer> mRedDots;
    /**
     * Last red-warning list received; mRedDots holds their Type values in the same order.
     */
    private List<SmallRedDot> mSmallRedDotDatas;
    /**
     * Ids marked read under key 2; reloaded after every tap so rows redrawn later pick up the new
     * colour.
     */
    private List<String> isReadIds;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_common_layout);
        // Used only to stagger the two startup requests below.
        mHandler = new Handler();
        mRedDots = new ArrayList<>();
        mSmallRedDotDatas = new ArrayList<>();
        mNotificationDatas = new ArrayList<>();
        mServices = new Notification_Services(Notification.this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(getString(R.string.home_item_notification));
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mLvNotificationList = (ListView) findViewById(R.id.lv_common_listview);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        // The adapter has to exist before either branch runs, since both of them call
        // notifyDataSetChanged or rely on it.
        setListViewDatas();
        if (iSInternetState) {
            showLoading();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty Id asks for the first page; onLoadMore passes the last loaded Id
                    // instead.
                    mServices.Notifications(mTel, mToken, mSid, mPid, "",
                            HandlerGetNotification);
                }
            }, 0);
            // The warning request goes out 200 ms after the list request; its reply only fills
            // mSmallRedDotDatas and mRedDots.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mServices.GetSmallRedWarn(mTel, mToken, mSid, mPid, HandlerGetSmallRedWarn);
                }
            }, 200);
        } else {
            // If the cached JSON fails to parse, the trace is printed and the list stays empty
            // with no message shown.
            String cacheNotificationDatas = ACache.get(Notification.this).getAsString("Notification_List");
            if (cacheNotificationDatas != null) {
                try {
                    JSONDeserialize<NotificationLists> json = new JSONDeserialize<>(NotificationLists.class, cacheNotificationDatas);
                    List<NotificationLists> cacheDatas = json.toObjects();
                    mNotificationDatas.clear();
                    mNotificationDatas.addAll(cacheDatas);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no cache entry at all, the list area is hidden and the no-network message
                // is shown instead.
                mRefreshLayout.setVisibility(View.GONE);
                mTvNoNet.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListViewDatas() {
        ReadInfoIDs read = ReadInfoIDs.getInstance();
        // Fetched once here and read by convert through the field; only a tap reloads it.
        isReadIds = read.getRead(2);
        mAdapter = new BaseListViewAdapter<NotificationLists>(Notification.this, R.layout.module_list_item_internal_notification, mNotificationDatas) {
            @Override
            public void convert(BaseViewHolder holder, NotificationLists item) {
                CircleImageView civNotificationCover = (CircleImageView) holder.getView(R.id.civ_notification_cover);
                // A null or empty Cover shows the default thumbnail; otherwise Glide loads the URL
                // the service builds from the Cover value.
                if (!TextUtils.isEmpty(item.Cover)) {
                    Glide.with(Notification.this).load(mServices.GetImageUrl(item.Cover)).into(civNotificationCover);
                } else {
                    civNotificationCover.setImageResource(R.mipmap.me_thumbnail_n);
                }
                // A null CompanyName falls back to PCName from the current user info.
                if (item.CompanyName != null) {
                    holder.setText(R.id.tv_notification_community, item.CompanyName);
                } else {
                    holder.setText(R.id.tv_notification_community, UserInformation.getUserInfo().PCName);
                }
                // This field is reassigned for each row drawn and each tap, so it only points at
                // the most recently touched title view.
                mTvNotificationTitle = (TextView) holder.getView(R.id.tv_notification_title);
                mTvNotificationTitle.setText(item.Title);
                if (isReadIds.contains(item.Id)) {
                    mTvNotificationTitle.setTextColor(getResources().getColor(R.color.gray_light));
                } else {
                    mTvNotificationTitle.setTextColor(getResources().getColor(R.color.gray_dark));
                }
                // Updated is shown as year-month-day with no time part.
                holder.setText(R.id.tv_notification_date, new SimpleDateFormat("yyyy-MM-dd").format(item.Updated));
            }
        };
        mLvNotificationList.setAdapter(mAdapter);
        mLvNotificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationLists lists = mNotificationDatas.get(position);
                HashMap<String, String> param = new HashMap<>();
                param.put("Title", lists.Title);
                param.put("ShareURL", lists.ShareURL);
                param.put("URL", lists.URL);
                // Records this Id as read under key 2 and reloads the Id list so later redraws of
                // any row see it.
                read.setRead(lists.Id, (Integer) 2);
                isReadIds = read.getRead(2);
                // 标记被点击条目的标题
                mTvNotificationTitle = (TextView) view.findViewById(R.id.tv_notification_title);
                // The adapter is not notified here, so the tapped row's title is recoloured
                // directly.
                if (isReadIds.contains(lists.Id)) {
                    mTvNotificationTitle.setTextColor(getResources().getColor(R.color.gray_light));
                } else {
                    mTvNotificationTitle.setTextColor(getResources().getColor(R.color.gray_dark));
                }
                // Only Title, ShareURL and URL are passed on to the details screen.
                gotoActivity(NotificationDetails.class.getName(), param);
            }
        });

    }

    /**
     * Receives replies for both the initial load and pull-to-refresh, both of which ask for the
     * first page.
     */
    private Handler HandlerGetNotification = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // showLoading is called only on the initial load in initView, so closeLoading is
            // skipped while mIsRefresh is set.
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mNotificationDatas.clear();
                        mNotificationDatas.addAll((List<NotificationLists>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A success with a null payload counts as no notifications: the list is
                        // hidden and the empty message and icon are shown.
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                        mTvNoData.setText("暂无通知消息");
                        mTvNoData.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_notification), null, null);
                    }
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                // Service failures and HTTP failures get the same tip, and the list keeps its
                // current contents.
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败");
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Receives load-more replies and appends them after the rows already shown.
     */
    private Handler HandlerGetNotificationLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefreshLayout.finishLoadMore(true);
                        mNotificationDatas.addAll((List<NotificationLists>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A success with a null payload marks the end, so the layout stops
                        // offering further load-more.
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取数据失败");
                    mRefreshLayout.finishLoadMore(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    Handler HandlerGetSmallRedWarn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mSmallRedDotDatas.clear();
                        mSmallRedDotDatas.addAll((List<SmallRedDot>) msg.obj);
                        int size = mSmallRedDotDatas.size();
                        mRedDots.clear();
                        // Types are copied in list order, e.g. warnings of Type 1 and 3 give
                        // mRedDots [1, 3].
                        for (int i = 0; i < size; i++) {
                            mRedDots.add(i, mSmallRedDotDatas.get(i).Type);
                        }
                        // When any warning has Type 3, deletion of type "3" warnings is requested;
                        // the fresh Handler has no handling, so that reply is ignored.
                        if (mRedDots.contains(3)) {
                            mServices.DelSmallRedWarn(mTel, mToken, mSid, mPid, "3", new Handler());
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Same empty-Id request as the initial load, so a refresh replaces the list with the first
        // page.
        mServices.Notifications(mTel, mToken, mSid, mPid, "",
                HandlerGetNotification);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // With nothing loaded there is no Id to page from, so the load-more is ended as failed
        // without a request.
        if (mNotificationDatas.isEmpty()) {
            mRefreshLayout.finishLoadMore(false);
            return;
        }
        // The cursor is the last row's Id; with 20 rows loaded, the 20th row's Id is sent and the
        // reply is appended after it.
        mServices.Notifications(mTel, mToken, mSid, mPid, mNotificationDatas.get(mNotificationDatas.size() - 1).Id,
                HandlerGetNotificationLoadMore);
    }
}
