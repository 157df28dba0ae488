/*
 * Shows inspection records for one status, given by the launching Intent, with a right-side drawer
 * that filters them by community. Requests go out through InspectHouseServices, and their results
 * arrive in four response Handlers. One replaces the list, one appends a further page, one reloads
 * after a status change, and one fills the community filter list. The fields isAll and
 * mCurrentCommunityID are shared state: they decide whether each reload (pull-to-refresh,
 * load-more, returning to the screen) queries by staff or by one community. Each row's two buttons
 * pick their action from their current label, either opening the dialer or a dialog that posts a
 * new status.
 */
package com.zenrotec.Property.Activity.HouseInspection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.HouseInspectCommunity;
import com.zenrotec.business.Entities.InspectHouse;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InspectHouseServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 验房用户列表界面
 *
 */

public class HouseInspectionList extends DefaultBaseActivity {

    private DrawerLayout mDrawerLayout;
    private ImageButton mIBtnBack;
    private ImageButton mIBtnScreening;
    private ImageButton mIbtnSearch;
    private Handler mHandler;
    private CustomerListView mLvScreeningConditions;
    private ListView mLvInspectHouseLists;
    private BaseListViewAdapter mInspectHouseAdapter;
    private List<InspectHouse> mInspectHouseDatas;
    private BaseListViewAdapter mScreeningConditionAdapter;
    private List<HouseInspectCommunity> mScreeningConditionDatas;
    private NavigationView mNav;
    private InspectHouseServices mServices;
    private SimpleDateFormat mFormat;
    private TextView mTvTittle;
    /**
     * Status code taken from the Intent extra "STATUS". Every list request sends it, so the screen
     * only ever asks for records of this one status.
     */
    private String mStatus;
    private String mStatusName;
    private SmartRefreshLayout mRefresh;
    /**
     * True while "all communities" is chosen in the drawer. When false, reloads use
     * getRecordByCommunityID with mCurrentCommunityID instead of getRecordByStaffId.
     */
    private boolean isAll = true;
    /**
     * Set only when a community row is tapped with the network available. Stays null until then,
     * which is harmless while isAll is still true.
     */
    private String mCurrentCommunityID;
    /**
     * Check mark on the drawer header's "all communities" row. It is distinct from the per-row
     * check marks drawn by the community adapter.
     */
    private ImageView mIv;
    private RelativeLayout mRl;
    private TextView mTv;
    /**
     * Holds the number for doCall. It is rewritten on every "contact owner" tap, so it always
     * reflects the last row tapped.
     */
    private String mOwnerTel;
    private LinearLayout mLNoData;
    private LinearLayout mLNoNet;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_house_inspection_pending);
        // Read before any request is built, because every list query passes mStatus. A missing
        // extra leaves it and the title null.
        mStatus = getIntent().getStringExtra("STATUS");
        mStatusName = getIntent().getStringExtra("STATUS_NAME");
        mHandler = new Handler();
        mInspectHouseDatas = new ArrayList<>();
        mScreeningConditionDatas = new ArrayList<>();
        mServices = new InspectHouseServices(this);
        // Used when stamping status changes. It shares its pattern with getOldDate, so both
        // timestamps are sent in the same text form.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        mTvTittle = (TextView) findViewById(R.id.header_title);
        mTvTittle.setText(mStatusName);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIbtnSearch = (ImageButton) findViewById(R.id.header_edit1);
        mIbtnSearch.setVisibility(View.VISIBLE);
        mIbtnSearch.setImageResource(R.mipmap.search_house_inspection_white);
        mIBtnScreening = (ImageButton) findViewById(R.id.header_edit);
        mIBtnScreening.setVisibility(View.VISIBLE);
        mIBtnScreening.setImageResource(R.mipmap.filter_house_inspection);
        mLNoData = (LinearLayout) findViewById(R.id.ll_no_content);
        mLNoNet = (LinearLayout) findViewById(R.id.ll_no_net);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawable);
        mNav = (NavigationView) findViewById(R.id.navigationView);
        // The community list, its check mark and the "all" row live inside the NavigationView
        // header, so they are looked up on this view rather than on the activity.
        View nav = mNav.getHeaderView(0);
        mLvInspectHouseLists = (ListView) findViewById(R.id.lv_common_listview);
        mRefresh = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mLvScreeningConditions = (CustomerListView) nav.findViewById(R.id.header_layout_listview);
        mIv = (ImageView) nav.findViewById(R.id.iv_inspect_house_selected);
        mTv = (TextView) nav.findViewById(R.id.tv_all_community);
        mRl = (RelativeLayout) nav.findViewById(R.id.rl_all_community_info);
        // This flag, inherited from the base activity, gates only the first load. Later reloads
        // check isNetworkAvailable instead.
        if (iSInternetState) {
            // Runnables posted to this main-thread Handler run only after initView returns, even
            // with zero delay. By then initInspectHouseDatas and initScreeningConditionDatas below
            // have created both adapters, so the response Handlers can notify them.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The first load uses the inherited mTel, mToken and mSid. Later reloads use
                    // UserInformation and gsApplication.getLabel() instead.
                    mServices.getRecordByStaffId(mTel, mToken, mSid, mStatus, "", getOldDate(-10000), getOldDate(0), "", "12", HandlerInspectHouseList);
                }
            }, 0);
            // The community request is posted 200 ms after the list request, so the list request
            // is always sent first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mServices.getCommunityBySid(mTel, mToken, mPid, HandlerGetCommunityInfo);
                }
            }, 200);
        } else {
            // With no network the list area is hidden and the no-network panel is shown. No
            // request is made until a refresh or onRestart.
            mRefresh.setVisibility(View.GONE);
            mLNoNet.setVisibility(View.VISIBLE);
        }
        initInspectHouseDatas();
        initScreeningConditionDatas();
    }

    @Override
    public void initEvent() {
        // All clicks route to onClick below; the refresh layout reports to onRefresh and
        // onLoadMore.
        mRl.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mIbtnSearch.setOnClickListener(this);
        mIBtnScreening.setOnClickListener(this);
        mRefresh.setOnRefreshLoadMoreListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Three header buttons and the drawer's "all communities" row are handled here; any other
        // id falls through to the default case.
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit1:
                gotoActivity(HouseInspectionSearch.class.getName(), null);
                break;
            case R.id.header_edit:
                mDrawerLayout.openDrawer(GravityCompat.END);
                break;
            case R.id.rl_all_community_info:
                // Switches the filter back to all communities. The community rows are unselected
                // first, so only the header row shows as chosen.
                isAll = true;
                resetTextView();
                mIv.setVisibility(View.VISIBLE);
                mTv.setTextColor(getResources().getColor(R.color.green_2));
                mScreeningConditionAdapter.notifyDataSetChanged();
                mDrawerLayout.closeDrawers();
                // If the network is down, the drawer still closes and the selection still changes,
                // but the list keeps its old rows until a later reload.
                if (isNetworkAvailable(this)) {
                    String tel = UserInformation.getUserInfo().Tel;
                    String staffID = UserInformation.getUserInfo().Id;
                    mServices.getRecordByStaffId(tel, gsApplication.getLabel(), staffID, mStatus, "", getOldDate(-10000), getOldDate(0), "", "12", HandlerInspectHouseList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the user comes back from another screen, such as details or search, so the list
     * reflects any changes made there. It uses whichever filter is current.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        String tel = UserInformation.getUserInfo().Tel;
        String staffID = UserInformation.getUserInfo().Id;
        if (isNetworkAvailable(this)) {
            if (isAll) {
                mServices.getRecordByStaffId(tel, gsApplication.getLabel(), staffID, mStatus, "", getOldDate(-10000), getOldDate(0), "", "12", HandlerInspectHouseList);
            } else {
                mServices.getRecordByCommunityID(tel, gsApplication.getLabel(), mCurrentCommunityID, mStatus, "", getOldDate(-10000), getOldDate(0), "", "12", HandlerInspectHouseList);
            }
        }
    }

    /**
     * 待处理、处理中、已处理列表查询接口Handler
     */
    private Handler HandlerInspectHouseList = new Handler() {
        // Handles replies to first-page requests. On success with data it replaces the whole list,
        // so rows from earlier pages or another filter are dropped.
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mInspectHouseDatas.clear();
                        mInspectHouseDatas.addAll((List<InspectHouse>) msg.obj);
                        mLNoData.setVisibility(View.GONE);
                        mRefresh.setVisibility(View.VISIBLE);
                        mInspectHouseAdapter.notifyDataSetChanged();
                    } else {
                        mLNoData.setVisibility(View.VISIBLE);
                        mRefresh.setVisibility(View.GONE);
                    }
                    // mIsRefresh is inherited state. The refresh spinner is closed only when a
                    // pull-to-refresh started this load, not when initView, onRestart or a filter
                    // change did.
                    if (mIsRefresh) {
                        mRefresh.finishRefresh(true);
                    }
                    super.handleMessage(msg);
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    if (mIsRefresh) {
                        mRefresh.finishRefresh(false);
                    }
                    showTip("数据请求失败");
                    super.handleMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Handles replies to load-more requests by appending to the current rows. New rows are never
     * used to replace the list.
     */
    Handler HandlerInspectHouseListLoadMore = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRefresh.finishLoadMore(true);
                        mInspectHouseDatas.addAll((List<InspectHouse>) msg.obj);
                        mInspectHouseAdapter.notifyDataSetChanged();
                    } else {
                        // A null payload is taken as the end of the data, and the layout stops
                        // offering further loads.
                        mRefresh.setNoMoreData(true);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    mRefresh.finishLoadMore(false);
                    showTip("数据请求失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the reply to changeOrderStatus. On success it shows the returned text, then reloads
     * the first page by staff id, the same query used when isAll is true.
     */
    private Handler HandlerChangeStatus = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip(String.valueOf(msg.obj));
                    String tel = UserInformation.getUserInfo().Tel;
                    String staffID = UserInformation.getUserInfo().Id;
                    mServices.getRecordByStaffId(tel, gsApplication.getLabel(), staffID, mStatus, "", getOldDate(-10000), getOldDate(0), "", "12", HandlerInspectHouseList);
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("操作失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fills the drawer's community list. A null payload on success leaves the previous entries
     * untouched.
     */
    private Handler HandlerGetCommunityInfo = new Handler() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // The list is cleared before adding, so repeated loads never duplicate
                    // communities.
                    if (msg.obj != null) {
                        mScreeningConditionDatas.clear();
                        mScreeningConditionDatas.addAll((List<HouseInspectCommunity>) msg.obj);
                        mScreeningConditionAdapter.notifyDataSetChanged();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("小区数据获取失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the record adapter over mInspectHouseDatas. Each bound row also gets fresh listeners
     * that capture that row's record, so recycled views act on the item they currently show.
     */
    private void initInspectHouseDatas() {
        mInspectHouseAdapter = new BaseListViewAdapter<InspectHouse>(this, R.layout.list_item_house_inspection_status, mInspectHouseDatas) {
            @Override
            public void convert(BaseViewHolder holder, final InspectHouse in) {
                // These three backgrounds are fetched on every bind. Only statuses "0" and "1" use
                // them.
                @SuppressLint("UseCompatLoadingForDrawables") Drawable text = getResources().getDrawable(R.drawable.border7);
                @SuppressLint("UseCompatLoadingForDrawables") Drawable textByY = getResources().getDrawable(R.drawable.border10);
                @SuppressLint("UseCompatLoadingForDrawables") Drawable text1 = getResources().getDrawable(R.drawable.border5);
                final TextView tv1 = (TextView) holder.getView(R.id.tv_inspect_house_dial_tel);
                final TextView tv2 = (TextView) holder.getView(R.id.tv_inspect_house_change_status);
                holder.setText(R.id.tv_inspect_house_community_name, in.RoomAbb + " " + in.CommunityName);
                holder.setText(R.id.tv_inspect_house_owner_name_tel, in.ResidentName + " " + in.Tel);
                holder.setText(R.id.tv_inspect_house_commit_time, in.Created);
                holder.setText(R.id.tv_inspect_house_exception, "[ " + in.TypeName + " ][ " + in.Position + " ][ " + in.InspectionItem + " ]");
                holder.setText(R.id.tv_inspect_house_exception_description, in.Content);
                // Status codes map to labels and colours. "0" and "1" show the action bar with two
                // buttons, while "2" and "3" hide it and its divider. Other codes leave the row's
                // previous settings as they were.
                switch (in.Status) {
                    case "0":
                        // Status "0" offers contact-owner and move-to-"1"; status "1" offers
                        // move-to-"3" and move-to-"2".
                        holder.getView(R.id.rl).setVisibility(View.VISIBLE);
                        holder.getView(R.id.view).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_inspect_house_order_status, "待处理");
                        holder.setTextColor(R.id.tv_inspect_house_order_status, Color.parseColor("#FF4A90E2"));
                        holder.setBackgroundResouse(R.id.tv_inspect_house_dial_tel, text);
                        holder.setBackgroundResouse(R.id.tv_inspect_house_change_status, text1);
                        tv1.setText("联系业主");
                        tv2.setText("更改为处理中");
                        break;
                    case "1":
                        holder.getView(R.id.rl).setVisibility(View.VISIBLE);
                        holder.getView(R.id.view).setVisibility(View.VISIBLE);
                        holder.setBackgroundResouse(R.id.tv_inspect_house_dial_tel, textByY);
                        holder.setBackgroundResouse(R.id.tv_inspect_house_change_status, text1);
                        holder.setText(R.id.tv_inspect_house_order_status, "处理中");
                        holder.setTextColor(R.id.tv_inspect_house_order_status, Color.parseColor("#FFF5A623"));
                        tv1.setText("更改为无效异常");
                        tv2.setText("更改为已处理");
                        break;
                    // Final states get no buttons, so no further status change can start from this
                    // screen.
                    case "2":
                        holder.getView(R.id.rl).setVisibility(View.GONE);
                        holder.getView(R.id.view).setVisibility(View.GONE);
                        holder.setText(R.id.tv_inspect_house_order_status, "已处理");
                        holder.setTextColor(R.id.tv_inspect_house_order_status, Color.parseColor("#FF1FB79F"));
                        break;
                    case "3":
                        holder.getView(R.id.rl).setVisibility(View.GONE);
                        holder.getView(R.id.view).setVisibility(View.GONE);
                        holder.setText(R.id.tv_inspect_house_order_status, "无效异常");
                        holder.setTextColor(R.id.tv_inspect_house_order_status, Color.parseColor("#FFFF4D4D"));
                        break;
                    default:
                        break;
                }
                // tv1 acts on the text it shows, not on in.Status. The case strings below must
                // match the texts set in the switch above, or a tap does nothing.
                tv1.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void onClick(View v) {
                        switch (tv1.getText().toString()) {
                            case "联系业主":
                                // mOwnerTel is assigned right before doCall, so the dialer gets
                                // the number of the row whose button was tapped.
                                mOwnerTel = in.Tel;
                                doCall();
                                break;
                            case "更改为无效异常":
                                // Example: a row in status "1" shows "更改为无效异常" on tv1, so a tap
                                // opens the dialog to post status "3" for that row's Id.
                                showAlertDialog(in.Id, "3");
                                break;
                            default:
                                break;
                        }
                    }
                });
                tv2.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void onClick(View v) {
                        // tv2 uses the same text dispatch: "0" rows post "1" and "1" rows post
                        // "2". Rows in "2" or "3" have the bar hidden, so the button cannot be
                        // tapped.
                        switch (tv2.getText().toString()) {
                            case "更改为处理中":
                                showAlertDialog(in.Id, "1");
                                break;
                            case "更改为已处理":
                                showAlertDialog(in.Id, "2");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        };
        mLvInspectHouseLists.setAdapter(mInspectHouseAdapter);
        // Opens the detail screen with the record Id under the key "UUID" plus its community name.
        // The position indexes straight into mInspectHouseDatas, which backs the adapter.
        mLvInspectHouseLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> params = new HashMap<>();
                params.put("UUID", mInspectHouseDatas.get(position).Id);
                params.put("CommunityName", mInspectHouseDatas.get(position).CommunityName);
                gotoActivity(HouseInspectionDetails.class.getName(), params);
            }
        });
    }

    /**
     * Builds the drawer's community list. Selection is kept in each item's isSelect flag rather
     * than in the list view.
     */
    private void initScreeningConditionDatas() {
        mScreeningConditionAdapter = new BaseListViewAdapter<HouseInspectCommunity>(this, R.layout.list_item_house_inspection_screening_conditions, mScreeningConditionDatas) {
            @Override
            public void convert(BaseViewHolder holder, HouseInspectCommunity hic) {
                // This local name hides the field of the same name. Here it is the row's own check
                // mark, not the header's "all" mark.
                ImageView mIv = (ImageView) holder.getView(R.id.iv_inspect_house_selected);
                if (hic.isSelect) {
                    mIv.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_community_name, hic.Name);
                    holder.setTextColor(R.id.tv_community_name, getResources().getColor(R.color.green_2));
                } else {
                    mIv.setVisibility(View.INVISIBLE);
                    holder.setText(R.id.tv_community_name, hic.Name);
                    holder.setTextColor(R.id.tv_community_name, getResources().getColor(R.color.black_gray));
                }
            }
        };
        mLvScreeningConditions.setAdapter(mScreeningConditionAdapter);
        // Tapping a community makes it the only selection and turns off the "all" row. It then
        // reloads the first page for that community.
        mLvScreeningConditions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isAll = false;
                mIv.setVisibility(View.INVISIBLE);
                mTv.setTextColor(getResources().getColor(R.color.black_gray));
                resetTextView();
                // resetTextView has already cleared every flag, so exactly one community is marked
                // after this line.
                mScreeningConditionDatas.get(position).isSelect = true;
                mScreeningConditionAdapter.notifyDataSetChanged();
                if (isNetworkAvailable(HouseInspectionList.this)) {
                    // The id is stored only when a request is actually made. Offline, the row
                    // looks selected but mCurrentCommunityID keeps its previous value.
                    mCurrentCommunityID = mScreeningConditionDatas.get(position).Id;
                    String tel = UserInformation.getUserInfo().Tel;
                    mServices.getRecordByCommunityID(tel, gsApplication.getLabel(), mCurrentCommunityID, mStatus, "", getOldDate(-10000), getOldDate(0), "", "12", HandlerInspectHouseList);
                }
                mDrawerLayout.closeDrawers();
            }
        });
    }

    /**
     * Clears isSelect on every community so a new choice can be marked. An empty list is a no-op.
     */
    private void resetTextView() {
        for (HouseInspectCommunity hic : mScreeningConditionDatas
        ) {
            hic.isSelect = false;
        }
    }

    /**
     * Shows a modal dialog that collects a remark and posts the given status for the given record.
     * It cannot be dismissed by back or an outside touch, only by its two buttons.
     */
    private void showAlertDialog(final String orderid, final String status) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_inspection_house_change_status, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView addDesc = (TextView) view.findViewById(R.id.tv_add_desc);
        final EditText mEtDesc = (EditText) view.findViewById(R.id.et_desc);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        addDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each submission gets a new 32-character hex id, a random UUID with its four
                // dashes removed, which is sent along with the record's own Id.
                String uuid = String.valueOf(UUID.randomUUID()).replace("-", "");
                String tel = UserInformation.getUserInfo().Tel;
                String name = UserInformation.getUserInfo().Name;
                String staffId = UserInformation.getUserInfo().Id;
                String currentTime = mFormat.format(new Date());
                String remark = mEtDesc.getText().toString();
                // The user's phone is passed twice, once as the first argument and again after the
                // name. The result goes to HandlerChangeStatus, which reloads the list.
                mServices.changeOrderStatus(tel, gsApplication.getLabel(), uuid, orderid, currentTime, staffId, name, tel, remark, status, HandlerChangeStatus);
                // The dialog closes right after the request is sent. Success or failure is
                // reported later by HandlerChangeStatus as a tip.
                dialog.cancel();
            }
        });
    }

    /**
     * Pull-to-refresh reloads the first page with the current filter. The reply closes the spinner
     * via the mIsRefresh check in HandlerInspectHouseList.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        String tel = UserInformation.getUserInfo().Tel;
        String staffId = UserInformation.getUserInfo().Id;
        if (isAll) {
            mServices.getRecordByStaffId(tel, gsApplication.getLabel(), staffId, mStatus, "", getOldDate(-10000), getOldDate(0), "", "12", HandlerInspectHouseList);
        } else {
            mServices.getRecordByCommunityID(tel, gsApplication.getLabel(), mCurrentCommunityID, mStatus, "", getOldDate(-10000), getOldDate(0), "", "12", HandlerInspectHouseList);
        }
    }

    /**
     * Loads the next page after the last row shown, using the current filter and
     * HandlerInspectHouseListLoadMore.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // With no rows there is no last Id to page from, so the load is ended at once and reported
        // as successful.
        if (mInspectHouseDatas.isEmpty()) {
            mRefresh.finishLoadMore(true);
            return;
        }
        String tel = UserInformation.getUserInfo().Tel;
        String staffId = UserInformation.getUserInfo().Id;
        if (isAll) {
            // The Id of the last row is sent where the first page sends "".
            mServices.getRecordByStaffId(tel, gsApplication.getLabel(), staffId, mStatus, "", getOldDate(-10000), getOldDate(0), mInspectHouseDatas.get(mInspectHouseDatas.size() - 1).Id, "10", HandlerInspectHouseListLoadMore);
        } else {
            // Same paging request as above, scoped to the chosen community. It relies on
            // mCurrentCommunityID having been set when isAll turned false.
            mServices.getRecordByCommunityID(tel, gsApplication.getLabel(), mCurrentCommunityID, mStatus, "", getOldDate(-10000), getOldDate(0), mInspectHouseDatas.get(mInspectHouseDatas.size() - 1).Id, "10", HandlerInspectHouseListLoadMore);
        }
    }

    /**
     * 获取相对当前日期偏移若干天的日期
     *
     * @param distanceDate 相差几天
     */
    public static String getOldDate(int distanceDate) {
        // A new formatter is built on each call, since SimpleDateFormat is not thread-safe and
        // this method is static.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar is lenient by default, so an out-of-range day rolls into earlier or later
        // months and years. For example, day 5 plus -10 becomes the 26th of the prior month in a
        // 31-day month, and -10000 reaches back about 27 years.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + distanceDate);
        Date beginDate = null;
        try {
            // Formatting and then parsing the same pattern returns the same instant at second
            // precision, so the result equals formatting the adjusted time directly. getOldDate(0)
            // is simply the current moment.
            beginDate = format.parse(format.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format.format(beginDate);
    }

    private void doCall() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no CALL_PHONE permission is needed. mOwnerTel must be set before this runs.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mOwnerTel));
        startActivity(intent);
    }
}
