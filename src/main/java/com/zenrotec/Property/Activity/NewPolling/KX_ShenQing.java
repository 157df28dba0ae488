/*
 * Shows the current user's patrol-absence applications for one community and lets them switch
 * community, refresh, page and open a detail screen. Every request goes through
 * obtainMyShenQingList, which calls BaseServices.getMyApply and routes the reply to one of two
 * Handlers. HandlerGetList replaces mDatas on first load, pull-to-refresh, community change or a
 * new intent, while HandlerGetListMore appends a page. mDatas is shared by the adapter, the row
 * click handler and the paging cursor. The community comes from the intent extras, falls back to
 * the first CommunityData entry, and is changed only through the picker.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.MY_KXSH;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 我的旷巡申请
 */

public class KX_ShenQing extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private ListView mLv;
    private TextView mTvTitle;
    private TextView mTvEmptyData;
    private TextView mTvSelectCommunity;
    private BaseListViewAdapter<MY_KXSH> mAdapter;
    /**
     * Backing list for the adapter, indexed by row position on click; its last element's ID is the
     * cursor for the next page.
     */
    private List<MY_KXSH> mDatas;
    private BaseServices mServices;
    private SimpleDateFormat mFormat;
    /**
     * Community id sent with every list request; initView's fallback and the picker are the only
     * places that change it.
     */
    private String mCid;
    private String mCname;
    private SmartRefreshLayout mRefreshLayout;
    private OptionsPickerView mPvSelectCommunity;
    /**
     * Communities passed in the intent; they feed both the fallback below and the picker, whose
     * options1 index points into this list.
     */
    private List<FeeQuery> mCommunityDatas;


    @Override
    public void initView() {
        setContentView(R.layout.module_activity_newpolling_mykxsq);
        //接收传递过来的CID
        mCid = getIntent().getStringExtra("CID");
        //接收传递过来的小区名称
        mCname = getIntent().getStringExtra("CommunityName");
        //接收传递过来的数据
        mCommunityDatas = (List<FeeQuery>) getIntent().getSerializableExtra("CommunityData");
        //初始化数据
        mDatas = new ArrayList<>();
        //初始化服务
        mServices = new BaseServices();
        //初始化时间格式化
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        //初始化控件
        mTvTitle = findViewById(R.id.header_title);
        mIBtnBack = findViewById(R.id.header_back);
        mTvEmptyData = findViewById(R.id.tv_no_data);
        mTvSelectCommunity = findViewById(R.id.tv_select_community);
        mLv = findViewById(R.id.lv_listview);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        //设置标题
        mTvTitle.setText("我的旷巡申请");
        // Without a CommunityName extra, id and name both come from the first entry, replacing any
        // CID extra so the pair stays consistent. This needs CommunityData to be present and
        // non-empty, or get(0) throws.
        if (TextUtils.isEmpty(mCname)) {
            mCid = mCommunityDatas.get(0).Id;
            mCname = mCommunityDatas.get(0).Name;
        }
        //设置小区名称
        mTvSelectCommunity.setText(mCname);

        //初始化适配器
        initAdapter();
        //初始化申请列表
        obtainMyShenQingList(false);
        //初始化选择小区选择器
        initCommunityPicker();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the first page when a new intent reaches this instance; its extras are not read,
        // so the community stays the same.
        obtainMyShenQingList(false);

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<MY_KXSH>(this, R.layout.list_item_shenqing_kx, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, MY_KXSH item) {
                holder.setText(R.id.tv_order_number, "申请单号：" + item.OrderNumber);
                holder.setText(R.id.tv_application_time, "申请时间：" + mFormat.format(item.CreateDate));
                // Only statuses 1, 2 and 3 set the label; any other value leaves whatever text and
                // colour the reused row view already had.
                switch (item.Status) {
                    case 1:
                        holder.setText(R.id.tv_status, "审批中")
                                .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_2));
                        break;
                    case 2:
                        holder.setText(R.id.tv_status, "已通过")
                                .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_3));
                        break;
                    case 3:
                        holder.setText(R.id.tv_status, "未通过")
                                .setTextColor(R.id.tv_status, getResources().getColor(R.color.status_4));
                        break;
                }
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into mDatas, so row order must match
                // mDatas.
                toDetails(mDatas.get(position).ID);
            }
        });
    }

    /**
     * 获取我的申请列表
     */
    private void obtainMyShenQingList(boolean isLoadMore) {
        // The loading dialog is shown only for a non-refresh first-page load; refresh and
        // load-more rely on the layout's own header and footer.
        if (!mIsRefresh && !isLoadMore) {
            showLoading();
        }
        // The cursor is the last loaded ID only when loading more. For example, with 20 rows whose
        // last ID is "X", load-more sends "X", while a reload sends "" and starts over. An empty
        // list also sends "", but the reply still goes to HandlerGetListMore and is appended.
        mServices.getMyApply(mTel, mToken, mCid, mSid, isLoadMore && !mDatas.isEmpty() ? mDatas.get(mDatas.size() - 1).ID : "",
                isLoadMore ? HandlerGetListMore : HandlerGetList);
    }

    /**
     * 获取我的申请列表 的handler
     */
    Handler HandlerGetList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Mirrors the showLoading condition, so the dialog is closed only when it could have
            // been opened.
            if (!mIsRefresh)
                closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    // A null result counts as no data: the list is hidden and the empty text
                    // shown, but mDatas keeps its previous contents.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends MY_KXSH>) msg.obj);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mTvEmptyData.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvEmptyData.setVisibility(View.VISIBLE);
                    }
                    // Only a pull-to-refresh has a header animation to stop.
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
                }
                // On either failure the current rows stay visible and no message is shown.
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE: {
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 获取我的申请列表更多 的handler
     */
    Handler HandlerGetListMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS: {
                    // A null page means the end of the data: setNoMoreData(true) stops further
                    // load-more calls, and finishLoadMore is not called on this branch.
                    if (msg.obj != null) {
                        mRefreshLayout.finishLoadMore(true);
                        mDatas.addAll((Collection<? extends MY_KXSH>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE: {
                    // Marks the load-more as failed and leaves mDatas unchanged.
                    mRefreshLayout.finishLoadMore(false);
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE: {
                    mRefreshLayout.finishLoadMore(false);
                    break;
                }
            }
            super.handleMessage(msg);

        }
    };

    /**
     * 去详情界面
     *
     * @param ID 申请ID
     */
    private void toDetails(String ID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ID", ID);
        // The application ID is the only value handed to the detail screen.
        gotoActivity(KX_ShenQingDetails.class.getName(), map);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvSelectCommunity.setOnClickListener(this);
        // A single listener serves both gestures; the layout calls onRefresh or onLoadMore below.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_select_community:
                // The picker is built in initView, so it exists before any click can arrive.
                mPvSelectCommunity.show();
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Pull-to-refresh reloads the first page, replacing mDatas.
        obtainMyShenQingList(false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Requests the page after the last loaded ID and appends it.
        obtainMyShenQingList(true);
    }

    /**
     * 初始化选择小区选择器
     */
    private void initCommunityPicker() {
        mPvSelectCommunity = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (mCid.equals(mCommunityDatas.get(options1).Id))
                    return;
                mCid = mCommunityDatas.get(options1).Id;
                mCname = mCommunityDatas.get(options1).Name;
                mTvSelectCommunity.setText(mCname);
                // Switching community reloads from the first page with the loading dialog,
                // replacing rows from the previous community.
                obtainMyShenQingList(false);
            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvCancel = v.findViewById(R.id.tv_cancel);
                TextView tvConfirm = v.findViewById(R.id.tv_confirm);
                TextView tvTitle = v.findViewById(R.id.tv_title);
                tvTitle.setText("选择小区");
                //确认
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the current wheel position to the
                        // OnOptionsSelectListener above before the picker closes.
                        mPvSelectCommunity.returnData();
                        mPvSelectCommunity.dismiss();
                    }
                });
                //取消
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvSelectCommunity.dismiss();
                    }
                });
            }
        })
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();
        // A single-level picker over mCommunityDatas, so the selected index maps straight back to
        // the same list.
        mPvSelectCommunity.setPicker(mCommunityDatas);
    }
}
