/*
 * Shows a list of internal reports, each with a colour-coded status, and fetches the related
 * red-dot reminders. On start, when a network is available, initView queues a request for the
 * first page and then, 200 ms later, a request for red-dot data. The responses arrive on
 * main-thread Handlers. Pull-to-refresh repeats the first-page request and replaces mDatas, while
 * load-more sends the last loaded item's ID and appends to it. mDatas is the one list shared by
 * the adapter, the item click handler and the load-more cursor.
 */
package com.zenrotec.Property.Activity.InternalNews;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.Internal_News;
import com.zenrotec.business.Entities.SmallRedDot;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InternalNews_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 类描述：内部资讯类
 */
public class InternalNews extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private TextView mTvTitle,mTvInsert,mTvNoNet,mTvNoData;
    private ListView mLvInternalNews;
    /**
     * Rebuilt from the Type field of each red-dot entry on every successful reminder response, and
     * only checked for the value 4.
     */
    private List<Integer> mRedDots;//小红点消息列表
    private InternalNews_Services mServices;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Raw red-dot entities from the latest successful reminder response, kept only long enough to
     * copy their Type values into mRedDots.
     */
    private List<SmallRedDot> mDatas2;
    /**
     * Cleared and refilled on every successful full load, and appended to on load-more; its last
     * element's ID is the cursor for the next page.
     */
    private List<Internal_News> mDatas;//数据源
    private SimpleDateFormat mFormat;//日期格式转化
    private BaseListViewAdapter<Internal_News> mAdapter;//adapter
    /**
     * Only used to queue the two startup requests so that they run after initView has returned.
     */
    private Handler mHander;//延时加载
    /**
     * A plain Handler passed as the callback of the delete-reminder request; it defines no message
     * handling of its own here.
     */
    private Handler handlerDelSmallRedWarn;//清除消息提醒

    @Override
    public void initView() {
        //公共的头部导入
        setContentView(R.layout.module_activity_common_layout);
        mRedDots = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mDatas = new ArrayList<>();
        mHander = new Handler();
        handlerDelSmallRedWarn=new Handler();
        mServices = new InternalNews_Services(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(getString(R.string.home_item_my_internalNews));
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvInsert = (TextView) findViewById(R.id.header_text);
        mTvInsert.setVisibility(View.VISIBLE);
        mTvInsert.setText("添加");
        mLvInternalNews = (ListView) findViewById(R.id.lv_common_listview);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        // Locale.CHINA fixes the formatting locale, and the pattern gives minute precision:
        // year-month-day, then hour:minute.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // When offline, no request is sent and the list area is swapped for the no-network text.
        if (iSInternetState) {
            // A zero delay still defers the call through the message queue, so the loading
            // indicator and the request start only after initView finishes.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    //获取内部资讯数据
                    mServices.InternalNews(mTel, mToken, mSid, "", HandlerInternalNews);
                }
            }, 0);
            // The 200 ms delay makes the reminder request go out after the list request, but it
            // does not order the two responses.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //获取消息提醒小红点数据
                    mServices.GetSmallRedWarn(mTel, mToken, mSid, mPid, HandlerGetSmallRedWarn);
                }
            }, 200);
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Description:设置ListView的数据
     */
    private void setListViewDatas() {
        // A new adapter is built and attached on every successful full load, so mAdapter stays
        // null until the first one succeeds.
        mAdapter = new BaseListViewAdapter<Internal_News>(InternalNews.this, R.layout.module_list_item_internal_report, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, Internal_News internal_news) {
                holder.setText(R.id.tv_content, internal_news.Content);//内容
                // SimpleDateFormat.format accepts a Date or a Number; any other CreateDay type
                // throws IllegalArgumentException.
                holder.setText(R.id.tv_time, mFormat.format(internal_news.CreateDay));//时间
                // Switching on a null String throws NullPointerException. NodesID values "1"–"2"
                // show pending, "3"–"5" in progress, "6"–"8" done and "9" invalid; any other value
                // leaves the status view untouched.
                switch (internal_news.NodesID){
                    case "1":
                    case "2":
                        holder.setText(R.id.tv_status, "待处理");
                        holder.setTextColor(R.id.tv_status,getResources().getColor(R.color.status_1));
                        break;
                    case "3":
                    case "4":
                    case "5":
                        holder.setText(R.id.tv_status, "处理中");
                        holder.setTextColor(R.id.tv_status,getResources().getColor(R.color.status_2));
                        break;
                    case "6":
                    case "7":
                    case "8":
                        holder.setText(R.id.tv_status, "已完成");
                        holder.setTextColor(R.id.tv_status,getResources().getColor(R.color.status_3));
                        break;
                    case "9":
                        holder.setText(R.id.tv_status, "无效报事");
                        holder.setTextColor(R.id.tv_status,getResources().getColor(R.color.status_4));
                        break;
                }
            }
        };
        mLvInternalNews.setAdapter(mAdapter);
        //给listview添加点击事件
        mLvInternalNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {//为listview的item设置监听器
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               HashMap<String,String>map=new HashMap<>();
                // The click position is used directly as an index into mDatas, and only the item's
                // ID is passed to the detail screen under the key "ID".
                map.put("ID",mDatas.get(position).ID);
                gotoActivity(InternalNewsDetail.class.getName(),map);
            }
        });
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvInsert.setOnClickListener(this);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            // The header text button, labelled 添加 in initView, opens the insert screen with no
            // extras.
            case R.id.header_text:
                gotoActivity(InsertInternalReport.class.getName(), null);
                break;
        }
    }

    /**
     * 内部资讯
     */
    Handler HandlerInternalNews = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                // Success with a null payload counts as "no data": the refresh layout is hidden
                // and the empty-state text with its icon is shown.
                case BaseServices.DATA_SUCCESS://数据请求ok
                    if (msg.obj != null) {
                        mDatas.clear();
                        // Replacing rather than appending means a refresh discards any pages
                        // already loaded by load-more.
                        mDatas.addAll(((List<Internal_News>) msg.obj));
                        setListViewDatas();
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                        mTvNoData.setText("暂无任务");
                        mTvNoData.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_task), null, null);
                    }
                    // mIsRefresh limits finishRefresh to responses that come from a
                    // pull-to-refresh, not the initial load.
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
                // Server errors and network failures share one path: a failed refresh animation
                // plus a network error tip.
                case BaseServices.DATA_FAILURE://请求错误
                case AsyncHttpClient.REQUEST_FAILURE://网络有问题
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Handler HandlerInternalNewsLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://数据请求ok
                    if (msg.obj != null) {
                        mRefreshLayout.finishLoadMore(true);
                        // Appends to the existing list and notifies the adapter already built by
                        // setListViewDatas; a non-empty mDatas means that adapter exists.
                        mDatas.addAll(((List<Internal_News>) msg.obj));
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A null payload marks the end of the data, so the footer stops offering
                        // more pages; the load-more animation is not finished on this path.
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE://网络有问题
                case BaseServices.DATA_FAILURE://服务器请求后台有误
                    // On failure nothing is appended, so the same last ID is retried on the next
                    // pull-up.
                    mRefreshLayout.finishLoadMore(false);
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     *@Description:获取小红点消息提示
     */
    Handler HandlerGetSmallRedWarn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only success is handled, so a failed reminder request changes nothing and shows no
            // tip.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://数据请求ok==消息提醒小红点数据保存
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll(((List<SmallRedDot>) msg.obj));
                        int size = mDatas2.size();
                        mRedDots.clear();
                        // Inserting at index i into the just-cleared list is the same as appending
                        // in order.
                        for (int i = 0; i < size; i++) {
                            mRedDots.add(i, mDatas2.get(i).Type);
                        }
                        //移除内部报事小红点
                        if(mRedDots.contains(4)){
                            //清除该项目下的某类消息
                            mServices.DelSmallRedWarn(mTel, mToken, mSid,mPid,"4",handlerDelSmallRedWarn);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 上拉加载刷新
     * @param refreshlayout
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        //没有已加载的数据时无法按最后一条继续加载
        if (mDatas.isEmpty()) {
            mRefreshLayout.finishLoadMore(false);
            return;
        }
        // Example: with 20 items loaded, the ID of mDatas.get(19) is sent as the cursor, and the
        // response is routed to the append handler.
        mServices.InternalNews(mTel, mToken, mSid,mDatas.get(mDatas.size()-1).ID, HandlerInternalNewsLoadMore);
    }

    /**
     * 下拉刷新
     * @param refreshlayout
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // An empty cursor asks for the first page again, and the initial-load handler replaces the
        // whole list.
        mServices.InternalNews(mTel, mToken, mSid, "", HandlerInternalNews);
    }

}
