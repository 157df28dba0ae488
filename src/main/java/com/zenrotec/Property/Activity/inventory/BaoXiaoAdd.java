/*
 * Builds and submits a reimbursement application for one community. The application holds a list
 * of detail entries, a free-text explanation and up to five chosen approvers. Entries live in
 * mDatas1 and are shown and edited through the inner SimpleAdapter. The community, business-type
 * and purchase-item pickers write into the entry at mCurPosition, which row taps and edit-field
 * touches set before a picker opens. Pending purchase items are fetched per community and arrive
 * on HandlerGoodsCG, and approvers arrive as SelectMenBX events. Submitting checks every entry,
 * turns entries, header and approvers into JSON strings and passes them to commitApply, whose
 * reply on HandlerCommit stores the approvers locally and opens BaoXiao.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zenrotec.Property.Activity.eventbus.SelectMenBX;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AndroidPickView.PickViewUtils;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.commondialog.DialogUtils;
import com.zenrotec.business.Entities.BaoXiaoList;
import com.zenrotec.business.Entities.CaiGouBaoXiao;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.ShenPiManDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mTel, mToken, mSid, mSname, iSInternetState and showTip are not declared here and are read from
 * DefaultBaseActivity. initView must bind the views before initEvent attaches listeners to them.
 */
public class BaoXiaoAdd extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvCommit;
    private CustomerListView mLvTemple;
    private EditText mEtRemark;
    private ImageButton mIBtnInsert;//添加模板
    /**
     * Backing list of SimpleAdapter. Type 1 entries use et1, et2, et3 and tv1. Type 2 (purchase)
     * entries use tv1, tv2, tv4, tv5, tv6, et2 and ID. The row delete button is hidden while only
     * one entry remains, so the screen never removes the last entry.
     */
    private ArrayList<BaoXiaoList> mDatas1;
    private SimpleAdapter mAdapter;
    private ImageButton mIBtnSelectMan;//选择审批人
    private RecyclerView mRecyclerView;
    /**
     * Replaced wholesale by the list carried in each SelectMenBX event. RvApprovalAdapter is built
     * on this same list object, so removals through it and clear() here change what the adapter
     * shows.
     */
    private List<ShenPiManDetails> mSelectedMans;//已选择的人员集合
    private RvApprovalAdapter mSelectManAdapter;
    private TextView mTvCount;//显示报销说明已输入字数
    private InventoryServices mServices;
    //成功返回码：2000；失败返回码：1001、2001
    Handler HandlerCommit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("提交失败，稍后请重新提交");
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip("提交成功");
                    SQLiteDatabase database = new ZenroTecDBhelp(BaoXiaoAdd.this).getWritableDatabase();
                    // A single ContentValues is reused; each put overwrites the same keys, so
                    // every insert carries the current approver's values.
                    ContentValues values = new ContentValues();
                    for (ShenPiManDetails item : mSelectedMans) {
                        values.put("Tel", mTel);
                        values.put("ID", item.ID);
                        values.put("Remark", item.Remark);
                        values.put("STAFFNAME", item.StaffName);
                        values.put("StaffImg", item.StaffImg);
                        database.insert("ShenPiManBX", null, values);
                    }
                    startActivity(new Intent(BaoXiaoAdd.this, BaoXiao.class));
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("提交失败，稍后请重新提交");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private SimpleDateFormat mFormat;//日期时间格式
    private Calendar mStartTime;//日期起始时间
    private Calendar mEndTime;//日期结束时间
    private Calendar mCurTime;//当前时间
    /**
     * 1 for an ordinary reimbursement and 2 for a purchase reimbursement, set from the
     * business-type picker.
     */
    private int mCurType = 1;
    private OptionsPickerView mPvSelectCommunity;//选择小区
    private OptionsPickerView mPvYWType;//选择业务类型
    private List<FeeQuery> mCommunityDatas;
    private List<String> mYWTypeDatas;
    private TextView mTvSelectCommunity;
    private String mCurCid;
    private String mCurCname;
    /**
     * Index into mDatas1 that the date, business-type and purchase pickers and the shared text
     * watcher write to. Any handler that opens one of these must set it first.
     */
    private int mCurPosition = 0;
    private List<CaiGouBaoXiao> mBaoxiaoDatas;
    private List<String> mBaoxiaoStr;
    private OptionsPickerView mPvBaoxiao;
    /**
     * Stays -1 until the user touches one of the three row edit fields, and the shared watcher
     * writes nothing while it is -1. 1, 2 and 3 route typed text to et1, et2 and et3.
     */
    private int mEtType = -1;
    /**
     * Two fixed decimals with US symbols, so the decimal separator is always a dot and the output
     * can go back through Double.parseDouble in plus.
     */
    private DecimalFormat mDecimal;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_caigou_add);

        // The community list, id and name come from the starting Intent. The picker and the
        // mCurCid comparison depend on them.
        mCommunityDatas = (List<FeeQuery>) getIntent().getSerializableExtra("CommunityData");
        mCurCid = getIntent().getStringExtra("CID");
        mCurCname = getIntent().getStringExtra("CName");
        mDatas1 = new ArrayList<>();
        mYWTypeDatas = new ArrayList<>();
        mBaoxiaoDatas = new ArrayList<>();
        mBaoxiaoStr = new ArrayList<>();
        mSelectedMans = new ArrayList<>();
        mServices = new InventoryServices(this);
        TextView tvTitle = (TextView) findViewById(R.id.header_title);
        mTvCommit = (TextView) findViewById(R.id.tv_commit);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        TextView tvAppName = (TextView) findViewById(R.id.tv_application_name);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvTemple = (CustomerListView) findViewById(R.id.lv_listview);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        mIBtnInsert = (ImageButton) findViewById(R.id.ibtn_select_type);
        mIBtnSelectMan = (ImageButton) findViewById(R.id.ibtn_add);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        mTvSelectCommunity = (TextView) findViewById(R.id.tv_community_name);

        tvTitle.setText("报销申请");
        tvAppName.setText(mSname);
        mTvSelectCommunity.setText(mCurCname);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        // Today's year, month and day are cut from the "yyyy-MM-dd" string at fixed offsets 0–4,
        // 5–7 and 8–10.
        mStartTime = Calendar.getInstance();
        mCurTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        //格式化时间
        mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String startTime = mFormat.format(new Date());
        int startY = Integer.parseInt(startTime.substring(0, 4));
        int startM = Integer.parseInt(startTime.substring(5, 7));
        int startD = Integer.parseInt(startTime.substring(8, 10));
        //设置开始与结束的时间
        mStartTime.set(startY - 2, 0, 1);
        mCurTime.set(startY, startM - 1, startD);
        mEndTime.set(startY + 2, 11, 31);
        // Seeds the form with one ordinary-type entry numbered 1. The adapter and pickers below
        // are built on these already-filled lists.
        mDatas1.add(new BaoXiaoList("报销明细(1)", 1, "", "", "", "", "", "普通报销", "", "", "", ""));
        mYWTypeDatas.clear();
        mYWTypeDatas.add("普通报销");
        mYWTypeDatas.add("采购报销");
        initAdapter();
        initCommunityPicker();//初始化选择小区
        initYWTypePicker();//初始化业务类型
        obtainPendingBaoXiaoGoods();
        // mDecimal is set after the fetch starts; it is only read later, by plus and by the
        // purchase picker's callback.
        mDecimal = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
    }

    //获取未报销的采购物品
    private void obtainPendingBaoXiaoGoods() {
        // With no connection nothing is requested. isSuccess then stays true and mBaoxiaoStr stays
        // empty, so tapping a purchase-item field shows the "no pending items" tip.
        if (iSInternetState)
            mServices.obtainBXLists(mTel, mToken, mSid, mCurCid, HandlerGoodsCG);
    }

    //采购报销物品集合的Handler
    boolean isSuccess = true;
    Handler HandlerGoodsCG = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    isSuccess = false;
                    break;
                case BaseServices.DATA_SUCCESS:
                    isSuccess = true;
                    // A success with a null payload keeps the previous item lists and picker as
                    // they were.
                    if (msg.obj != null) {
                        mBaoxiaoStr.clear();
                        mBaoxiaoDatas.clear();
                        List<CaiGouBaoXiao> datas = (List<CaiGouBaoXiao>) msg.obj;
                        mBaoxiaoDatas.addAll(datas);
                        for (CaiGouBaoXiao item : mBaoxiaoDatas) {
                            mBaoxiaoStr.add(item.Context);
                        }
                        // The picker is rebuilt on every non-null success so its wheel matches the
                        // new list. mBaoxiaoStr can only become non-empty here, so a non-empty
                        // list also means mPvBaoxiao exists.
                        initBxPicker();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    isSuccess = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private void initAdapter() {
        mAdapter = new SimpleAdapter();
        mLvTemple.setAdapter(mAdapter);
    }

    //选择了审批人
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectMenBX event) {
        mSelectedMans = event.getSelectedMan();
        // No approvers hides the strip and shows the add button. Five or more hides the add
        // button. Otherwise both are shown.
        if (mSelectedMans.size() <= 0) {//如果没有选择人员
            mRecyclerView.setVisibility(View.GONE);
            mIBtnSelectMan.setVisibility(View.VISIBLE);
        } else {
            if (mSelectedMans.size() >= 5) {//已有审批人达到5人，不可再添加
                mIBtnSelectMan.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mIBtnSelectMan.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        // A new adapter and layout manager are attached on every event, bound to the list that was
        // just received.
        initRecyclerAdapter();
    }

    private void initRecyclerAdapter() {
        mSelectManAdapter = new RvApprovalAdapter(this, mSelectedMans);
        mRecyclerView.setAdapter(mSelectManAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSelectManAdapter.setOnItemDeleteListener(new RvApprovalAdapter.IDeleteItem() {
            @Override
            public void deteleItem(int position) {
                // Removes from the shared mSelectedMans. The count drops below five, so the add
                // button becomes usable again.
                mSelectedMans.remove(position);
                mSelectManAdapter.notifyDataSetChanged();
                if (mIBtnSelectMan.getVisibility() == View.GONE) {
                    mIBtnSelectMan.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the conditional register in initView, so the activity stops receiving
        // SelectMenBX events once destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvCommit.setOnClickListener(this);
        mIBtnInsert.setOnClickListener(this);
        mIBtnSelectMan.setOnClickListener(this);
        mTvSelectCommunity.setOnClickListener(this);

        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length of the untrimmed remark. Submission checks the trimmed text.
                mTvCount.setText(String.valueOf(s.toString().length()));
            }
        });

        //时间选择外部工具类中的接口添加适配器
        PickViewUtils.setOnTimeSelect(new PickViewUtils.ITimeSelect() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Picking the date the entry already has returns early, skipping a list refresh.
                if (!TextUtils.isEmpty(mDatas1.get(mCurPosition).tv1) && mDatas1.get(mCurPosition).tv1.equals(mFormat.format(date))) {
                    return;
                }
                mDatas1.get(mCurPosition).tv1 = mFormat.format(date);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.ibtn_add://选择人员
                // Sends the current approvers so the selection screen can start from them, along
                // with the community id and Status 3.
                startActivity(new Intent(this, ShenQingSelectMan.class).putExtra("SelectMenSQ", (Serializable) mSelectedMans)
                        .putExtra("CID", mCurCid).putExtra("Status",3));
                break;
            case R.id.ibtn_select_type://插入模板
                // The new entry is numbered one past the current count; with two entries it
                // becomes number 3.
                mDatas1.add(new BaoXiaoList("报销明细(" + (mDatas1.size() + 1) + ")", 1, "", "", "", "", "", "普通报销", "", "", "", ""));
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_commit:
                // Running total of all entry amounts, rounded to two decimals after each addition
                // through plus.
                double totalMoney = 0.0;
                for (BaoXiaoList item : mDatas1) {
                    if (item.type == 1) {
                        // Ordinary entries need a description, date, explanation and amount.
                        // Purchase entries need a date, explanation, amount, item name, unit price
                        // and count. The first incomplete entry stops the whole submission.
                        if (TextUtils.isEmpty(item.et1)
                                || TextUtils.isEmpty(item.tv1)
                                || TextUtils.isEmpty(item.et2)
                                || TextUtils.isEmpty(item.et3)) {
                            showTip("请填写完所有内容项");
                            return;
                        }
                    } else {
                        if (TextUtils.isEmpty(item.tv1)
                                || TextUtils.isEmpty(item.et2)
                                || TextUtils.isEmpty(item.tv2)
                                || TextUtils.isEmpty(item.tv4)
                                || TextUtils.isEmpty(item.tv5)
                                || TextUtils.isEmpty(item.tv6)) {
                            showTip("请填写完所有内容项");
                            return;
                        }
                    }
                }
                String remark = mEtRemark.getText().toString().trim();
                // A remark of only spaces trims to empty and is rejected.
                if (TextUtils.isEmpty(remark)) {
                    showTip("请填写报销说明");
                    return;
                }
                if (mSelectedMans.isEmpty()) {
                    showTip("请选择审批人");
                    return;
                }
                // One JSON object per entry, in list order. The fields each type requires are the
                // ones checked above.
                JSONArray moders = new JSONArray();
                for (BaoXiaoList item : mDatas1) {
                    JSONObject moder = new JSONObject();
                    try {
                        moder.put("CID", mCurCid);
                        moder.put("Context", item.et1);
                        moder.put("Remark", item.et2);
                        moder.put("PDate", item.tv1);
                        if (item.type == 1) {
                            moder.put("Money", item.et3);
                            moder.put("Types", "1");
                            // An amount such as "1.2.3" throws NumberFormatException. The
                            // submission then stops with a tip before anything is sent.
                            totalMoney = plus(totalMoney,Double.parseDouble(item.et3));
                        } else {
                            moder.put("Types", "2");
                            moder.put("Money", item.tv2);
                            moder.put("TID", item.ID);
                            // tv2 was produced by mDecimal, so for picker-filled entries it is
                            // always a dot-separated number that parses.
                            totalMoney = plus(totalMoney,Double.parseDouble(item.tv2));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        showTip("请填写正确的金额");
                        return;
                    }
                    moders.put(moder);
                }

                JSONObject applys = new JSONObject();
                try {
                    applys.put("CID", mCurCid);
                    applys.put("ApplicantID", mSid);
                    applys.put("ApplicantName", mSname);
                    // The header carries Status 0 and the rounded total of every entry's amount.
                    applys.put("Status", 0);
                    applys.put("Tel", mTel);
                    applys.put("Money", totalMoney);
                    applys.put("Remark", remark);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray auditorIds = new JSONArray();
                // Each approver is sent with only StaffID and StaffName.
                for (ShenPiManDetails item : mSelectedMans) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("StaffID", item.StaffID);
                        object.put("StaffName", item.StaffName);
                        auditorIds.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The header, entries and approvers go as three JSON strings. The reply comes back
                // on HandlerCommit.
                mServices.commitApply(mTel, mToken, applys.toString(), moders.toString(), auditorIds.toString(), HandlerCommit);

                break;
            case R.id.tv_community_name:
                mPvSelectCommunity.show();
                break;
        }
    }

    //金额相加
    private double plus(double num1,double num2){
        // Rounds the sum to two decimals through a string round trip. For example, 1.1 + 2.2 gives
        // 3.3000000000000003, which formats to "3.30" and parses back to 3.3.
        return Double.parseDouble(mDecimal.format(num1+num2));
    }
    //初始化选择小区
    private void initCommunityPicker() {
        mPvSelectCommunity = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Choosing the community already in use does nothing. Any other choice asks for
                // confirmation first, because switching discards the form.
                if (mCurCid.equals(mCommunityDatas.get(options1).Id)) {
                    return;
                }
                DialogUtils.secondConfirm(BaoXiaoAdd.this, "确认切换小区？\n切换小区后会清空当前已填写数据", new DialogUtils.IDialogListener() {
                    @Override
                    public void confirm() {
                        mCurCid = mCommunityDatas.get(options1).Id;
                        mCurCname = mCommunityDatas.get(options1).Name;
                        mTvSelectCommunity.setText(mCurCname);
                        // Confirming resets the approvers and the add button, and resets the
                        // entries to a single fresh entry numbered 1.
                        mSelectedMans.clear();
                        mIBtnSelectMan.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        if (mSelectManAdapter != null) {
                            mSelectManAdapter.notifyDataSetChanged();
                        }
                        mDatas1.clear();
                        mDatas1.add(new BaoXiaoList("报销明细(1)", 1, "", "", "", "", "", "普通报销", "", "", "", ""));
                        mAdapter.notifyDataSetChanged();
                        // Pending purchase items belong to a community, so they are requested
                        // again for the new mCurCid.
                        obtainPendingBaoXiaoGoods();
                    }
                    @Override
                    public void cancel() {

                    }
                });

            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvcancel = (TextView) v.findViewById(R.id.tv_cancel);
                final TextView tvconfirm = (TextView) v.findViewById(R.id.tv_confirm);
                TextView tvtitle = (TextView) v.findViewById(R.id.tv_title);
                tvtitle.setText("小区");
                tvconfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the wheel's current choice to the select listener
                        // above; dismiss then closes the picker.
                        mPvSelectCommunity.returnData();
                        mPvSelectCommunity.dismiss();
                    }
                });
                tvcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvSelectCommunity.dismiss();
                    }
                });
            }
        }).isDialog(false).setOutSideCancelable(false).build();
        mPvSelectCommunity.setPicker(mCommunityDatas);
    }

    //选择业务类型
    private void initYWTypePicker() {
        mPvYWType = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Maps the chosen label to entry type 1 or 2. Fields filled under the old type
                // stay on the entry.
                mCurType = mYWTypeDatas.get(options1).equals("普通报销") ? 1 : 2;
                mDatas1.get(mCurPosition).type = mCurType;
                mAdapter.notifyDataSetChanged();
            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvcancel = (TextView) v.findViewById(R.id.tv_cancel);
                final TextView tvconfirm = (TextView) v.findViewById(R.id.tv_confirm);
                TextView tvtitle = (TextView) v.findViewById(R.id.tv_title);
                tvtitle.setText("选择业务类型");
                tvconfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvYWType.returnData();
                        mPvYWType.dismiss();
                    }
                });
                tvcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvYWType.dismiss();
                    }
                });
            }
        }).isDialog(false).setOutSideCancelable(false).build();
        mPvYWType.setPicker(mYWTypeDatas);
    }

    //选择报销物品
    private void initBxPicker() {
        mPvBaoxiao= new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Choosing the item the entry already shows returns without changes.
                if (!TextUtils.isEmpty(mDatas1.get(mCurPosition).tv4) && mDatas1.get(mCurPosition).tv4.equals(mBaoxiaoDatas.get(options1).Context)){
                    return;
                }
                CaiGouBaoXiao item = mBaoxiaoDatas.get(options1);
                // The line amount is unit price times count. For example, 12.5 × 4 gives 50.0,
                // stored in tv2 as "50.00".
                double money = item.Money * item.Cnt;
                mDatas1.get(mCurPosition).et2="暂无费用说明";
                // Uses the first ten characters of CreateDay as the entry date, so CreateDay must
                // be at least ten characters long.
                mDatas1.get(mCurPosition).tv1 = item.CreateDay.substring(0,10);
                mDatas1.get(mCurPosition).tv4 = item.Context;
                mDatas1.get(mCurPosition).tv5 = mDecimal.format(item.Money);
                mDatas1.get(mCurPosition).tv6 =String.valueOf(item.Cnt);
                mDatas1.get(mCurPosition).tv2 =mDecimal.format(money);
                mDatas1.get(mCurPosition).ID = item.ID;
                // Builds a multi-line summary of item, brand, model, unit price and count. It is
                // sent as the entry's Context when submitting.
                mDatas1.get(mCurPosition).et1 ="物资："+item.Context+"\n品牌："+item.Brand+"\n型号："+item.Model+"\n单价："+item.Money+"\n数量："+item.Cnt;
                mAdapter.notifyDataSetChanged();
            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvcancel = (TextView) v.findViewById(R.id.tv_cancel);
                final TextView tvconfirm = (TextView) v.findViewById(R.id.tv_confirm);
                TextView tvtitle = (TextView) v.findViewById(R.id.tv_title);
                tvtitle.setText("选择采购物品");
                tvconfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvBaoxiao.returnData();
                        mPvBaoxiao.dismiss();
                    }
                });
                tvcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvBaoxiao.dismiss();
                    }
                });
            }
        }).isDialog(false).setOutSideCancelable(false).build();
        mPvBaoxiao.setPicker(mBaoxiaoStr);
    }

    private void openSelectDate() {
        // The flag array enables only year, month and day. The range and starting day come from
        // the calendars set in initView.
        PickViewUtils.showTimePickView(this, "选择日期", new boolean[]{true, true, true, false, false, false}, mCurTime, mStartTime, mEndTime);
    }

    /**
     * Renders each entry of mDatas1 and writes edits, picker taps and deletions back into that
     * list.
     */
    class SimpleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas1.size();
        }

        @Override
        public BaoXiaoList getItem(int position) {
            return mDatas1.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(BaoXiaoAdd.this).inflate(R.layout.list_item_baoxiao_moban, parent, false);
                holder = new ViewHolder();
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvDelete = convertView.findViewById(R.id.tv_delete);
                holder.et11 = convertView.findViewById(R.id.et_shixiang);
                holder.et22 = convertView.findViewById(R.id.et_shuoming);
                holder.tv21 = convertView.findViewById(R.id.tv_shuoming2);
                holder.et33 = convertView.findViewById(R.id.et_money);
                holder.tv11 = convertView.findViewById(R.id.tv_select_time);
                holder.tv12 = convertView.findViewById(R.id.tv_select_time2);
                holder.tv22 = convertView.findViewById(R.id.tv_money);
                holder.tv33 = convertView.findViewById(R.id.tv_yewuleixing);
                holder.tv44 = convertView.findViewById(R.id.tv_caigou);
                holder.tv55 = convertView.findViewById(R.id.tv_danjia);
                holder.tv66 = convertView.findViewById(R.id.tv_shuliang);
                holder.rl = convertView.findViewById(R.id.rl);
                holder.rl_shixiang = convertView.findViewById(R.id.rl_shixiang);
                holder.rl_select_time1 = convertView.findViewById(R.id.rl_time);
                holder.rl_select_time2 = convertView.findViewById(R.id.rl_time2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row still holds the watcher from its previous position. It is removed
                // before the setText calls below, so loading this entry's text is not written back
                // into mDatas1 and watchers do not pile up.
                Object listener = holder.et11.getTag();
                if (listener instanceof TextWatcher) {
                    holder.et11.removeTextChangedListener((TextWatcher) listener);
                    holder.et22.removeTextChangedListener((TextWatcher) listener);
                    holder.et33.removeTextChangedListener((TextWatcher) listener);
                }
            }

            // Hiding delete when only one entry is left keeps at least one entry on the form.
            if (mDatas1.size() == 1) {
                holder.tvDelete.setVisibility(View.GONE);
            } else {
                holder.tvDelete.setVisibility(View.VISIBLE);
            }
            // Shows only the views that match the entry type. For purchase entries, the
            // explanation, date and amount are read-only text fields filled by the purchase-item
            // picker.
            if (getItem(position).type == 1) {
                holder.tv33.setText("普通报销");
                holder.rl_shixiang.setVisibility(View.VISIBLE);
                holder.et11.setText(getItem(position).et1);
                holder.et22.setVisibility(View.VISIBLE);
                holder.tv21.setVisibility(View.GONE);
                holder.et22.setText(getItem(position).et2);
                holder.et33.setVisibility(View.VISIBLE);
                holder.tv22.setVisibility(View.GONE);
                holder.rl.setVisibility(View.GONE);
                holder.rl_select_time2.setVisibility(View.GONE);
                holder.rl_select_time1.setVisibility(View.VISIBLE);
                holder.tv11.setText(getItem(position).tv1);
                holder.tv11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The date picker writes to mCurPosition, so the row index is recorded
                        // before it opens.
                        mCurPosition = position;
                        openSelectDate();
                    }
                });

            } else {
                holder.tv33.setText("采购报销");
                holder.rl_shixiang.setVisibility(View.GONE);
                holder.et22.setVisibility(View.GONE);
                holder.tv21.setVisibility(View.VISIBLE);
                holder.et33.setVisibility(View.GONE);
                holder.tv21.setText(getItem(position).et2);
                holder.rl_select_time1.setVisibility(View.GONE);
                holder.rl_select_time2.setVisibility(View.VISIBLE);
                holder.rl.setVisibility(View.VISIBLE);
                holder.tv22.setVisibility(View.VISIBLE);
                holder.tv12.setText(getItem(position).tv1);
                holder.tv22.setText(getItem(position).tv2);
                holder.tv44.setText(getItem(position).tv4);
                holder.tv55.setText(getItem(position).tv5);
                holder.tv66.setText(getItem(position).tv6);
            }

            holder.tvName.setText(getItem(position).tv);
            // et33 is filled for both types; it is only visible for ordinary entries.
            holder.et33.setText(getItem(position).et3);
            holder.tv33.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurPosition = position;
                    mPvYWType.show();
                }
            });
            holder.tv44.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks the picker after a failed fetch or when there are no pending items.
                    // In both cases mPvBaoxiao may not exist yet.
                    if (!isSuccess){
                        showTip("获取未报销的采购物品失败，请退出重新获取");
                        return;
                    }
                    if (mBaoxiaoStr.isEmpty()){
                        showTip("暂无未报销的采购物品");
                        return;
                    }
                    mCurPosition = position;
                    mPvBaoxiao.show();
                }
            });
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry and renumbers the ones that moved up. Deleting the second
                    // of four renames the former third and fourth to 2 and 3.
                    mDatas1.remove(position);
                    for (int x = 0; x < mDatas1.size(); x++) {
                        if (position <= x) {
                            mDatas1.get(x).tv = "报销明细(" + (x + 1) + ")";
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
            // One watcher is shared by all three edit fields of this row. mEtType, set by the last
            // touch, selects the target field. Text is stored only when mCurPosition still equals
            // this row's position.
            TextWatcher listener = new SimpeTextWather() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (mEtType == -1) {
                        return;
                    }
                    if (mCurPosition == position) {
                        if (mEtType == 1) {
                            mDatas1.get(mCurPosition).et1 = s.toString();
                        } else if (mEtType == 2) {
                            mDatas1.get(mCurPosition).et2 = s.toString();
                        } else {
                            mDatas1.get(mCurPosition).et3 = s.toString();
                        }
                    }
                }
            };

            holder.et11.addTextChangedListener(listener);
            holder.et22.addTextChangedListener(listener);
            holder.et33.addTextChangedListener(listener);
            // The watcher is stored as the tag; on recycle only et11's tag is read, and it is
            // removed from all three fields.
            holder.et11.setTag(listener);
            holder.et22.setTag(listener);
            holder.et33.setTag(listener);

            // Records which field and row the user is about to edit. Returning false lets the
            // EditText still handle the touch for focus and cursor.
            holder.et11.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mEtType = 1;
                    mCurPosition = position;
                    return false;
                }
            });
            holder.et22.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mEtType = 2;
                    mCurPosition = position;
                    return false;
                }
            });
            holder.et33.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mEtType = 3;
                    mCurPosition = position;
                    return false;
                }
            });
            return convertView;
        }

        /**
         * Caches a row's views on first inflation so recycled rows skip the findViewById calls.
         */
        class ViewHolder {
            TextView tvName;
            TextView tvDelete;
            EditText et11;
            EditText et22;
            EditText et33;
            TextView tv11;
            TextView tv12;
            TextView tv21;
            TextView tv22;
            TextView tv33;
            TextView tv44;
            TextView tv55;
            TextView tv66;
            RelativeLayout rl_shixiang;
            RelativeLayout rl;
            RelativeLayout rl_select_time1;
            RelativeLayout rl_select_time2;
        }
    }

    /**
     * Gives empty bodies to the two unused TextWatcher callbacks, so the row watcher only has to
     * implement afterTextChanged.
     */
    public abstract static class SimpeTextWather implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

}
