/*
 * Lists reimbursement requests for one community at a time, with refresh, paging, and a drop-down
 * to switch communities. The community list comes from the launching intent, and its first entry
 * is the starting selection. mCurCid and mCurCname hold the current choice. The list requests, the
 * popup's highlighting, the add screen's extras and the title all read these two fields. Changing
 * the community in the popup reloads page one. onNewIntent also reloads, but without the loading
 * dialog. Results come back through two Handlers: one replaces the list and one appends to it.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.CaiGouBean;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BaoXiao extends DefaultBaseActivity {

    View view;
    private TextView mTvTitle, mTvAdd;
    private ImageButton mIBtnBack;

    private TextView mTvNoData;
    private ListView mLv;
    private SmartRefreshLayout mRefreshLayout;
    private InventoryServices mServices;

    /**
     * Rows shown in the list. Its last element's ID is the cursor for the next page.
     */
    private List<CaiGouBean> mDatas;
    private List<FeeQuery> mCommunityDatas;
    private DecimalFormat mDecimalFormat;
    private SimpleDateFormat mFormat;
    private BaseListViewAdapter<CaiGouBean> mAdapter;

    /**
     * The first drawable is the arrow shown while the community popup is open. The second is shown
     * after the popup is dismissed.
     */
    private Drawable drawableRight1, drawableRight2;

    private String mCurCid;
    private String mCurCname;
    private LinearLayout mLinear;
    /**
     * Starts true. Only onNewIntent changes it, setting it to false, after which loads from this
     * instance never show the loading dialog.
     */
    private boolean isCancel = true;


    /**
     * pop
     */
    private PopupWindow mPopupWindow;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_baoxiao);
        // The intent must carry a non-empty CommunityData list, because get(0) below reads the
        // first entry as the initial community.
        mCommunityDatas = (List<FeeQuery>) getIntent().getSerializableExtra("CommunityData");
        mDatas = new ArrayList<>();
        mServices = new InventoryServices(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvAdd = (TextView) findViewById(R.id.header_text);
        mLv = (ListView) findViewById(R.id.lv_listview);
        mLinear = (LinearLayout) findViewById(R.id.ll);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // The first community is selected by default, and its name becomes the header title.
        mCurCid = mCommunityDatas.get(0).Id;
        mCurCname = mCommunityDatas.get(0).Name;
        mTvTitle.setText(mCurCname);
        mDecimalFormat = new DecimalFormat("#0.00");

        drawableRight1 = getResources().getDrawable(R.mipmap.parking_up);
        drawableRight2 = getResources().getDrawable(R.mipmap.parking_down);
        // The adapter must exist before obtainDatas, because the result handler calls
        // notifyDataSetChanged on it.
        initAdapter();
        obtainDatas();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the current community's list when the activity is brought back with a new
        // intent, suppressing the loading dialog for this and later loads.
        isCancel = false;
        obtainDatas();
    }

    private void obtainDatas() {
        // When iSInternetState is false, nothing is requested and the list stays as it is.
        if (iSInternetState) {
            if (!mIsRefresh && isCancel) {
                showLoading();
            }
            // Always requests the first page, with an empty cursor, for the currently selected
            // community.
            mServices.obtainBX(mTel, mToken, mSid, mCurCid, "", HandlerGetShenQing);
        }
    }

    Handler HandlerGetShenQing = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (!mIsRefresh) {
                closeLoading();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://获取列表数据成功
                    // A null result means no records. The list area is hidden and the "no data"
                    // text is shown.
                    if (msg.obj != null) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);
                        mDatas.clear();
                        // Replaces rather than appends, so switching community or refreshing never
                        // mixes old rows with new ones.
                        mDatas.addAll((Collection<? extends CaiGouBean>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;
                // Both failure kinds show the same "failed to get data" tip and leave the current
                // list unchanged.
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE://获取列表失败
                    showTip("获取数据失败");
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<CaiGouBean>(this, R.layout.list_item_bxshenqing, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, CaiGouBean item) {
                holder.setText(R.id.tv0, item.Number);
                // Status 0 is "applying", 1 is "approved", 2 is "rejected" and 3 is "cancelled".
                // Values outside 0 to 3 set no status text.
                switch (item.Status) {
                    case 0:
                        holder.setText(R.id.tv1, "申请中").setTextColor(R.id.tv1, getResources().getColor(R.color.status_2));
                        break;
                    case 1:
                        holder.setText(R.id.tv1, "审批通过").setTextColor(R.id.tv1, getResources().getColor(R.color.status_3));
                        break;
                    case 2:
                        holder.setText(R.id.tv1, "审批未通过").setTextColor(R.id.tv1, getResources().getColor(R.color.status_4));
                        break;
                    case 3:
                        holder.setText(R.id.tv1, "取消申请").setTextColor(R.id.tv1, getResources().getColor(R.color.status_6));
                        break;
                }
                // Adds a currency sign before the two-decimal amount. For example, Money 12.5
                // shows as "申请金额：¥ 12.50".
                holder.setText(R.id.tv2, "申请金额：\u00a5 " + mDecimalFormat.format(item.Money));
                holder.setText(R.id.tv3, "申请人：" + item.ApplicantName);
                holder.setText(R.id.tv4, "申请时间：" + mFormat.format(item.CreateDay));
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets the record's own CID, together with the name of the
                // currently selected community.
                HashMap<String, String> map = new HashMap<>();
                map.put("ID", mDatas.get(position).ID);
                map.put("CID", mDatas.get(position).CID);
                map.put("CName", mCurCname);
                gotoActivity(BaoxiaoDetails.class.getName(), map);
            }
        });
    }

    @Override
    public void initEvent() {
        mTvAdd.setOnClickListener(this);
        mLinear.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll:
                dropDownMenu(v);
                break;
            case R.id.header_back:
                finish();
                break;
            case R.id.header_text:
                // The add screen receives the full community list plus the current selection, so
                // it can start on the same community.
                startActivity(new Intent(this, BaoXiaoAdd.class)
                        .putExtra("CommunityData", (Serializable) mCommunityDatas)
                        .putExtra("CID", mCurCid)
                        .putExtra("CName", mCurCname)
                );
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        obtainDatas();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // An empty list has no last ID to page from, so the load-more ends as failed without
        // calling get(size - 1).
        if (mDatas.isEmpty()) {
            mRefreshLayout.finishLoadMore(false);
            return;
        }
        // Uses the last row's ID as the cursor. For IDs A, B, C it asks for records after C, and
        // the reply goes to the append handler.
        mServices.obtainBX(mTel, mToken, mSid, mCurCid, mDatas.get(mDatas.size() - 1).ID, HandlerGetShenQingLoadMore);
    }


    /**
     * Appends the next page. A null result tells the refresh layout there is no more data, which
     * stops further load-more.
     */
    Handler HandlerGetShenQingLoadMore = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://获取列表数据成功
                    if (msg.obj != null) {
                        mRefreshLayout.finishLoadMore(true);
                        mDatas.addAll((Collection<? extends CaiGouBean>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setNoMoreData(true);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE://获取列表失败
                    showTip("获取数据失败");
                    mRefreshLayout.finishLoadMore(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void dropDownMenu(View v) {
        // The popup and its content view are created once and reused. Every call re-applies size,
        // focus, touch and dismiss settings before showing.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
        }
        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.popupwindow_community, null);
        }
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setContentView(view);
        mPopupWindow.setTouchable(true);
        // A background drawable is set together with outside-touchable, so that a tap outside the
        // popup dismisses it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetBackground(1.0f);
                mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight2, null);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.PopupWindow3);
        // The window behind the popup is dimmed to half opacity until the popup is dismissed.
        resetBackground(0.5f);
        initPopupView(view);
        mPopupWindow.showAsDropDown(v);
    }

    private void initPopupView(View contentView) {
        ListView lv = (ListView) contentView.findViewById(R.id.lv_listview);
        mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight1, null);
        // A fresh adapter is set on every opening, so the highlighted row matches the current
        // mCurCid.
        lv.setAdapter(new SimAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only picking a different community changes the selection and reloads page one.
                // Picking the current one, or having an empty mCurCid, just closes the popup.
                if (!TextUtils.isEmpty(mCurCid) && !mCurCid.equals(mCommunityDatas.get(position).Id)) {
                    mCurCname = mCommunityDatas.get(position).Name;
                    mCurCid = mCommunityDatas.get(position).Id;
                    mTvTitle.setText(mCommunityDatas.get(position).Name);
                    obtainDatas();
                }
                mPopupWindow.dismiss();
            }
        });
    }


    /**
     * 恢复背景透明度
     */
    private void resetBackground(float bg_alpha) {
        // Applies the given alpha to this activity's window. The value is 0.5 while the popup is
        // shown and 1.0 after dismissal.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = bg_alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
    }

    class SimAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A missing community list yields an empty popup instead of an exception.
            return mCommunityDatas == null ? 0 : mCommunityDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return mCommunityDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(BaoXiao.this).inflate(R.layout.list_item_shenqing_community, viewGroup, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) view.findViewById(R.id.tv_community_name);
                holder.iv = (ImageView) view.findViewById(R.id.iv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvName.setText(mCommunityDatas.get(i).Name);
            // The selected community's row shows the icon in bold status_3 color. Every other row
            // hides the icon and uses normal status_5 text. This relies on mCurCid being non-null,
            // which initView guarantees.
            if (mCurCid.equals(mCommunityDatas.get(i).Id)) {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_3));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.iv.setVisibility(View.GONE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_5));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            return view;
        }
    }

    /**
     * Holds a row's two child views, so recycled rows skip findViewById in getView.
     */
    class ViewHolder {
        TextView tvName;
        ImageView iv;
    }

}
