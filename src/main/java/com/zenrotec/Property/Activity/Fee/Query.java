/*
 * Lets the user narrow a fee lookup from community to building, unit and house, then opens FeeMain
 * for the chosen house. The community list comes from cached data when the screen is built, and
 * its first entry is preselected. Each lower level is fetched through Fee_Services only when its
 * field is tapped, and the reply arrives on a Handler that fills that level's list and opens the
 * shared bottom popup. The selected ids and names live in fields, and picking at one level clears
 * every level below it, so the query button works only after all four ids are set.
 */
package com.zenrotec.Property.Activity.Fee;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.Communitys;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Description：查询
 */
public class Query extends DefaultBaseActivity {
    /**
     * The view ids double as case labels in onClick, so each tapped field is matched by its own
     * id.
     */
    private final static int BACK = R.id.header_back;
    private final static int SELECT_COMMUNITY = R.id.tv_community_name;
    private final static int SELECT_BUILDING = R.id.tv_building_name;
    private final static int SELECT_UNIT = R.id.tv_unit_name;
    private final static int SELECT_HOUSE = R.id.tv_house_name;
    private final static int QUERY_FEE = R.id.tv_query_fee;

    private TextView mTvCommunityName;
    private TextView mTvBuildingName;
    private TextView mTvUnitName;
    private TextView mTvHouseName;
    private TextView mTvQueryFee;
    /**
     * Created in initView; its three lookups answer asynchronously through the Handler passed in,
     * not by a return value.
     */
    private Fee_Services mServices;
    private ImageButton mIBtnBack;

    @Override
    public void initView() {
        // The lists are created before obtainPermissionCommunity runs below, which fills
        // mCommunityDatas and writes into mTvCommunityName, so both the lists and the view lookups
        // must come first.
        setContentView(R.layout.module_activity_fee_query_main3);
        mDatas = new ArrayList<>();
        mUnitDatas = new ArrayList<>();
        mHouseDatas = new ArrayList<>();
        mBuildingDatas = new ArrayList<>();
        mCommunityDatas = new ArrayList<>();
        mServices = new Fee_Services(this);
        ((TextView) findViewById(R.id.header_text)).setText("费用查询");
        mIBtnBack = (ImageButton) findViewById(BACK);
        mTvCommunityName = (TextView) findViewById(SELECT_COMMUNITY);
        mTvBuildingName = (TextView) findViewById(SELECT_BUILDING);
        mTvUnitName = (TextView) findViewById(SELECT_UNIT);
        mTvHouseName = (TextView) findViewById(SELECT_HOUSE);
        mTvQueryFee = (TextView) findViewById(QUERY_FEE);
        obtainPermissionCommunity();

    }

    /**
     * An empty string means not chosen; a pick at a higher level resets the lower ids to "", so
     * the isEmpty checks in the fetch methods and in QUERY_FEE reject them.
     */
    private String mCid;//小区id
    private String mBid;//楼栋id
    private String mUid;//单元id
    private String mHouseId;//房屋id

    private String mCname;//小区名称
    private String mBname;//楼栋名称
    private String mUname;//单元名称
    private String mHouseName;//房屋名称

    //小区列表
    private List<FeeQuery> mCommunityDatas;
    /**
     * Rebuilds the community choices from the inherited obtainCommunitysForChild cache as FeeQuery
     * id/name pairs, with no network request, and selects the first one so the building lookup has
     * a community id from the start. A null cache only shows a tip and leaves mCid unset.
     */
    private void obtainPermissionCommunity() {
        mCommunityDatas.clear();
        List<Communitys> listCommunitys = obtainCommunitysForChild();
        if (listCommunitys == null) {
            showTip("小区数据缓存有误，请重新登录");
            return;
        }
        for (Communitys communitys : listCommunitys) {
            mCommunityDatas.add(new FeeQuery(communitys.CId, communitys.CName));
        }
        //默认选择第一个小区
        mCid = mCommunityDatas.get(0).Id;
        mCname = mCommunityDatas.get(0).Name;
        mTvCommunityName.setText(mCommunityDatas.get(0).Name);
    }

    /**
     * mLv is looked up from the popup content each time it opens; mDatas points at whichever of
     * the four level lists the popup is showing, and the item listener reads it by position.
     */
    private ListView mLv;
    private List<FeeQuery> mDatas;

    //获取楼栋信息
    private List<FeeQuery> mBuildingDatas;
    /**
     * Runs on a building-field tap, and the list is emptied before the request so it holds only
     * the reply for the current community. Nothing is sent without a community id or when the
     * inherited iSInternetState flag is false, and HandlerGetBuilding closes the loading view.
     */
    private void obtainBuildingDataByCid() {
        mBuildingDatas.clear();
        if (TextUtils.isEmpty(mCid)) {
            showTip("请选择小区");
            return;
        }
        if (iSInternetState) {
            showLoading();
            mServices.getBuildByCID(mTel, mToken, mCid, HandlerGetBuilding);
        } else
            showTip("当前网络不佳，请切换网络");
    }

    //获取单元信息
    private List<FeeQuery> mUnitDatas;
    /**
     * Same pattern as the building lookup, one level down: it requires a building id, and
     * HandlerGetUnit replaces mUnitDatas and opens the popup.
     */
    private void obtainUnitDataByBid() {
        if (TextUtils.isEmpty(mBid)) {
            showTip("请选择楼栋");
            return;
        }
        if (iSInternetState) {
            showLoading();
            mServices.getUnitByBuildId(mTel, mToken, mBid, HandlerGetUnit);
        } else
            showTip("当前网络不佳，请切换网络");
    }

    //获取房屋信息
    private List<FeeQuery> mHouseDatas;
    /**
     * Requires a unit id; HandlerGetHouse replaces mHouseDatas with the rooms of that unit and
     * opens the popup.
     */
    private void obtainHouseDataByUid() {
        if (TextUtils.isEmpty(mUid)) {
            showTip("请选择单元");
            return;
        }
        if (iSInternetState) {
            showLoading();
            mServices.getRoomByUnitId(mTel, mToken, mUid, HandlerGetHouse);
        } else
            showTip("当前网络不佳，请切换网络");
    }

    // 2000 成功，1001 / 2001 失败
    Handler HandlerGetBuilding = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the loading view first, so it is dismissed for every result code. On success
            // the reply replaces the building list and the popup opens at index 1, anchored to the
            // building field that onClick saved in mParent. Any code not listed only closes the
            // loading view.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mBuildingDatas.clear();
                        mBuildingDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        selectInfo(1, "请选择楼栋");
                    } else {
                        showTip("没有楼栋信息");
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取楼栋信息失败");
                    break;
            }
        }
    };


    /**
     * Unit reply handler; mirrors HandlerGetBuilding but fills mUnitDatas and opens the popup at
     * index 2.
     */
    Handler HandlerGetUnit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mUnitDatas.clear();
                        mUnitDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        selectInfo(2, "请选择单元");
                    } else {
                        showTip("没有单元信息");
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取单元信息失败");
                    break;
            }
        }
    };


    /**
     * House reply handler; fills mHouseDatas and opens the popup at index 3, the level whose pick
     * enables the query.
     */
    Handler HandlerGetHouse = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mHouseDatas.clear();
                        mHouseDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        selectInfo(3, "请选择房屋");
                    } else {
                        showTip("没有房屋信息");
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取房屋信息失败");
                    break;
            }
        }
    };


    /**
     * Builds a fresh adapter over the list mDatas currently refers to, with each row showing only
     * the entry's name, and attaches it to mLv; selectInfo must set mDatas before calling this.
     */
    private void initAdapter() {
        BaseListViewAdapter adapter = new BaseListViewAdapter<FeeQuery>(this, R.layout.list_item_searchroom, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, FeeQuery feeQuery) {
                holder.setText(R.id.tv_name, feeQuery.Name);
            }
        };
        mLv.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        // Every tappable view reports to this activity's onClick, which tells them apart by id.
        mIBtnBack.setOnClickListener(this);
        mTvCommunityName.setOnClickListener(this);
        mTvBuildingName.setOnClickListener(this);
        mTvUnitName.setOnClickListener(this);
        mTvHouseName.setOnClickListener(this);
        mTvQueryFee.setOnClickListener(this);
    }

    /**
     * Set in onClick before any lookup starts, so when a Handler later opens the popup it still
     * anchors to the field that was tapped.
     */
    private View mParent;//弹窗显示时的锚点视图

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  BACK:
                finish();
                break;
            // The community choices are already in memory, so the popup opens directly instead of
            // waiting on a request.
            case  SELECT_COMMUNITY:
                mParent = v;
                selectInfo(0, "请选择小区");

                break;
            case SELECT_BUILDING:
                mParent = v;
                obtainBuildingDataByCid();
                break;
            case SELECT_UNIT:
                mParent = v;
                obtainUnitDataByBid();
                break;
            case SELECT_HOUSE:
                mParent = v;
                obtainHouseDataByUid();
                break;
            case QUERY_FEE:
                // Every level must be chosen. Because choosing a higher level blanks the lower
                // ids, a user who changes the building after picking a house must pick the unit
                // and house again before this passes.
                if(TextUtils.isEmpty(mCid)  || TextUtils.isEmpty(mBid)  || TextUtils.isEmpty(mUid)  || TextUtils.isEmpty(mHouseId)){
                    showTip("请完善以上所有信息");
                    return;
                }
                // Only the community id, house id and house name go to FeeMain; the building and
                // unit ids serve only to narrow the lists.
                Intent intend = new Intent(this, FeeMain.class);
                intend.putExtra("CID",mCid);
                intend.putExtra("HouseID",mHouseId);
                intend.putExtra("HouseName",mHouseName);
                startActivity(intend);
                break;
        }
    }

    private PopupWindow mPopup;
    private View mContentView;

    /**
     * 展示选择弹窗
     *
     * @param index 标识选项
     */
    private void selectInfo(final int index, String title) {
        // The popup layout is inflated once and reused; the title, list source and item listener
        // are rewritten on every call, so one popup serves all four levels.
        if (mContentView == null)
            mContentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_houseinfo, null);
        TextView tvTitle = (TextView) mContentView.findViewById(R.id.tv_title);
        mLv = (ListView) mContentView.findViewById(R.id.lv_listview);
        tvTitle.setText(title);
        //设置标记
        switch (index) {
            // Index 0 to 3 maps to community, building, unit and house, and the same index later
            // picks the branch in initListener.
            case 0:
                mDatas = mCommunityDatas;
                break;
            case 1:
                mDatas = mBuildingDatas;
                break;
            case 2:
                mDatas = mUnitDatas;
                break;
            case 3:
                mDatas = mHouseDatas;
                break;
        }
        //填充数据初始化监听
        initAdapter();
        if (mPopup == null)
            mPopup = new PopupWindow();
        // Acts as a toggle: if the popup is already up, this call only closes it and does not show
        // the new list, although the adapter above has already been swapped.
        if (mPopup.isShowing()) {
            mPopup.dismiss();
            return;
        } else {
            mPopup.setContentView(mContentView);
            //设置宽度,全屏弹出
            mPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置高度
            mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置动画
            mPopup.setAnimationStyle(R.style.PopupWindow1);
            // 设置可获取焦点
            mPopup.setFocusable(true);
            mPopup.setTouchable(true);//是否真的可以点击
            //重置背景
            mPopup.setBackgroundDrawable(new ColorDrawable());
            // 点击外部关闭。该属性需要设置背景才管用
            mPopup.setOutsideTouchable(true);
            //设置回调,恢复背景色
            mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    resetBackground(1.0f);
                }
            });
            //初始化监听器
            initListener(index);
            // 设置好参数之后再显示
            resetBackground(0.5f);
            // Dims the activity window to half opacity just before showing, and the dismiss
            // listener restores full opacity however the popup closes. The popup sits at the
            // bottom of the window, and mParent only supplies the window token.
            mPopup.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 初始化事件
     *
     * @param index 标识选项
     */
    private void initListener(final int index) {
        // The listener captures index, so a tap is applied to the level this popup was opened for.
        // Re-tapping the current choice returns early without calling dismiss, which leaves the
        // popup open and the selection unchanged.
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pickId;
                String pickName;
                switch (index) {
                    // Changing the community clears the building, unit and house ids, names and
                    // labels. For example, with building B1, unit U1 and house H1 chosen, picking
                    // a different community leaves only mCid set, so QUERY_FEE shows its tip until
                    // the other three are chosen again.
                    case 0:
                        pickId = mDatas.get(position).Id;
                        pickName = mDatas.get(position).Name;
                        Log.e("iopiop", "mCid==" + mCid);
                        Log.e("iopiop", "pickName0==" + pickName);
                        Log.e("iopiop", "pickName0==" + pickName);
                        if (pickId.equals(mCid)) {
                            return;
                        }
                        mCid = pickId;
                        mCname = pickName;
                        mTvCommunityName.setText(mCname);
                        mTvBuildingName.setText("");
                        mTvUnitName.setText("");
                        mTvHouseName.setText("");
                        mBid = "";
                        mBname = "";
                        mUid = "";
                        mUname = "";
                        mHouseId = "";
                        mHouseName = "";
                        break;
                    // A new building keeps the community but clears the unit and house.
                    case 1:
                        pickId = mDatas.get(position).Id;
                        pickName = mDatas.get(position).Name;
                        Log.e("iopiop", "mBid==" + mBid);
                        Log.e("iopiop", "pickName0==" + pickId);
                        Log.e("iopiop", "pickName0==" + pickName);
                        if (pickId.equals(mBid)) {
                            return;
                        }

                        mBid = pickId;
                        mBname = pickName;
                        mTvBuildingName.setText(mBname);

                        mTvUnitName.setText("");
                        mTvHouseName.setText("");
                        mUid = "";
                        mUname = "";
                        mHouseId = "";
                        mHouseName = "";
                        break;
                    // A new unit clears only the house.
                    case 2:
                        pickId = mDatas.get(position).Id;
                        pickName = mDatas.get(position).Name;
                        Log.e("iopiop", "mUid==" + mUid);
                        Log.e("iopiop", "pickId2==" + pickId);
                        Log.e("iopiop", "pickName2==" + pickName);
                        if (pickId.equals(mUid)) {
                            return;
                        }

                        mUid = pickId;
                        mUname = pickName;
                        mTvUnitName.setText(mUname);

                        mTvHouseName.setText("");
                        mHouseId = "";
                        mHouseName = "";
                        break;
                    // The house is the lowest level, so nothing below it needs resetting.
                    case 3:
                        pickId = mDatas.get(position).Id;
                        pickName = mDatas.get(position).Name;

                        Log.e("iopiop", "mHouseId==" + mHouseId);
                        Log.e("iopiop", "pickId3==" + pickId);
                        Log.e("iopiop", "pickName3==" + pickName);

                        if (pickId.equals(mHouseId)) {
                            return;
                        }
                        mHouseId = pickId;
                        mHouseName = pickName;
                        mTvHouseName.setText(mHouseName);
                        break;
                }
                Log.e("iopiop", "-------------------------");
                // Dismissing triggers the OnDismissListener, which brings the background back to
                // full opacity.
                mPopup.dismiss();
            }
        });
    }

    //背景 颜色设置
    private void resetBackground(float alpha) {
        //设置背景不透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Applies the given alpha to the activity window's attributes along with FLAG_DIM_BEHIND;
        // 0.5 dims the window while the popup shows and 1.0 restores it.
        params.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

}
