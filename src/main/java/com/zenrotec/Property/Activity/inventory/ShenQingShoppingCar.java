/*
 * Lets a user pick warehouse assets into a request cart. It loads goods grouped by warehouse from
 * InventoryServices, shows them in a list whose groups stay open, and tracks the chosen quantity
 * of each item under the key WareHouseID + ID. Items flagged IsDec use decimal quantities stepped
 * by 0.1 and kept in mHashMapDouble; the rest use whole numbers in mHashMap, and both maps feed
 * the total shown at the bottom. Changes made from a list row, the edit dialog or the cart popup
 * update the quantity map and the matching mSpCar entry, and add or remove the mSelectedDatas item
 * as an asset enters or leaves the cart. Cart state can arrive as a sticky ShenQingSelectGood
 * event, goes back out as a sticky ShenQingGZ on back, and is posted as SelectMenSQ before
 * ShenQingAdd opens.
 */
package com.zenrotec.Property.Activity.inventory;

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
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.Activity.eventbus.SelectMenSQ;
import com.zenrotec.Property.Activity.eventbus.ShenQingGZ;
import com.zenrotec.Property.Activity.eventbus.ShenQingSelectGood;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.Inventory_Asset_List;
import com.zenrotec.business.Entities.ShenQingCKGoods;
import com.zenrotec.business.Entities.ShenQingSpCar2;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我申请的 购物车
 */
public class ShenQingShoppingCar extends DefaultBaseActivity implements PopupWindow.OnDismissListener {
    /**
     * Category id, title and asset-type id come from the launching Intent. mCid and mAtid go into
     * the asset query, and mCid is also sent back in ShenQingGZ.
     */
    private String mCid, mName, mAtid;
    /**
     * Asset rows currently in the cart. An entry is added on the first add click for a key and
     * removed when that key's quantity reaches zero or the cart is cleared.
     */
    private List<Inventory_Asset_List> mSelectedDatas;
    /**
     * The popup that is currently open. dropDownMenu, dropDownMenu2 and dropUpMenu each replace it
     * with a new window, and the dialog listeners dismiss whichever one this field holds.
     */
    private PopupWindow mPopupWindow;
    private ImageButton mIBtnBack;
    private ExpandableListView mELv;
    private TextView mTvTitle, mTvConfirm;
    private ImageView mIvCar;
    private RelativeLayout mRe;
    /**
     * Whole-number quantities keyed by WareHouseID + ID. For example, warehouse id "W1" and asset
     * id "7" give the key "W17".
     */
    private HashMap<String, Integer> mHashMap;
    /**
     * Delete button of the list row last bound for each key. The cart popup and delete-all use it
     * to hide that row's controls without rebinding the list. Keys are added to and removed from
     * this map and mHashMap3 together.
     */
    private HashMap<String, ImageView> mHashMap2;
    /**
     * Quantity TextView of the list row last bound for each key. The cart popup updates or hides
     * it so the list matches the cart.
     */
    private HashMap<String, TextView> mHashMap3;
    /**
     * Decimal quantities for IsDec items, using the same keys as mHashMap. Which map a key goes
     * into is chosen by the item's IsDec flag.
     */
    private HashMap<String, Double> mHashMapDouble;
    /**
     * Warehouse groups from the last successful load. Each group's Inventory_Asset_List supplies
     * the child rows.
     */
    private List<ShenQingCKGoods> mDatas;
    private InventoryServices mServices;
    /**
     * Cart entries listed in the cart popup. Each entry's ID is the same WareHouseID + ID key, and
     * its count is kept equal to the value in the quantity maps.
     */
    private List<ShenQingSpCar2> mSpCar;
    /**
     * The popup content views are inflated once and reused, so each time a popup opens its texts
     * and listeners are bound again.
     */
    View mEditPopupView;
    View mEditPopupView2;
    View mMenuPopupView;
    private ExpandAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private TextView mTvNoData, mTvTotalCount;
    /**
     * Two-decimal formatter with US symbols, so the formatted text uses a dot that
     * Double.parseDouble accepts whatever the device locale is.
     */
    private DecimalFormat mDecimalFormat;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenqing_shopping_car);
        mCid = getIntent().getStringExtra("CID");
        mName = getIntent().getStringExtra("Name");
        mAtid = getIntent().getStringExtra("ATID");

        mHashMap = new HashMap<>();
        mHashMap2 = new HashMap<>();
        mHashMap3 = new HashMap<>();
        mHashMapDouble = new HashMap<>();

        mDatas = new ArrayList<>();
        mSpCar = new ArrayList<>();
        // Keeps a list that was already set and otherwise starts with an empty one.
        if (mSelectedDatas == null) {
            mSelectedDatas = new ArrayList<>();
        }


        mServices = new InventoryServices(this);


        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(mName);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mELv = (ExpandableListView) findViewById(R.id.elv_listview);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mTvTotalCount = (TextView) findViewById(R.id.tv_total_count);
        mIvCar = (ImageView) findViewById(R.id.iv_shopping_car);
        // Moves the cart icon above its siblings in drawing order so the list does not cover it.
        mIvCar.bringToFront();

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        mRe = (RelativeLayout) findViewById(R.id.rl);
        mDecimalFormat=new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));


        // Registration comes after the views are found because a pending sticky ShenQingSelectGood
        // is delivered while registering on the main thread, and onEvent writes mTvTotalCount. The
        // guard avoids a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        //初始化数据适配器
        initAdapter();
//  绑定数据
        obtainData();


    }

    /**
     * 绑定数据
     */
    private void obtainData() {
        // When mIsRefresh is set, the refresh layout's own indicator is used instead of the
        // loading dialog, and the handler finishes the refresh instead of closing the dialog.
        if (!mIsRefresh) {
            showLoading();
        }
        // The reply arrives later on HandlerGetGoods. mTel and mToken come from the base activity.
        mServices.obtainZiChanByType(mTel, mToken, mCid, mAtid, HandlerGetGoods);
    }


    /**
     * 返回数据
     */
    Handler HandlerGetGoods = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Mirrors obtainData: the loading dialog is closed only on the path that showed it.
            if (!mIsRefresh) {
                closeLoading();
            }
            // DATA_SUCCESS with a list replaces mDatas and shows it, while DATA_SUCCESS with a
            // null object shows the no-data text. REQUEST_FAILURE falls through to DATA_FAILURE,
            // so both show a tip and hide the list without showing the no-data text.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        // The cart maps are not touched here, so rows that are already chosen show
                        // their quantities again when they are rebound.
                        mDatas.addAll((Collection<? extends ShenQingCKGoods>) msg.obj);
                        mTvNoData.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                    // finishRefresh is called only on the refresh path, matching the guard in
                    // obtainData.
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(true);
                    }
                    break;

                case AsyncHttpClient.REQUEST_FAILURE:

                case BaseServices.DATA_FAILURE:
                    showTip("请求数据失败");
                    mRefreshLayout.setVisibility(View.GONE);
                    if (mIsRefresh) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    break;
            }
        }
    };


    /**
     * Last whole-number quantity computed by a row's add or delete click. It is set and read
     * within the same click handler.
     */
    private int mInitIndex = 0;
    /**
     * Decimal counterpart of mInitIndex, used by the IsDec branches of the row click handlers.
     */
    private double mInitIndex2 = 0;


    /**
     * 接收已选物品
     *
     * @param good
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShenQingSelectGood good) {
        EventBus.getDefault().removeStickyEvent(good); // one cart's goods, not the next one's
        //1.整数数量的资产
        mHashMap = good.getHashMap();
//        2.小数数量的资产
        mHashMapDouble = good.getHashMap2();
//      购物车内的物品
        mSpCar = good.getSpDatas();
        // The incoming collections replace the activity's own by reference rather than by copy, so
        // later edits here also change the event's maps and lists.
        mSelectedDatas = good.getSelectedDatas();
        // Both quantity maps have just been replaced, so the bottom total is recomputed from them.
        double sum = obtainTotalCount();
        mTvTotalCount.setText(String.valueOf(sum));
    }

    private void initAdapter() {
        mAdapter = new ExpandAdapter();
        mELv.setAdapter(mAdapter);
        // Consuming every group click stops groups from collapsing, and getGroupView also expands
        // each group as it is drawn.
        mELv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

    }

    /**
     * Adds the integer quantities, sums the decimal ones through plus so each step is rounded to
     * two decimals, then adds the two results. For example, mHashMap {A:2, B:3} and mHashMapDouble
     * {C:0.3, D:1.25} give 5 and 1.55, so 6.55 is returned. Empty maps give 0.0.
     */
    private double obtainTotalCount() {
        int sum = 0;
        double sum2 = 0;
        // 整数数量的 资产
        for (String key : mHashMap.keySet()) {
            sum = sum + mHashMap.get(key);
        }
        // 小数数量的 资产
        for (String key : mHashMapDouble.keySet()) {
            sum2 = plus(mHashMapDouble.get(key), sum2);
        }
        sum2 = sum + sum2;
        return sum2;
    }


    @Override
    public void initEvent() {
        // The activity handles these clicks in onClick and the pull-to-refresh in onRefresh.
        mIvCar.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back hands the cart state on as a sticky ShenQingGZ, so a subscriber that registers
            // later still receives it. An empty selection posts nothing.
            case R.id.header_back:
                if (mSelectedDatas.size() > 0) {
                    EventBus.getDefault().postSticky(new ShenQingGZ(mCid, mHashMap, mHashMapDouble, mSpCar, mSelectedDatas));
                }
                finish();
                break;
            case R.id.iv_shopping_car:
                // The cart popup needs at least one mSpCar entry to list.
                if (mSpCar.size() == 0) {
                    showTip("尚未选择物品");
                    return;
                }
                dropUpMenu();
                break;
            case R.id.tv_confirm:
                // Confirm needs at least one selected asset. The state goes out as a non-sticky
                // SelectMenSQ tagged 2 before ShenQingAdd starts, so only subscribers registered
                // at that moment receive it.
                if (mSelectedDatas.size() == 0) {
                    showTip("尚未选择物品");
                    return;
                }
                EventBus.getDefault().post(new SelectMenSQ<>(2, mHashMap, mHashMapDouble, (List) mSpCar, mSelectedDatas));
                startActivity(new Intent(this, ShenQingAdd.class));
                break;
        }
    }


    /**
     * 点击 数量 弹出popupWindow
     *
     * @param v1
     * @param ivDelete
     * @param count    可用库存
     * @param i
     */
    private void dropDownMenu(final TextView v1, final ImageView ivDelete, int count, int i, final Inventory_Asset_List ck) {
        // Opens the whole-number edit dialog centered over mRe for one row. v1 and ivDelete are
        // that row's count text and delete button, count is the available stock, and i is the
        // current quantity.
        mPopupWindow = new PopupWindow();
        if (mEditPopupView == null) {
            // The content view is inflated only on the first open; later opens put the same view
            // into a new window.
            mEditPopupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_gouwuche_edit, null);
        }
        // The dialog is the screen width less 80 pixels wide.
        mPopupWindow.setWidth(Utility.getScreenWidthforPX(this) - 80);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(mEditPopupView);
        mPopupWindow.setTouchable(true);
        // A background drawable together with outside touch lets a tap outside dismiss the window,
        // which then runs onDismiss to undo the dimming.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(this);
        // Dims the activity to half alpha while the dialog is shown.
        resetBackground(0.5f);
        initPopupView(mEditPopupView, v1, ivDelete, count, i, ck);
        mPopupWindow.showAtLocation(mRe, Gravity.CENTER, 0, 0);
    }


    /**
     * Same steps as dropDownMenu, but for IsDec rows: it uses the decimal layout and takes the
     * stock and current quantity as doubles.
     */
    private void dropDownMenu2(final TextView v1, final ImageView ivDelete, double count, double i, final Inventory_Asset_List ck) {
        mPopupWindow = new PopupWindow();
        if (mEditPopupView2 == null) {
            mEditPopupView2 = LayoutInflater.from(this).inflate(R.layout.popupwindow_gouwuche_edit2, null);
        }
        mPopupWindow.setWidth(Utility.getScreenWidthforPX(this) - 80);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(mEditPopupView2);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(this);
        resetBackground(0.5f);
        initPopupView2(mEditPopupView2, v1, ivDelete, count, i, ck);
        mPopupWindow.showAtLocation(mRe, Gravity.CENTER, 0, 0);
    }

    /**
     * Binds the whole-number dialog for one row. Confirm with empty input just closes it. A value
     * above count shows a tip and clears the field but keeps the dialog open. Zero removes the
     * item everywhere, and any other value becomes the new quantity.
     */
    private void initPopupView(View popupView, final TextView v1, final ImageView ivDelete, final int count, final int i, final Inventory_Asset_List ck) {
        final EditText et = (EditText) popupView.findViewById(R.id.et_input_count);
        TextView tv = (TextView) popupView.findViewById(R.id.tv_select_count);
        TextView tv2 = (TextView) popupView.findViewById(R.id.tv_select_totalCount);
        TextView tv3 = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView tv4 = (TextView) popupView.findViewById(R.id.tv_confirm);

        // Texts and listeners are set again on every open because the content view is shared by
        // all rows.
        tv.setText("当前已选择：" + i);
        tv2.setText("库存总量：" + count);

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputCount = et.getText().toString().trim();
                if ("".equals(inputCount)) {
                    showTip("请输入申请数量");
                    mPopupWindow.dismiss();
                    return;
                }

                int num = Integer.parseInt(inputCount);
                if (num > count) {
                    showTip("库存不足");
                    et.setText("");
                    return;
                }
                // Zero removes the key from the quantity, delete-button and count-view maps, drops
                // the matching selected asset and cart entry, and hides the row's controls.
                if (num == 0) {
                    mHashMap.remove(ck.WareHouseID + ck.ID);
                    mHashMap2.remove(ck.WareHouseID + ck.ID);
                    mHashMap3.remove(ck.WareHouseID + ck.ID);
                    for (Inventory_Asset_List bean : mSelectedDatas) {
                        if ((bean.WareHouseID + bean.ID).equals(ck.WareHouseID + ck.ID)) {
                            mSelectedDatas.remove(bean);
                            break;
                        }
                    }
                    ivDelete.setVisibility(View.GONE);
                    v1.setVisibility(View.GONE);
                    // Mode 3 finds the mSpCar entry by key alone; the other fields of the bean
                    // built here are not used for the removal.
                    caculateShoppingCarGoodsCount(3, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, "0", ck.AllLastCnt));

                    double sum = obtainTotalCount();
                    mTvTotalCount.setText(String.valueOf(sum));
                    et.setText("");
                    mPopupWindow.dismiss();
                    return;
                }
                // Mode 2 copies only the new count into the existing cart entry.
                mHashMap.put(ck.WareHouseID + ck.ID, num);
                caculateShoppingCarGoodsCount(2, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, String.valueOf(num), ck.AllLastCnt));
                // The row text is set only when the value changed, but the total is refreshed
                // either way.
                if (num != i) {
                    v1.setText(inputCount);
                }
                double sum = obtainTotalCount();
                mTvTotalCount.setText(String.valueOf(sum));
                // The field is cleared so the shared view opens empty next time.
                et.setText("");
                mPopupWindow.dismiss();
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the input without touching the cart.
                et.setText("");
                mPopupWindow.dismiss();
            }
        });
    }


    /**
     * Decimal version of initPopupView. Input is parsed as a double and written to mHashMapDouble,
     * with the same empty, over-stock and zero branches. A typed value such as 0.25 is kept as
     * typed rather than stepped by 0.1.
     */
    private void initPopupView2(View popupView, final TextView v1, final ImageView ivDelete, final double count, final double i, final Inventory_Asset_List ck) {
        final EditText et = (EditText) popupView.findViewById(R.id.et_input_count);
        TextView tv = (TextView) popupView.findViewById(R.id.tv_select_count);
        TextView tv2 = (TextView) popupView.findViewById(R.id.tv_select_totalCount);
        TextView tv3 = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView tv4 = (TextView) popupView.findViewById(R.id.tv_confirm);

        tv.setText("当前已选择：" + i);
        tv2.setText("库存总量：" + count);

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputCount = et.getText().toString().trim();
                if ("".equals(inputCount)) {
                    showTip("请输入申请数量");
                    mPopupWindow.dismiss();
                    return;
                }

                double num = Double.parseDouble(inputCount);
                if (num > count) {
                    showTip("库存不足");
                    et.setText("");
                    return;
                }
                if (num == 0) {
                    mHashMapDouble.remove(ck.WareHouseID + ck.ID);
                    mHashMap2.remove(ck.WareHouseID + ck.ID);
                    mHashMap3.remove(ck.WareHouseID + ck.ID);
                    for (Inventory_Asset_List bean : mSelectedDatas) {
                        if ((bean.WareHouseID + bean.ID).equals(ck.WareHouseID + ck.ID)) {
                            mSelectedDatas.remove(bean);
                            break;
                        }
                    }
                    ivDelete.setVisibility(View.GONE);
                    v1.setVisibility(View.GONE);
                    caculateShoppingCarGoodsCount(3, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, "0", ck.AllLastCnt));

                    double sum = obtainTotalCount();
                    mTvTotalCount.setText(String.valueOf(sum));
                    et.setText("");
                    mPopupWindow.dismiss();
                    return;
                }
                mHashMapDouble.put(ck.WareHouseID + ck.ID, num);
                caculateShoppingCarGoodsCount(2, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, String.valueOf(num), ck.AllLastCnt));
                if (num != i) {
                    v1.setText(inputCount);
                }
                double sum = obtainTotalCount();
                mTvTotalCount.setText(String.valueOf(sum));
                et.setText("");
                mPopupWindow.dismiss();
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText("");
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 点击右下角 购物车 弹出popupWindow
     */
    private void dropUpMenu() {
        // Opens the cart list as a full-width popup at the bottom of mRe, using animation style
        // PopupWindow4 and the same dimming as the row dialogs.
        mPopupWindow = new PopupWindow();
        if (mMenuPopupView == null) {
            mMenuPopupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_gouwuche, null);
        }
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(mMenuPopupView);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setAnimationStyle(R.style.PopupWindow4);

        resetBackground(0.5f);
        initMenu(mMenuPopupView);
        // The y offset passed here is mRe's current height.
        mPopupWindow.showAtLocation(mRe, Gravity.BOTTOM, 0, mRe.getHeight());
    }

    /**
     * A fresh SimAdapter is set on each open. It reads mSpCar directly, so edits made inside the
     * popup show after notifyDataSetChanged.
     */
    private void initMenu(View mMenuPopupView) {
        TextView tvDeleteAll = (TextView) mMenuPopupView.findViewById(R.id.tv_delete_all);
        ListView lv = (ListView) mMenuPopupView.findViewById(R.id.lv_listview);
        lv.setAdapter(new SimAdapter());

        tvDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows recorded in mHashMap2 and mHashMap3 are hidden before the maps are cleared.
                // This relies on every key being present in both maps, since they are filled
                // together.
                for (String key : mHashMap2.keySet()) {
                    mHashMap2.get(key).setVisibility(View.GONE);
                    mHashMap3.get(key).setVisibility(View.GONE);
                }
                mHashMap.clear();
                mHashMap2.clear();
                mHashMap3.clear();
                mHashMapDouble.clear();
                mSpCar.clear();
                mSelectedDatas.clear();
                mTvTotalCount.setText(String.valueOf(0));
                // Rebinds the main list so its rows reflect the emptied maps.
                mAdapter.notifyDataSetInvalidated();
                mPopupWindow.dismiss();
            }
        });
    }


    /**
     * @param i                 1 添加, 3 移除, 其他 更新数量
     * @param shoppingCarEntity 购物车
     */
    private void caculateShoppingCarGoodsCount(int i, ShenQingSpCar2 shoppingCarEntity) {
        // Keeps mSpCar in step with the quantity maps. Mode 1 appends, and callers use it only
        // when the key was absent from the map. Mode 3 removes the first entry whose ID matches.
        // Any other mode copies count onto the first match. Modes other than 1 change nothing when
        // no entry matches.
        switch (i) {
            case 1://每次加号点击时调用
//               但该物品不存在时,添加到购物车,作为item
                mSpCar.add(shoppingCarEntity);
                break;
            case 3:
//                数量减为0时调用
                for (ShenQingSpCar2 bean : mSpCar) {
                    if (bean.ID.equals(shoppingCarEntity.ID)) {
                        // The break right after the removal stops the for-each before its iterator
                        // steps past the changed list.
                        mSpCar.remove(bean);
                        break;
                    }
                }


                break;
            default:
//                数量变化时调用
                for (ShenQingSpCar2 bean : mSpCar) {
                    if (bean.ID.equals(shoppingCarEntity.ID)) {
                        bean.count = shoppingCarEntity.count;
                        break;
                    }
                }
                break;
        }


    }

    /**
     * Callers pass IsDec, the WareHouseID + ID key, the asset name and the warehouse name, then
     * the quantity as text and the stock as text. SimAdapter later reads these back as count and
     * totalCount.
     */
    private ShenQingSpCar2 constructBean(boolean fermartType,
                                         String id, String goodsName, String ckName,
                                         String totalCount, String dangqianCount) {
        ShenQingSpCar2 bean = new ShenQingSpCar2(fermartType, id, goodsName, ckName, totalCount, dangqianCount);
        return bean;
    }

    /**
     * Sets the activity window alpha: 0.5 while a popup is shown, and 1 again from onDismiss.
     */
    private void resetBackground(float v) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = v;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onDismiss() {
        // Every popup in this class registers this listener, so closing any of them restores full
        // alpha.
        resetBackground(1f);
    }




    /**
     * Adds and rounds to two decimals through mDecimalFormat, so 0.1 + 0.2 gives 0.3 instead of
     * 0.30000000000000004.
     */
    private double plus(double a, double b) {
        double sum=a+b;
        sum=Double.parseDouble(mDecimalFormat.format(sum));
        return sum;
    }
    /**
     * Subtracts a fixed 0.1 step and rounds to two decimals. minus(0.3) gives 0.2, and minus(0.1)
     * gives 0.0, which callers treat as removal.
     */
    private double minus(double a) {
        double sum=a-0.1;
        sum=Double.parseDouble(mDecimalFormat.format(sum));
        return sum;
    }

    /**
     * Lists mSpCar in the cart popup. Each row's minus and plus buttons change the quantity by one
     * step (1, or 0.1 for IsDec) and write the change through to the quantity maps, mSpCar, and
     * the main list row's count view recorded in mHashMap3.
     */
    class SimAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // A null cart list counts as empty.
            return mSpCar == null ? 0 : mSpCar.size();
        }

        @Override
        public Object getItem(int position) {
            return mSpCar.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row's views are looked up once when it is inflated and are reached through the
            // ViewHolder tag when the row is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(ShenQingShoppingCar.this).inflate(R.layout.list_item_shenqing_gouwuche, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvCkName = (TextView) convertView.findViewById(R.id.tv_ck_name);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_total_count);
                holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listeners below act on this position's cart entry and are replaced every time
            // the row is bound.
            final ShenQingSpCar2 car = mSpCar.get(position);
            holder.tvCount.setText(car.count);
            holder.tvName.setText(car.goodsName);
            holder.tvCkName.setText(car.ckName);

            Log.e("zxczxc","count=="+car.count);
            Log.e("zxczxc","goodsName=="+car.goodsName);
            Log.e("zxczxc","ckName=="+car.ckName);
            Log.e("zxczxc","--------------------------------");

            // Copied into a final local so the listeners can update this popup row's count text.
            final ViewHolder viewHolder = holder;

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decimal path: a quantity below 0.1 drops straight to 0, otherwise one 0.1
                    // step is taken. For example, 0.3 becomes 0.2, and 0.1 becomes 0.0, which
                    // removes the item.
                    if (car.IsDec) {
                        double sum = mHashMapDouble.get(car.ID) < 0.1 ? 0 : minus(mHashMapDouble.get(car.ID));
                        if (sum == 0) {
                            //购物车中 移除
                            mHashMapDouble.remove(car.ID);
                            // The item leaves the cart, the selected assets and the visible main
                            // list row. The popup closes once the cart is empty; otherwise the
                            // popup list rebinds.
                            caculateShoppingCarGoodsCount(3, constructBean(car.IsDec, car.ID, car.goodsName, car.ckName, String.valueOf(sum), car.totalCount));
                            //底部已选择区域 移除
                            for (Inventory_Asset_List i : mSelectedDatas) {
                                if ((i.WareHouseID + i.ID).equals(car.ID)) {
                                    mSelectedDatas.remove(i);
                                    break;
                                }
                            }
                            ImageView view = mHashMap2.get(car.ID);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                            TextView view1 = mHashMap3.get(car.ID);
                            if (view1 != null) {
                                view1.setVisibility(View.GONE);
                            }
                            if (mSpCar.size() == 0) {
                                mPopupWindow.dismiss();
                            }
                            SimAdapter.this.notifyDataSetChanged();
                        } else {
                            // A nonzero result updates the map, the cart entry, the main row's
                            // count and this popup row.
                            mHashMapDouble.put(car.ID, sum);
                            caculateShoppingCarGoodsCount(2, constructBean(car.IsDec, car.ID, car.goodsName, car.ckName, String.valueOf(sum), car.totalCount));
                            // adapter下方显示
                            TextView view = mHashMap3.get(car.ID);
                            if (view != null) {
                                view.setText(String.valueOf(sum));
                            }
                            // popupWindow中显示
                            viewHolder.tvCount.setText(String.valueOf(sum));
                        }
                        mTvTotalCount.setText(String.valueOf(obtainTotalCount()));
                    } else {
                        // Integer path: the quantity drops by one, and reaching 0 removes the item
                        // the same way as the decimal branch.
                        int sum = mHashMap.get(car.ID) - 1;
                        if (sum == 0) {
                            //购物车中 移除
                            mHashMap.remove(car.ID);
                            caculateShoppingCarGoodsCount(3, constructBean(car.IsDec, car.ID, car.goodsName, car.ckName, String.valueOf(sum), car.totalCount));
                            //底部已选择区域 移除
                            for (Inventory_Asset_List i : mSelectedDatas) {
                                if ((i.WareHouseID + i.ID).equals(car.ID)) {
                                    mSelectedDatas.remove(i);
                                    break;
                                }
                            }
                            ImageView view = mHashMap2.get(car.ID);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                            TextView view1 = mHashMap3.get(car.ID);
                            if (view1 != null) {
                                view1.setVisibility(View.GONE);
                            }
                            if (mSpCar.size() == 0) {
                                mPopupWindow.dismiss();
                            }
                            SimAdapter.this.notifyDataSetChanged();
                        } else {
                            mHashMap.put(car.ID, sum);
                            caculateShoppingCarGoodsCount(2, constructBean(car.IsDec, car.ID, car.goodsName, car.ckName, String.valueOf(sum), car.totalCount));
                            // adapter下方显示
                            TextView view = mHashMap3.get(car.ID);
                            if (view != null) {
                                view.setText(String.valueOf(sum));
                            }
                            // popupWindow中显示
                            viewHolder.tvCount.setText(String.valueOf(sum));
                        }
                        mTvTotalCount.setText(String.valueOf(obtainTotalCount()));
                    }


                }
            });

            holder.ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A decimal add is allowed only while the next 0.1 step stays within
                    // totalCount, the stock stored in the cart entry. For example, 0.9 with stock
                    // 1 becomes 1.0, and the next click shows a tip.
                    if (car.IsDec) {
                        double sum = mHashMapDouble.get(car.ID);
                        if (plus(sum, 0.1) <= Double.parseDouble(car.totalCount)) {
                            sum = plus(sum, 0.1);
                            mHashMapDouble.put(car.ID, sum);
                            caculateShoppingCarGoodsCount(2, constructBean(car.IsDec, car.ID, car.goodsName, car.ckName, String.valueOf(sum), car.totalCount));

                            // adapter下方显示
                            TextView view = mHashMap3.get(car.ID);
                            if (view != null) {
                                view.setText(String.valueOf(sum));
                            }
                            // popupWindow中显示
                            viewHolder.tvCount.setText(String.valueOf(sum));
                            mTvTotalCount.setText(String.valueOf(obtainTotalCount()));

                        } else {
                            showTip("库存不足");
                        }
                    } else {
                        // An integer add goes up by one while the quantity is below the stock. For
                        // example, 4 with stock 5 becomes 5, and the next click shows a tip.
                        int sum = mHashMap.get(car.ID);
                        if (sum < Integer.parseInt(car.totalCount)) {
                            mHashMap.put(car.ID, ++sum);
                            caculateShoppingCarGoodsCount(2, constructBean(car.IsDec, car.ID, car.goodsName, car.ckName, String.valueOf(sum), car.totalCount));

                            // adapter下方显示
                            TextView view = mHashMap3.get(car.ID);
                            if (view != null) {
                                view.setText(String.valueOf(sum));
                            }
                            // popupWindow中显示
                            viewHolder.tvCount.setText(String.valueOf(sum));
                            mTvTotalCount.setText(String.valueOf(obtainTotalCount()));
                        } else {
                            showTip("库存不足");
                        }
                    }

                }
            });


            return convertView;
        }

        class ViewHolder {
            TextView tvName, tvCkName, tvCount;
            ImageView ivAdd, ivDelete;
        }


    }


    /**
     * Shows mDatas as warehouse groups with their assets as children. The child rows hold the add,
     * delete and count controls that create and change cart entries.
     */
    private class ExpandAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDatas.get(groupPosition).Inventory_Asset_List.size();
        }

        @Override
        public ShenQingCKGoods getGroup(int groupPosition) {
            return mDatas.get(groupPosition);
        }

        @Override
        public Inventory_Asset_List getChild(int groupPosition, int childPosition) {
            // A null child list yields null, and getChildView returns early in that case.
            return mDatas.get(groupPosition).Inventory_Asset_List == null ? null : mDatas.get(groupPosition).Inventory_Asset_List.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are constant and hasStableIds is false, so the list tracks rows by position.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


            BaseViewHolder holder = BaseViewHolder.get(ShenQingShoppingCar.this, convertView, parent, R.layout.list_item_select_goods_p, groupPosition);
            holder.setText(R.id.tv_ck_name, getGroup(groupPosition).Name);
            // Expanding on every bind, together with the consumed group clicks, keeps all groups
            // open.
            mELv.expandGroup(groupPosition);
            return holder.getConvertView();
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(ShenQingShoppingCar.this, convertView, parent, R.layout.list_item_select_goods_c, childPosition);
            final Inventory_Asset_List ck = getChild(groupPosition, childPosition);
            if (ck == null) {
                return null;
            }

            ImageView pic = (ImageView) holder.getView(R.id.iv_pic);
            final ImageView add = (ImageView) holder.getView(R.id.iv_add);
            final ImageView delete = (ImageView) holder.getView(R.id.iv_delete);
            final TextView count = (TextView) holder.getView(R.id.tv_total_count);
            View ckName = holder.getView(R.id.tv_ck_name);
            // The warehouse-name view in the child layout is hidden; the group header already
            // shows the name.
            ckName.setVisibility(View.GONE);

//            图片路径
            if (TextUtils.isEmpty(ck.Imgs)) {
                pic.setImageResource(R.mipmap.default_pic_goods);
            } else {
                // Only the first entry of a comma-separated image list is shown. It is written
                // back into ck.Imgs, so later binds skip the split.
                if (ck.Imgs.contains(",")) {
                    String[] split = ck.Imgs.split(",");
                    ck.Imgs = split[0];
                }
                // The stored path goes through GetImageUrl before Glide loads it into the row
                // image.
                String url = mServices.GetImageUrl(ck.Imgs);
                Glide.with(ShenQingShoppingCar.this).load(url).into(pic);
            }

//            名字
            holder.setText(R.id.tv_goods_name, ck.Name);
//            品牌 型号
            holder.setText(R.id.tv_brand_model, ck.Brand + "  |  " + ck.Model);
//            库存
            holder.setText(R.id.tv_count, "库存：" + ck.AllLastCnt);


            // Rows already in the cart show their quantity and delete button, and their views are
            // recorded under the key so popup edits reach this row. Rows not in the cart hide
            // both.
            if (mHashMap.containsKey(ck.WareHouseID + ck.ID)) {
                delete.setVisibility(View.VISIBLE);
                count.setVisibility(View.VISIBLE);
                mHashMap2.put(ck.WareHouseID + ck.ID, delete);
                mHashMap3.put(ck.WareHouseID + ck.ID, count);
                int totalCount = mHashMap.get(ck.WareHouseID + ck.ID);
                count.setText(String.valueOf(totalCount));
            } else if (mHashMapDouble.containsKey(ck.WareHouseID + ck.ID)) {
                delete.setVisibility(View.VISIBLE);
                count.setVisibility(View.VISIBLE);
                mHashMap2.put(ck.WareHouseID + ck.ID, delete);
                mHashMap3.put(ck.WareHouseID + ck.ID, count);
                count.setText(String.valueOf(mHashMapDouble.get(ck.WareHouseID + ck.ID)));
            } else {
                delete.setVisibility(View.GONE);
                count.setVisibility(View.GONE);
            }


            count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ck.IsDec) {
                        // Tapping the quantity opens the matching dialog with the stock parsed
                        // from AllLastCnt and the current quantity from the map chosen by IsDec.
                        dropDownMenu2(count, delete, Double.parseDouble(ck.AllLastCnt), mHashMapDouble.get(ck.WareHouseID + ck.ID), ck);
                    } else {
                        dropDownMenu(count, delete, Integer.parseInt(ck.AllLastCnt), mHashMap.get(ck.WareHouseID + ck.ID), ck);
                    }


                }
            });

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decimal add: the stock must be positive. A first add needs at least 0.1 in
                    // stock and starts at 0.1; it records the row views, selects the asset and
                    // appends a cart entry with mode 1.
                    if (ck.IsDec) {


                        if (Double.parseDouble(ck.AllLastCnt) <= 0) {
                            showTip("没有可用的资产");
                            return;
                        }


                        if (count.getVisibility() == View.GONE) {
                            count.setVisibility(View.VISIBLE);
                            delete.setVisibility(View.VISIBLE);
                        }

                        if (mHashMapDouble.get(ck.WareHouseID + ck.ID) == null) {
                            // 第一次加入购物车 的物品
                            if (Double.parseDouble(ck.AllLastCnt) < 0.1) {
                                showTip("库存不足,可通过手动录入");
                                return;
                            }
                            mInitIndex2 = 0.1;
                            mHashMapDouble.put(ck.WareHouseID + ck.ID, mInitIndex2);
                            mHashMap2.put(ck.WareHouseID + ck.ID, delete);
                            mHashMap3.put(ck.WareHouseID + ck.ID, count);
                            mSelectedDatas.add(ck);
                            caculateShoppingCarGoodsCount(1, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, "0.1", ck.AllLastCnt));
                        } else {
                            // Later adds need at least 0.1 left after the current quantity. For
                            // example, stock 1.0 with 0.95 chosen leaves 0.05, so a tip shows.
                            double totalSum = mHashMapDouble.get(ck.WareHouseID + ck.ID);
                            if (Double.parseDouble(ck.AllLastCnt) - totalSum < 0.1) {
                                showTip("库存不足,可通过手动录入");
                                return;
                            }

                            // The quantity grows by one rounded 0.1 step, and the cart entry is
                            // updated to match.
                            mInitIndex2 = mHashMapDouble.get(ck.WareHouseID + ck.ID);
                            if (Double.parseDouble(ck.AllLastCnt) > mInitIndex2) {
                                mInitIndex2 = plus(mInitIndex2, 0.1);
                            } else {
                                showTip("库存不足");
                            }
                            mHashMapDouble.put(ck.WareHouseID + ck.ID, mInitIndex2);
                            caculateShoppingCarGoodsCount(2, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, String.valueOf(mInitIndex2), ck.AllLastCnt));
                        }
                        count.setText(String.valueOf(mInitIndex2));
                        mTvTotalCount.setText(String.valueOf(obtainTotalCount()));


                    } else {
                        // Integer add: the stock must be positive. The first add starts at 1 and
                        // creates the cart entry. Later adds go up by one only while below the
                        // stock; otherwise a tip shows and the unchanged value is written back.
                        if (Integer.parseInt(ck.AllLastCnt) <= 0) {
                            showTip("当前没有可用的资产");
                            return;
                        }


                        if (count.getVisibility() == View.GONE) {
                            count.setVisibility(View.VISIBLE);
                            delete.setVisibility(View.VISIBLE);
                        }

                        Log.e("uiouio", "当前数量==" + mHashMap.get(ck.WareHouseID + ck.ID));
                        if (mHashMap.get(ck.WareHouseID + ck.ID) == null) {
                            // 第一次加入购物车 的物品
                            mInitIndex = 1;
                            mHashMap.put(ck.WareHouseID + ck.ID, mInitIndex);
                            mHashMap2.put(ck.WareHouseID + ck.ID, delete);
                            mHashMap3.put(ck.WareHouseID + ck.ID, count);
                            mSelectedDatas.add(ck);
                            caculateShoppingCarGoodsCount(1, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, "1", ck.AllLastCnt));

                        } else {
                            mInitIndex = mHashMap.get(ck.WareHouseID + ck.ID);
                            if (Integer.parseInt(ck.AllLastCnt) > mInitIndex) {
                                mInitIndex++;
                            } else {
                                showTip("库存不足");
                            }
                            mHashMap.put(ck.WareHouseID + ck.ID, mInitIndex);
                            caculateShoppingCarGoodsCount(2, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, String.valueOf(mInitIndex), ck.AllLastCnt));
                        }
                        // Every path that reaches here refreshes the row text and the total from
                        // mInitIndex.
                        count.setText(String.valueOf(mInitIndex));
                        double sum = obtainTotalCount();
                        mTvTotalCount.setText(String.valueOf(sum));
                    }


                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decimal delete: a quantity below 0.1 drops to 0, otherwise minus takes one
                    // 0.1 step. Reaching 0 removes the key from all three maps, the selected asset
                    // and the cart, and hides the row's controls.
                    if (ck.IsDec) {
                        double sum = mHashMapDouble.get(ck.WareHouseID + ck.ID);
                        if (sum < 0.1) {
                            mInitIndex2 = 0;
                        } else {
                            mInitIndex2 = minus(mHashMapDouble.get(ck.WareHouseID + ck.ID));
                        }
                        if (mInitIndex2 == 0) {
                            mHashMapDouble.remove(ck.WareHouseID + ck.ID);
                            mHashMap2.remove(ck.WareHouseID + ck.ID);
                            mHashMap3.remove(ck.WareHouseID + ck.ID);
                            // mSelectedDatas is matched on WareHouseID + ID here, the same key
                            // the maps use.
                            for (Inventory_Asset_List i : mSelectedDatas) {
                                if ((i.WareHouseID + i.ID).equals(ck.WareHouseID + ck.ID)) {
                                    mSelectedDatas.remove(i);
                                    break;
                                }
                            }
                            delete.setVisibility(View.GONE);
                            count.setVisibility(View.GONE);
                            caculateShoppingCarGoodsCount(3, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, String.valueOf(mInitIndex2), ck.AllLastCnt));
                        } else {
//                           购物车中
                            count.setText(String.valueOf(mInitIndex2));
                            // A nonzero result is written to the map and copied into the cart
                            // entry with mode 2.
                            mHashMapDouble.put(ck.WareHouseID + ck.ID, mInitIndex2);
                            caculateShoppingCarGoodsCount(2, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, String.valueOf(mInitIndex2), ck.AllLastCnt));
                        }
                        mTvTotalCount.setText(String.valueOf(obtainTotalCount()));
                    } else {
                        // Integer delete: the quantity drops by one. Reaching 0 removes the item
                        // as in the decimal branch; otherwise the new quantity is written to the
                        // row, the map and the cart entry.
                        int sum = mHashMap.get(ck.WareHouseID + ck.ID) - 1;
                        mInitIndex = sum;
                        if (mInitIndex == 0) {
                            mHashMap.remove(ck.WareHouseID + ck.ID);
                            mHashMap2.remove(ck.WareHouseID + ck.ID);
                            mHashMap3.remove(ck.WareHouseID + ck.ID);
                            for (Inventory_Asset_List i : mSelectedDatas) {
                                if ((i.WareHouseID + i.ID).equals(ck.WareHouseID + ck.ID)) {
                                    mSelectedDatas.remove(i);
                                    break;
                                }
                            }
                            delete.setVisibility(View.GONE);
                            count.setVisibility(View.GONE);
                            caculateShoppingCarGoodsCount(3, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, String.valueOf(mInitIndex), ck.AllLastCnt));
                        } else {
                            count.setText(String.valueOf(mInitIndex));
                            mHashMap.put(ck.WareHouseID + ck.ID, mInitIndex);
                            caculateShoppingCarGoodsCount(2, constructBean(ck.IsDec, ck.WareHouseID + ck.ID, ck.Name, ck.WareHouseName, String.valueOf(mInitIndex), ck.AllLastCnt));
                        }
                        mTvTotalCount.setText(String.valueOf(obtainTotalCount()));
                    }

                }
            });


            return holder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report themselves as selectable; their own controls handle the clicks.
            return true;
        }
    }


    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // Reloads mDatas while keeping the cart maps, so rebound rows show their chosen quantities
        // again.
        obtainData();
    }

}
