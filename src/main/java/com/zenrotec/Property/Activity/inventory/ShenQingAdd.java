/*
 * Builds and submits an inventory goods application. The user picks a community, a use unit (two
 * fixed entries plus names loaded from the server), and, for the "业主" unit, a house chosen in a
 * popup pager of building, unit and room fragments that report back by broadcast. Goods and
 * approvers are picked on separate screens and return through SelectMenSQ EventBus events. Those
 * events replace the shared selection list, the two count maps keyed by warehouse ID plus asset
 * ID, and the cart list mSp, and this screen's add and remove buttons keep all three consistent.
 * Commit serialises approvers and goods to JSON, sends them through InventoryServices, and on
 * success stores the approvers in local SQLite before opening ShenQing.
 */
package com.zenrotec.Property.Activity.inventory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.zenrotec.Property.Activity.eventbus.SelectMenSQ;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.Inventory_Asset_List;
import com.zenrotec.business.Entities.ShenPiManDetails;
import com.zenrotec.business.Entities.ShenQingBean;
import com.zenrotec.business.Entities.ShenQingSpCar2;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PopupWindow.OnDismissListener so that closing the house popup, by cancel, confirm or
 * an outside touch, always reaches onDismiss.
 */
public class ShenQingAdd extends DefaultBaseActivity implements PopupWindow.OnDismissListener {

    /**
     * True only while the house popup was opened from the select-house row; onDismiss tests it to
     * decide whether the pager fragments must be torn down.
     */
    private boolean mStatus = false;
    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private TextView mTvName;
    private TextView mTvCommunityName;
    private OptionsPickerView mPvSelectCommunity;
    /**
     * Community list passed in by the caller under "CommunityData"; initView reads element 0, so
     * the list must be non-null and non-empty.
     */
    private List<FeeQuery> mCommunityDatas;
    private TextView mTvUnitName;
    /**
     * Labels shown in the use-unit picker: the two fixed entries first, then server names appended
     * by HandlerGetUseUnit.
     */
    private List<String> mUseUnit;
    private OptionsPickerView mPvUseUnit;
    private TextView mTvCommit;
    private TextView mTvSelectHouse;
    private RelativeLayout mReSelectHouse;
    private ImageButton mIBtnSelectGoods;
    private ImageButton mIBtnSelectMan;
    private EditText mEtExplain;
    private TextView mTvCount;
    private CustomerListView mLv;
    /**
     * Backing list of the house pager; position 0 is the building page, 1 the unit page and 2 the
     * room page, and FragmentReceiver relies on these positions.
     */
    private List<Fragment> mFragmentLists;
    private FragmentReceiver mReceiver;
    private PopupWindow popupWindow;
    private ViewPager mViewPager;
    private FragmentBuilding mFragmentBuilding;
    private FragmentUnit mFragmentUnit;
    private FragmentRoom mFragmentRoom;
    private View contentView;
    private TextView mTvBuilding;
    private TextView mTvUnit;
    private TextView mTvRoom;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private BaseListViewAdapter<Inventory_Asset_List> mAdapter;
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    View view;
    /**
     * Filled from the building, unit and room broadcasts; mRoomId starts as "" so a commit without
     * a chosen room sends an empty id.
     */
    public String mBuildingId;
    public String mUnitId;
    public String mRoomId = "";
    public String mRoomName;
    /**
     * Current community id; every service call and both selection screens receive it, and it
     * changes only through the community picker.
     */
    private String mCurCid;
    private String mCurCname;
    /**
     * Replaced wholesale by the goods event; it holds one entry per warehouse and asset pair
     * chosen.
     */
    private List<Inventory_Asset_List> mSelectedGoods;
    private RecyclerView mRecyclerView;
    private List<ShenPiManDetails> mSelectedMans;
    private RvApprovalAdapter mSelectManAdapter;
    private List<ShenQingBean> mUseUnitDatas;
    /**
     * Whole-number counts keyed by WareHouseID concatenated with asset ID, e.g. warehouse "W1" and
     * asset "7" give key "W17"; mHashMapDouble holds the counts of items whose IsDec flag is set
     * under the same key scheme.
     */
    private HashMap<String, Integer> mHashMap;
    private HashMap<String, Double> mHashMapDouble;
    private FragmentPagerAdapter mViewPagerAdapter;
    /**
     * Cart entries handed back by the goods screen and sent to it again so it can restore its
     * state; each entry's ID uses the same key as the count maps. It stays null until the first
     * goods event.
     */
    List<ShenQingSpCar2> mSp;
    /**
     * Opened at commit time so that HandlerGetCommit can write approvers after a successful
     * submission.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Two-decimal formatter with US symbols, so the output always uses '.' and Double.parseDouble
     * can read it back on any device locale.
     */
    private DecimalFormat mDecimalFormat;
    private FragmentManager mManager;
    private FragmentTransaction mTransaction;
    private InventoryServices mServices;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenqing_add);
        mCommunityDatas = (List<FeeQuery>) getIntent().getSerializableExtra("CommunityData");
        mHashMap = new HashMap<>();
        mHashMapDouble = new HashMap<>();
        mUseUnit = new ArrayList<>();
        mFragmentLists = new ArrayList<>();
        mSelectedMans = new ArrayList<>();
        mSelectedGoods = new ArrayList<>();
        mUseUnitDatas = new ArrayList<>();
        mServices = new InventoryServices(this);
        mTvTitle = findViewById(R.id.header_title);
        mIBtnBack = findViewById(R.id.header_back);
        mTvName = findViewById(R.id.tv_application_name);
        mTvCommunityName = findViewById(R.id.tv_community_name);
        mTvUnitName = findViewById(R.id.tv_useunit);
        mTvCommit = findViewById(R.id.tv_commit);
        mTvSelectHouse = findViewById(R.id.tv_select_house);
        mIBtnSelectGoods = findViewById(R.id.ibtn_select_goods);
        mIBtnSelectMan = findViewById(R.id.ibtn_add);
        mEtExplain = findViewById(R.id.et_remark);
        mTvCount = findViewById(R.id.tv_count);
        mLv = findViewById(R.id.lv_listview);
        mReSelectHouse = findViewById(R.id.rl_select_house);
        mRecyclerView = findViewById(R.id.rv_recyclerview);
        // The first community is the default selection until the picker changes it.
        mCurCid = mCommunityDatas.get(0).Id;
        mCurCname = mCommunityDatas.get(0).Name;
        mTvTitle.setText("添加申请");
        mTvName.setText(mSname);
        mTvCommunityName.setText(mCurCname);
        // EventBus refuses to register the same subscriber twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //注册广播监听器
        mReceiver = new FragmentReceiver();
        // The three actions are the ones the house fragments broadcast; FragmentReceiver advances
        // the pager according to which one arrives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenrotec.Property.Activity.inventory.FragmentBuilding");
        intentFilter.addAction("com.zenrotec.Property.Activity.inventory.FragmentUnit");
        intentFilter.addAction("com.zenrotec.Property.Activity.inventory.FragmentRoom");
        // RECEIVER_NOT_EXPORTED is available from API 33 and limits delivery to broadcasts from
        // this app; older releases take the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
        // Used by plus and minus to round decimal counts to two places.
        mDecimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        initCommunityPicker();
    }

    /**
     * Rebuilt after every SelectMenSQ event because the event replaces mSelectedMans, and the
     * adapter must point at the new list.
     */
    private void initRecyclerAdapter() {
        mSelectManAdapter = new RvApprovalAdapter(this, mSelectedMans);
        mRecyclerView.setAdapter(mSelectManAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSelectManAdapter.setOnItemDeleteListener(new RvApprovalAdapter.IDeleteItem() {
            @Override
            public void deteleItem(int position) {
                mSelectedMans.remove(position);
                mSelectManAdapter.notifyDataSetChanged();
                if (mIBtnSelectMan.getVisibility() == View.GONE) {
                    mIBtnSelectMan.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void initEvent() {
        // Each listed view is routed to the shared onClick switch below.
        mIBtnBack.setOnClickListener(this);
        mTvCommit.setOnClickListener(this);
        mTvUnitName.setOnClickListener(this);
        mIBtnSelectMan.setOnClickListener(this);
        mTvSelectHouse.setOnClickListener(this);
        mTvCommunityName.setOnClickListener(this);
        mIBtnSelectGoods.setOnClickListener(this);
        mEtExplain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the live character count of the remark.
                mTvCount.setText(String.valueOf(s.toString().length()));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mManager != null) {
            mManager = null;
        }
        if (mTransaction != null) {
            mTransaction = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Clears the selection state before leaving, so nothing from this screen is
                // reused.
                if (mSp != null)
                    mSp.clear();
                if (mHashMap != null)
                    mHashMap.clear();
                if (mHashMapDouble != null)
                    mHashMapDouble.clear();
                if (mSelectedMans != null)
                    mSelectedMans.clear();
                if (mSelectedGoods != null)
                    mSelectedGoods.clear();
                finish();
                break;
            case R.id.tv_community_name:
                mPvSelectCommunity.show();
                break;
            case R.id.tv_useunit:
                // The list is reset to the two fixed entries on every click; server names are
                // appended only when the request answers.
                mUseUnit.clear();
                mUseUnit.add("个人");
                mUseUnit.add("业主");
                // The picker is built and shown only from HandlerGetUseUnit, so no picker opens
                // while iSInternetState is false.
                if (iSInternetState) {
                    mServices.obtainUseUnitList(mTel, mToken, mCurCid, HandlerGetUseUnit);
                }
                break;
            case R.id.ibtn_select_goods:
                // Passes the current selection, cart and both count maps so the goods screen can
                // restore them; the result comes back through onEvent.
                startActivity(new Intent(this, ShenQingSelectGoods.class)
                        .putExtra("CID", mCurCid)
                        .putExtra("SP", (Serializable) mSp)
                        .putExtra("SelectedGoods", (Serializable) mSelectedGoods)
                        .putExtra("HashMap2", mHashMapDouble)
                        .putExtra("HashMap", mHashMap)
                );
                break;
            case R.id.ibtn_add:
                // Passes the chosen approvers so the approver screen can mark them; its result
                // also returns through onEvent.
                startActivity(new Intent(this, ShenQingSelectMan.class)
                        .putExtra("SelectMenSQ", (Serializable) mSelectedMans)
                        .putExtra("CID", mCurCid)
                        .putExtra("Status", 0)
                );
                break;
            case R.id.tv_select_house:
                // A fresh building fragment for the current community is the only page at first,
                // because onDismiss emptied mFragmentLists when the popup last closed.
                mStatus = true;
                mFragmentBuilding = FragmentBuilding.newInstance(mCurCid);
                mFragmentLists.add(mFragmentBuilding);
                showPopupWindow(v);
                break;
            case R.id.tv_commit:
                // Validation order: a house is required only for the "业主" unit, and other units
                // send an empty house text; then at least one good and one approver must be
                // chosen.
                String applyRemark = mEtExplain.getText().toString();
                String userUnit = mTvUnitName.getText().toString();
                String selectHouse = mTvSelectHouse.getText().toString();
                if (userUnit.equals("业主")) {
                    if (TextUtils.isEmpty(selectHouse)) {
                        showTip("请选择房号");
                        return;
                    }
                } else {
                    selectHouse = "";
                }
                if (mSelectedGoods.isEmpty()) {
                    showTip("请选择你要申请的物品");
                    return;
                }
                if (mSelectedMans.isEmpty()) {
                    showTip("审批人不能为空");
                    return;
                }
                // Opened before submission so the success handler can insert into it.
                mDatabase = new ZenroTecDBhelp(this).getWritableDatabase();
                JSONArray jsonArray1 = new JSONArray();
                JSONArray jsonArray2 = new JSONArray();
                try {
                    // Approvers become a JSON array such as [{"ApprovalID":..,"ApprovalName":..}]
                    // in selection order.
                    for (ShenPiManDetails bean : mSelectedMans) {
                        JSONObject object = new JSONObject();
                        object.put("ApprovalID", bean.StaffID);
                        object.put("ApprovalName", bean.StaffName);
                        jsonArray1.put(object);
                    }
                    // Each good sends asset ID, warehouse ID and a count taken from the map
                    // matching its IsDec flag under the key WareHouseID+ID.
                    for (Inventory_Asset_List bean : mSelectedGoods) {
                        JSONObject object = new JSONObject();
                        object.put("AID", bean.ID);
                        object.put("WHID", bean.WareHouseID);
                        if (bean.IsDec)
                            object.put("cnt", mHashMapDouble.get(bean.WareHouseID + bean.ID));
                        else
                            object.put("cnt", mHashMap.get(bean.WareHouseID + bean.ID));
                        jsonArray2.put(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showLoading("提交中");
                // The server's answer is delivered to HandlerGetCommit, which closes the loading
                // indicator.
                mServices.commitApplication(mTel, mToken, mCurCid,
                        mSid, mSname, mTel, applyRemark, userUnit, mRoomId,
                        selectHouse, jsonArray1.toString(), jsonArray2.toString(), HandlerGetCommit);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectMenSQ event) {
        if (event.getmStatus() == 1) {
            mSelectedMans = event.getDatas();
        } else {
            mSelectedGoods = event.getDatas();
            mHashMap = event.getHashMap();
            mHashMapDouble = event.getHashMap2();
            mSp = event.getSp();
            mLv.setVisibility(View.VISIBLE);
        }
        // At most five approvers can be added; the button hides at five and shows again below
        // that.
        if (mSelectedMans.size() >= 5) {
            mIBtnSelectMan.setVisibility(View.GONE);
        } else {
            mIBtnSelectMan.setVisibility(View.VISIBLE);
        }
        if (mSelectedMans.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
        // Both adapters are rebuilt because the event may have swapped the lists they display.
        initRecyclerAdapter();
        initAdapter();
    }

    @SuppressLint("SetTextI18n")
    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<Inventory_Asset_List>(this, R.layout.list_item_shenqing_goods, mSelectedGoods) {
            @Override
            public void convert(BaseViewHolder holder, Inventory_Asset_List item) {
                ImageView iv_pic = holder.getView(R.id.iv_pic);
                ImageView iv_add = holder.getView(R.id.iv_add);
                ImageView iv_delete = holder.getView(R.id.iv_delete);
                TextView mTvCount = holder.getView(R.id.tv_total_count);
                holder.setText(R.id.tv_ck_name, item.WareHouseName);
                if (TextUtils.isEmpty(item.Imgs)) {
                    iv_pic.setImageResource(R.mipmap.default_pic_goods);
                } else {
                    // Only the first image of a comma-separated list is loaded; item.Imgs is
                    // overwritten, so later binds skip the split.
                    if (item.Imgs.contains(",")) {
                        item.Imgs = item.Imgs.split(",")[0];
                    }
                    Glide.with(ShenQingAdd.this).load(mServices.GetImageUrl(item.Imgs)).into(iv_pic);
                }
                holder.setText(R.id.tv_goods_name, item.Name);
                holder.setText(R.id.tv_brand_model, item.Brand + "  |  " + item.Model);
                holder.setText(R.id.tv_count, "库存：" + item.AllLastCnt);
                iv_delete.setVisibility(View.VISIBLE);
                mTvCount.setVisibility(View.VISIBLE);
                // A good's count lives in exactly one map, chosen by IsDec, and the same choice is
                // made everywhere the count is read.
                if (item.IsDec) {
                    mTvCount.setText(String.valueOf(mHashMapDouble.get(item.WareHouseID + item.ID)));
                } else {
                    mTvCount.setText(String.valueOf(mHashMap.get(item.WareHouseID + item.ID)));
                }
                iv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.IsDec) {
                            // Decimal items rise by 0.1 only while that stays within the stock in
                            // AllLastCnt, which must parse as a number. The row text, the count
                            // map and the cart entry in mSp are updated together so the selection
                            // screen can restore the same counts.
                            if (plus(mHashMapDouble.get(item.WareHouseID + item.ID)) <= Double.parseDouble(item.AllLastCnt)) {
                                double curCount = plus(mHashMapDouble.get(item.WareHouseID + item.ID));
                                mTvCount.setText(String.valueOf(curCount));
                                mHashMapDouble.put(item.WareHouseID + item.ID, curCount);
                                caculateShoppingCarGoodsCount(2, constructBean(item.WareHouseID + item.ID, item.Name, item.WareHouseName, String.valueOf(curCount), item.AllLastCnt));
                            } else {
                                showTip("库存不足");
                            }
                        } else {
                            // Whole-number goods rise by one only while below the stock, e.g.
                            // stock "3" allows counts 1 to 3, and the fourth press shows the tip.
                            if (mHashMap.get(item.WareHouseID + item.ID) < Integer.parseInt(item.AllLastCnt)) {
                                int count = (mHashMap.get(item.WareHouseID + item.ID));
                                count++;
                                mTvCount.setText(String.valueOf(count));
                                mHashMap.put(item.WareHouseID + item.ID, count);
                                caculateShoppingCarGoodsCount(2, constructBean(item.WareHouseID + item.ID, item.Name, item.WareHouseName, String.valueOf(count), item.AllLastCnt));
                            } else {
                                showTip("库存不足");
                            }
                        }
                    }
                });
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.IsDec) {
                            // Decimal items step down by 0.1. The rounding in minus() is what lets
                            // 0.1 reach exactly 0.0 and hit this branch; a typed count under 0.1
                            // drops straight to 0. At zero the item leaves the selection, the cart
                            // list and the count map, and the list is re-rendered.
                            double curCount = mHashMapDouble.get(item.WareHouseID + item.ID) < 0.1 ? 0 : minus(mHashMapDouble.get(item.WareHouseID + item.ID));
                            if (curCount == 0) {
                                mSelectedGoods.remove(item);
                                if (mSelectedGoods.size() == 0) {
                                    mLv.setVisibility(View.GONE);
                                }
                                caculateShoppingCarGoodsCount(1, constructBean(item.WareHouseID + item.ID, item.Name, item.WareHouseName, String.valueOf(curCount), item.AllLastCnt));
                                mHashMapDouble.remove(item.WareHouseID + item.ID);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mTvCount.setText(String.valueOf(curCount));
                                mHashMapDouble.put(item.WareHouseID + item.ID, curCount);
                                caculateShoppingCarGoodsCount(2, constructBean(item.WareHouseID + item.ID, item.Name, item.WareHouseName, String.valueOf(curCount), item.AllLastCnt));
                            }
                        } else {
                            // Whole-number goods fall by one; reaching zero hides the row's
                            // controls, then removes the good from the selection, the cart and the
                            // map, and re-renders the list, hiding it when empty.
                            int count = mHashMap.get(item.WareHouseID + item.ID);
                            count--;
                            if (count == 0) {
                                iv_delete.setVisibility(View.GONE);
                                mTvCount.setVisibility(View.GONE);
                                mSelectedGoods.remove(item);
                                if (mSelectedGoods.size() == 0) {
                                    mLv.setVisibility(View.GONE);
                                }
                                caculateShoppingCarGoodsCount(1, constructBean(item.WareHouseID + item.ID, item.Name, item.WareHouseName, String.valueOf(count), item.AllLastCnt));
                                mHashMap.remove(item.WareHouseID + item.ID);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mTvCount.setText(String.valueOf(count));
                                mHashMap.put(item.WareHouseID + item.ID, count);
                                caculateShoppingCarGoodsCount(2, constructBean(item.WareHouseID + item.ID, item.Name, item.WareHouseName, String.valueOf(count), item.AllLastCnt));
                            }
                        }
                    }
                });
            }
        };
        mLv.setAdapter(mAdapter);
    }

    /**
     * Adds 0.1 and rounds through the formatter to remove binary drift: 0.2 + 0.1 gives
     * 0.30000000000000004, which formats as "0.30" and parses to 0.3.
     */
    private double plus(double i) {
        double v = i + 0.1;
        String substring = mDecimalFormat.format(v);
        return Double.parseDouble(substring);
    }

    /**
     * Subtracts 0.1 with the same rounding: 0.3 − 0.1 gives 0.19999999999999998, which becomes
     * 0.2, and 0.1 − 0.1 gives exactly 0.0, which the remove button relies on.
     */
    private double minus(double i) {
        double v = i - 0.1;
        String substring = mDecimalFormat.format(v);
        return Double.parseDouble(substring);
    }

    /**
     * 用于计算购物车中对应商品的集合，方便返回选择界面备份
     */
    private void caculateShoppingCarGoodsCount(int flag, ShenQingSpCar2 bean) {
        // Flag 1 removes the cart entry whose ID equals the key; the loop breaks right after
        // removal, since continuing to iterate a list after removing from it throws. Other flags
        // copy the new count into the matching entry. Both expect mSp, which onEvent sets with the
        // goods.
        if (flag == 1) {
            for (ShenQingSpCar2 spCar2 : mSp) {
                if (spCar2.ID.equals(bean.ID)) {
                    mSp.remove(spCar2);
                    break;
                }
            }
        } else {
            for (ShenQingSpCar2 spCar2 : mSp) {
                if (spCar2.ID.equals(bean.ID)) {
                    spCar2.count = bean.count;
                    break;
                }
            }
        }
    }

    /**
     * Only the ID (the count-map key) and the count are read from this entry, by
     * caculateShoppingCarGoodsCount.
     */
    private ShenQingSpCar2 constructBean(String id, String name, String wareHouseName, String count, String allLastCnt) {
        return new ShenQingSpCar2(false, id, name, wareHouseName, count, allLastCnt);
    }

    /**
     * Alpha 0.5 dims the activity while the popup is open; onDismiss passes 1 to restore it.
     */
    private void resetBackground(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Fragment cleanup runs only when the popup was opened for room selection. The list is
        // cleared and all three fragments are removed so the next opening starts again from the
        // building page. The background is restored however the popup was closed.
        if (mStatus) {
            mStatus = false;
            // The fragments were added to the support FragmentManager by FragmentPagerAdapter,
            // which reattaches existing fragments found under its tags; removing them lets the
            // next popup create its pages afresh.
            mManager = getSupportFragmentManager();
            mTransaction = mManager.beginTransaction();
            if (!mFragmentLists.isEmpty()) {
                mFragmentLists.clear();
            }
            if (mFragmentBuilding != null) {
                mTransaction.remove(mFragmentBuilding);
            }
            if (mFragmentUnit != null) {
                mTransaction.remove(mFragmentUnit);
            }
            if (mFragmentRoom != null) {
                mTransaction.remove(mFragmentRoom);
            }
            mTransaction.commit();
        }
        resetBackground(1f);
    }

    // 展示弹窗
    private void showPopupWindow(View v) {
        // Content and adapter are recreated on each call, so the pager always reflects the current
        // mFragmentLists.
        contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_guishutaohu, null);
        mViewPager = contentView.findViewById(R.id.vp_viewpager);
        mTvBuilding = contentView.findViewById(R.id.tv_buildings);
        mTvUnit = contentView.findViewById(R.id.tv_unit);
        mTvRoom = contentView.findViewById(R.id.tv_room);
        mTvCancel = contentView.findViewById(R.id.tv_cancel);
        mTvConfirm = contentView.findViewById(R.id.tv_confirm);
        //设置 Adapter
        mViewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentLists.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentLists.size();
            }
        };
        mViewPager.setAdapter(mViewPagerAdapter);
        // A second call while the popup is showing closes it instead of opening another.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        } else {
            // The background drawable lets outside touches dismiss the popup, and focusability
            // lets the back key close it.
            popupWindow = new PopupWindow();
            popupWindow.setContentView(contentView);
            //设置宽度
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置高度为包裹内容
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置弹出窗体动画效果
            popupWindow.setAnimationStyle(R.style.PopupWindow1);
            //设置聚焦
            popupWindow.setFocusable(true);
            //设置弹出框可触摸
            popupWindow.setTouchable(true);
            //添加一个背景颜色
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            //设置点击外部可取消
            popupWindow.setOutsideTouchable(true);
            //设置 OnDismissListener
            popupWindow.setOnDismissListener(this);
            //背景变暗
            resetBackground(0.5f);
            // Must run after the popup views are found above, because it attaches listeners to
            // them.
            initListener();
            //显示弹窗
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    // 初始化 PopupWindow 子控件
    private void initListener() {
        // Confirm accepts only after a room broadcast set mRoomName, then copies it into the house
        // row. mRoomName is not reset on dismiss, so an earlier choice still satisfies the check.
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将选中的房屋名称赋值给申请房号
                if (!TextUtils.isEmpty(mRoomName)) {
                    mTvSelectHouse.setText(mRoomName);
                    popupWindow.dismiss();
                } else {
                    showTip("请选择房屋");
                }
            }
        });
    }

    // 由于 popupWindow 和 Activity 的布局文件不同，故重写 findViewById
    @Override
    public <T extends View> T findViewById(int id) {
        if (id == R.id.vp_viewpager && popupWindow != null) {
            return (T) contentView.findViewById(id);
        } else if (id == R.id.tv_buildings && popupWindow != null) {
            return (T) contentView.findViewById(id);
        } else if (id == R.id.tv_unit && popupWindow != null) {
            return (T) contentView.findViewById(id);
        } else if (id == R.id.tv_room && popupWindow != null) {
            return (T) contentView.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    /**
     * Created with the main thread's looper, so the picker is built on the UI thread.
     */
    Handler HandlerGetUseUnit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mUseUnitDatas.clear();
                        // Server names are appended after the two fixed entries, e.g. a reply with
                        // "A" and "B" gives four options.
                        mUseUnitDatas.addAll((List<ShenQingBean>) msg.obj);
                        for (ShenQingBean bean : mUseUnitDatas) {
                            mUseUnit.add(bean.Name);
                        }
                    }
                    initUseUnitPicker();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                // Failures still open the picker, offering only the two fixed entries.
                case BaseServices.DATA_FAILURE:
                    initUseUnitPicker();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A new picker is built on every request; choosing "业主" reveals the house row, and any other
     * choice hides it.
     */
    private void initUseUnitPicker() {
        mPvUseUnit = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvUnitName.setText(mUseUnit.get(options1));
                if (mUseUnit.get(options1).equals("业主")) {
                    mReSelectHouse.setVisibility(View.VISIBLE);
                } else {
                    mReSelectHouse.setVisibility(View.GONE);
                }
            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvCancel = v.findViewById(R.id.tv_cancel);
                TextView tvConfirm = v.findViewById(R.id.tv_confirm);
                TextView tvTitle = v.findViewById(R.id.tv_title);
                tvTitle.setText("选择领用单位");
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData fires the selection listener with the current wheel position
                        // before the picker closes.
                        mPvUseUnit.returnData();
                        mPvUseUnit.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvUseUnit.dismiss();
                    }
                });
            }
        }).isDialog(false).setOutSideCancelable(false).build();
        mPvUseUnit.setPicker(mUseUnit);
        mPvUseUnit.show();
    }

    Handler HandlerGetCommit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading shown at commit is closed before any branch runs.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("提交成功");
                    // One ContentValues object is reused, and each put overwrites the same keys,
                    // so each insert stores the current approver together with the user's tel in
                    // ShenPiManLY.
                    ContentValues values = new ContentValues();
                    for (ShenPiManDetails bean : mSelectedMans) {
                        values.put("Tel", mTel);
                        values.put("ID", bean.ID);
                        values.put("Remark", bean.Remark);
                        values.put("STAFFNAME", bean.StaffName);
                        values.put("StaffImg", bean.StaffImg);
                        mDatabase.insert("ShenPiManLY", null, values);
                    }
                    // The selection is dropped before ShenQing opens and this screen finishes; the
                    // failure branch keeps it so the user can retry.
                    mSelectedMans = null;
                    mSelectedGoods = null;
                    startActivity(new Intent(ShenQingAdd.this, ShenQing.class));
                    ShenQingAdd.this.finish();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("提交失败，请稍后再试");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initCommunityPicker() {
        // Picking the current community changes nothing. Picking another asks for confirmation
        // when something is selected: option 0 for goods only, 1 for approvers only, 2 for both.
        // With nothing selected it switches directly.
        mPvSelectCommunity = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 此处更改集合内容 清空后重新装载 (如果切换到当前小区 则数据不发生变化)
                String curId = mCommunityDatas.get(options1).Id;
                String curName = mCommunityDatas.get(options1).Name;
                if (!curId.equals(mCurCid)) {
                    if (!mSelectedGoods.isEmpty()) {
                        if (!mSelectedMans.isEmpty()) {
                            secondConfirm(2, curId, curName);
                        } else {
                            secondConfirm(0, curId, curName);
                        }
                    } else {
                        if (!mSelectedMans.isEmpty()) {
                            secondConfirm(1, curId, curName);
                        } else {
                            mCurCid = curId;
                            mCurCname = curName;
                            mTvCommunityName.setText(mCurCname);
                        }
                    }
                    // 此处清空房号
                    if (!TextUtils.isEmpty(mTvSelectHouse.getText().toString()))
                        mTvSelectHouse.setText("");
                }
            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvCancel = v.findViewById(R.id.tv_cancel);
                TextView tvConfirm = v.findViewById(R.id.tv_confirm);
                TextView tvTitle = v.findViewById(R.id.tv_title);
                tvTitle.setText("小区");
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs the selection listener above before the picker closes.
                        mPvSelectCommunity.returnData();
                        mPvSelectCommunity.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvSelectCommunity.dismiss();
                    }
                });
            }
        }).isDialog(false).setOutSideCancelable(false).build();
        mPvSelectCommunity.setPicker(mCommunityDatas);
    }

    /**
     * 切换小区时的二次确认
     *
     * @param option 0:选择物资时更改小区 1:选择待审人时更改小区 2:物资、待审人都有值时更改小区
     */
    private void secondConfirm(int option, String curId, String curName) {

        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this);
        }
        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.dialog_second_confirm_face_info, null);
        }
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        tvCancel.setText("取消");
        tvConfirm.setText("确定");
        tvTitle.setText("确定切换小区？");
        tvMessage.setText("切换小区将会清空所选内容");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurCid = curId;
                mCurCname = curName;
                mTvCommunityName.setText(mCurCname);
                // Option 0 clears goods, both count maps and the cart; option 1 clears approvers
                // and restores their add button; option 2 does both. The community switches first
                // in every case.
                if (option == 0) {
                    mSelectedGoods.clear();
                    mHashMap.clear();
                    mHashMapDouble.clear();
                    if (mSp != null)
                        mSp.clear();
                    // mAdapter exists here because a non-empty goods list implies onEvent already
                    // ran initAdapter.
                    mAdapter.notifyDataSetChanged();
                } else if (option == 1) {
                    mSelectedMans.clear();
                    mIBtnSelectMan.setVisibility(View.VISIBLE);
                    mSelectManAdapter.notifyDataSetChanged();
                } else if (option == 2) {
                    mHashMap.clear();
                    mHashMapDouble.clear();
                    if (mSp != null)
                        mSp.clear();
                    mSelectedMans.clear();
                    mIBtnSelectMan.setVisibility(View.VISIBLE);
                    mSelectedGoods.clear();
                    mAdapter.notifyDataSetChanged();
                    mSelectManAdapter.notifyDataSetChanged();
                }
                mDialog.dismiss();
            }
        });
        if (mDialog == null) {
            mDialog = mBuilder.create();
        }
        // Outside touches cannot close the dialog, so only cancel or confirm ends it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // Without a window there is nothing to size or fill, so the default dialog stays as shown.
        if (mDialog.getWindow() == null) {
            return;
        }
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        // The dialog is 80 px narrower than the screen.
        attributes.width = Utility.getScreenWidthforPX(this) - 80;
        mDialog.getWindow().setAttributes(attributes);
        // The custom layout replaces the dialog's content only after show, when the window exists.
        mDialog.getWindow().setContentView(view);
    }

    // 自定义广播接收器监听 Fragment 传回值
    class FragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取广播
            String action = intent.getAction();
            // 清空集合
            mFragmentLists.clear();
            // 初始显示不包括 FragmentRoom
            if (mFragmentBuilding == null) {
                // A building fragment created here has no community argument, unlike the one made
                // in onClick.
                mFragmentBuilding = new FragmentBuilding();
                mFragmentLists.add(0, mFragmentBuilding);
            } else {
                mFragmentLists.add(0, mFragmentBuilding);
            }
            if (mFragmentUnit == null) {
                mFragmentUnit = new FragmentUnit();
                mFragmentLists.add(1, mFragmentUnit);
            } else {
                mFragmentLists.add(1, mFragmentUnit);
            }
            if (action != null) {
                switch (action) {
                    // 选择楼栋
                    case "com.zenrotec.Property.Activity.inventory.FragmentBuilding":
                        mBuildingId = intent.getStringExtra("BuildingID");
                        String building = intent.getStringExtra("BuildingName");
                        // Choosing a building resets the tabs to prompt for a unit and hides the
                        // room tab until a unit is chosen.
                        mTvBuilding.setText("楼栋：" + building);
                        mTvUnit.setVisibility(View.VISIBLE);
                        mTvUnit.setText("请选择单元");
                        mTvRoom.setVisibility(View.GONE);
                        mViewPagerAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(1);
                        break;
                    case "com.zenrotec.Property.Activity.inventory.FragmentUnit":
                        mUnitId = intent.getStringExtra("UnitID");
                        String unit = intent.getStringExtra("UnitName");
                        mTvUnit.setText("单元：" + unit);
                        mTvRoom.setVisibility(View.VISIBLE);
                        mTvRoom.setText("请选择房屋");
                        // The room page is appended at position 2 and shown, so the user moves
                        // from unit to room selection.
                        if (mFragmentRoom == null) {
                            mFragmentRoom = new FragmentRoom();
                            mFragmentLists.add(2, mFragmentRoom);
                        } else {
                            mFragmentLists.add(2, mFragmentRoom);
                        }
                        mViewPagerAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(2);
                        break;
                    case "com.zenrotec.Property.Activity.inventory.FragmentRoom":
                        // Stores the room id and name read by the confirm button and by commit;
                        // the room page is re-added because the list was cleared at the top, and
                        // the page does not change.
                        mRoomId = intent.getStringExtra("RoomID");
                        mRoomName = intent.getStringExtra("RoomName");
                        mTvRoom.setText("房屋：" + mRoomName);
                        if (mFragmentRoom == null) {
                            mFragmentRoom = new FragmentRoom();
                            mFragmentLists.add(2, mFragmentRoom);
                        } else {
                            mFragmentLists.add(2, mFragmentRoom);
                        }
                        break;
                }
            }
        }
    }
}
