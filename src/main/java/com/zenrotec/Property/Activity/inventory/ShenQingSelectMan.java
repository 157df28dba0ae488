/*
 * Lets the user pick at most five approvers from a list fetched from the server, then posts the
 * choice on EventBus and closes. initView reads the caller's extras and loads "frequently used"
 * approver IDs from a local SQLite table chosen by the Status extra. It then attaches the adapter
 * and requests the list. The handler builds one group ("all") or two groups ("common" first, then
 * "all") in mData. The common group holds the very same ShenPiManDetails objects as the all group.
 * So the isChecked flag on each object is the shared checked state, and mSelectMans is kept in
 * step with it on every toggle.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.Activity.eventbus.SelectMenBX;
import com.zenrotec.Property.Activity.eventbus.SelectMenCG;
import com.zenrotec.Property.Activity.eventbus.SelectMenSQ;
import com.zenrotec.Property.Activity.eventbus.SelectMenSearch;
import com.zenrotec.Property.Activity.eventbus.newpolling.SelectShenPiMan;
import com.zenrotec.Property.Activity.eventbus.newpolling.SelectShenPiManKxsq;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Entities.ShenPiMan;
import com.zenrotec.business.Entities.ShenPiManDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShenQingSelectMan extends DefaultBaseActivity {
    private ExpandableListView mElv;
    private ImageButton mIBtnBack;
    /**
     * Groups shown by SimpleAdapter: one group when there is no history, otherwise the common
     * group at index 0 and the all group at index 1.
     */
    private List<ShenPiMan> mData;
    private SimpleAdapter mAdapter;
    /**
     * Full approver list from the server; the "all" group and the search screen both use this same
     * list object.
     */
    private List<ShenPiManDetails> mDatas;
    /**
     * Current selection, seeded from the caller's "SelectMenSQ" extra; its entries may be
     * different objects from the list rows, which is why removal also matches by ID.
     */
    private List<ShenPiManDetails> mSelectMans;
    private TextView mTvTitle, mTvCount;
    private TextView mTv1, mTv2, mTv3;
    private SQLiteDatabase mDatabase;
    private ZenroTecDBhelp mHelp;
    private String mCid;
    private String mFromClass;
    private RelativeLayout mRe;
    /**
     * Rows from mDatas whose ID is in mHistoryIds, held by reference, so checking one here also
     * checks it in the all group.
     */
    private List<ShenPiManDetails> mCopyDatas;
    /**
     * True when every common approver is checked; drives the group-0 icon and decides whether
     * selectAll clears or fills.
     */
    private boolean isSelectAll = false;
    /**
     * mTempIds is scratch space for selectAll; mTempIds2 holds incoming selected IDs whose rows
     * have not yet been drawn and marked checked.
     */
    private List<String> mTempIds, mTempIds2;
    /**
     * Deduplicated IDs read from the local history table for the current phone number.
     */
    private List<String> mHistoryIds;
    /**
     * From the "Status" extra, -1 if absent; picks the history table, the back target and the
     * event type posted on confirm.
     */
    private int mStatus;
    private TextView mTvEmptyData;
    //创建服务、
    private InventoryServices mServices;
    /**
     * Receives the result of obtainShenPiMan and closes the loading view whatever the outcome.
     */
    Handler Contacts_handler = new Handler() {
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                // 2000: 审批人列表获取成功；1001、2001: 请求失败
                case BaseServices.DATA_SUCCESS:
                    Object obj = msg.obj;
                    if (obj != null) {
                        // Clearing first leaves mDatas holding exactly the server list.
                        mDatas.clear();
                        mDatas.addAll((List<ShenPiManDetails>) obj);
                        if (mHistoryIds.isEmpty()) {
                            mData.add(new ShenPiMan("全部审批人", mDatas));
                            mElv.expandGroup(0);
                        } else {
                            // Example: history IDs a and b with a server list of a and c puts only
                            // a into the common group; history IDs missing from the server list
                            // are dropped.
                            for (ShenPiManDetails data : mDatas) {
                                if (mHistoryIds.contains(data.ID)) {
                                    mCopyDatas.add(data);
                                }
                            }
                            // The common group goes in first because getGroupView puts the
                            // select-all toggle on group 0.
                            mData.add(0, new ShenPiMan("常用审批人", mCopyDatas));
                            mData.add(1, new ShenPiMan("全部审批人", mDatas));
                            mElv.expandGroup(0);
                            mElv.expandGroup(1);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null result hides the list and shows the empty-data text instead.
                        mElv.setVisibility(View.GONE);
                        mTvEmptyData.setVisibility(View.VISIBLE);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_select_man);
        mData = new ArrayList<>();
        mDatas = new ArrayList<>();
        mCopyDatas = new ArrayList<>();
        mTempIds = new ArrayList<>();
        mTempIds2 = new ArrayList<>();
        mHistoryIds = new ArrayList<>();
        mHelp = new ZenroTecDBhelp(this);
        // The database stays open for the activity; obtainRecordShenPiMan queries it.
        mDatabase = mHelp.getWritableDatabase();
        mServices = new InventoryServices(this);
        mSelectMans = (List<ShenPiManDetails>) getIntent().getSerializableExtra("SelectMenSQ");
        mStatus = getIntent().getIntExtra("Status", -1);
        // FromClass is read only for status 2, and only status-2 branches read mFromClass.
        if (mStatus == 2) {
            mFromClass = getIntent().getStringExtra("FromClass");
        }
        mCid = getIntent().getStringExtra("CID");
        mTvTitle = findViewById(R.id.header_title);
        mTvTitle.setText("请选择");
        mIBtnBack = findViewById(R.id.header_back);
        mElv = findViewById(R.id.elv_listview);
        mTvCount = findViewById(R.id.tv_count);
        mTv1 = findViewById(R.id.tv1);
        mTv2 = findViewById(R.id.tv_commit);
        mTv3 = findViewById(R.id.tv3);
        mRe = findViewById(R.id.rl_editText);
        mTvEmptyData = findViewById(R.id.tv_no_data);
        // The count label starts at the incoming size, and the IDs are queued so each matching row
        // checks itself when first drawn.
        if (mSelectMans != null && !mSelectMans.isEmpty()) {
            mTvCount.setText(String.valueOf(mSelectMans.size()));
            for (ShenPiManDetails data : mSelectMans) {
                mTempIds2.add(data.ID);
            }
        } else {
            mSelectMans = new ArrayList<>();
        }
        if (!EventBus.getDefault().isRegistered(this))//加上判断
        {
            EventBus.getDefault().register(this);
        }
        // History has to be loaded before the response arrives, because the handler branches on
        // mHistoryIds; the adapter must be set before the handler expands groups.
        obtainRecordShenPiMan();
        initAdapter();
        // Without a connection no request is sent and the list stays empty.
        if (iSInternetState) {
            showLoading();
            mServices.obtainShenPiMan(mTel, mToken,mCid, mStatus, Contacts_handler);
        }
    }

    /**
     * Maps mStatus to a history table; an unknown status, or status 2 with an unrecognised
     * FromClass, leaves the table null and loads nothing.
     */
    private void obtainRecordShenPiMan() {
        String tableName = null;
        switch (mStatus) {
            case 0://新增申请
                tableName = "ShenPiManLY";
                break;
            case 1://采购
                tableName = "ShenPiManCG";
                break;
            case 2:
                // Status 2 needs the FromClass extra: equals is called on mFromClass, which is
                // null when the extra is missing.
                if (mFromClass.equals("KX_ShenQing_Main")) {
                    tableName = "ShenPiManXJ";
                }
                if (mFromClass.equals("KX_ShenQingCommit")) {
                    tableName = "ShenPiManXJKXSQ";
                }

                break;
            case 3://报销
                tableName = "ShenPiManBX";
                break;
        }
        if (tableName == null) return;
        // Reads the ID column of rows whose Tel equals mTel; the contains check below drops
        // duplicate IDs.
        Cursor cursor = mDatabase.query(tableName, new String[]{"ID"}, "Tel=?", new String[]{mTel}, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("ID"));
            if (!mHistoryIds.contains(id)) {
                mHistoryIds.add(id);
            }
        }
        cursor.close();
    }

    private void initAdapter() {
        mAdapter = new SimpleAdapter();
        mElv.setAdapter(mAdapter);
        mElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The listener runs before the list toggles the group, so negating the current
                // state records the state after the click; getGroupView draws the arrow from it.
                // Returning false keeps the default expand and collapse.
                mData.get(groupPosition).isExpand = !mElv.isGroupExpanded(groupPosition);
                return false;
            }
        });
        mElv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // Returning false leaves the list's default child handling in place.
                resetStatus(groupPosition, childPosition);
                return false;
            }
        });
    }

    /**
     * 点击改变该人的选中状态
     *
     * @param groupPosition
     * @param childPosition
     */
    void resetStatus(int groupPosition, int childPosition) {
        // The common and all groups share objects, so toggling a person in either group checks or
        // unchecks them in both.
        ShenPiManDetails detail = mData.get(groupPosition).ShenPiManDetails.get(childPosition);
        boolean isSelect = detail.isChecked;
        // The limit is checked against the count label: when it shows "5", only an uncheck gets
        // through.
        if (mTvCount.getText().equals("5") && !isSelect) {
            showTip("审批人不超过5个");
            return;
        }
        if (isSelect) {
            unselect(detail);
        } else {
            mSelectMans.add(detail);
        }
        detail.isChecked = !isSelect;
        // Recomputed after every toggle so the select-all icon follows single-row changes.
        isSelectAll();
        mAdapter.notifyDataSetChanged();
        mTvCount.setText(String.valueOf(mSelectMans.size()));
    }

    /** Removes the person, also the copy of the same ID passed in through "SelectMenSQ". */
    private void unselect(ShenPiManDetails man) {
        // Walking from the end means removing an item does not shift the ones still to be visited;
        // the identity test also covers entries whose ID is null.
        for (int i = mSelectMans.size() - 1; i >= 0; i--) {
            if (mSelectMans.get(i) == man || man.ID != null && man.ID.equals(mSelectMans.get(i).ID)) {
                mSelectMans.remove(i);
            }
        }
    }

    /**
     * Toggles the whole common group: a second call clears what the first one added.
     */
    void selectAll() {
        if (isSelectAll) {
            // Clearing unchecks each common approver and removes every selected entry with the
            // same object or ID.
            for (ShenPiManDetails copyData : mCopyDatas) {
                copyData.isChecked = false;
                unselect(copyData);
            }
        } else {
            // Only selected people outside the history count against the limit, because the whole
            // common group is added in their place. Example: two outsiders selected plus a common
            // group of four gives 6, more than 5, so the fill is refused.
            int count = 0;
            for (ShenPiManDetails data : mSelectMans) {
                if (!mHistoryIds.contains(data.ID)) {
                    count++;
                }
            }
            if (count + mCopyDatas.size() > 5) {
                showTip("审批人不超过5个");
                return;
            }

            // A snapshot of the selected IDs keeps a common approver who is already selected from
            // being added twice.
            mTempIds.clear();
            for (ShenPiManDetails data : mSelectMans) {
                mTempIds.add(data.ID);
            }
            for (ShenPiManDetails copyData : mCopyDatas) {
                if (!mTempIds.contains(copyData.ID)) {
                    mSelectMans.add(copyData);
                }
                copyData.isChecked = true;
            }
        }
        // The refused case returns early, so the flag flips only after a real clear or fill.
        isSelectAll = !isSelectAll;
        mTvCount.setText(String.valueOf(mSelectMans.size()));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 是否为全选状态,影响顶部全选框状态
     */
    void isSelectAll() {
        // Stays true only if every common approver is checked; with an empty common group the loop
        // never runs and the flag keeps its previous value.
        for (ShenPiManDetails copyData : mCopyDatas) {
            if (!copyData.isChecked) {
                isSelectAll = false;
                return;
            }
            isSelectAll = true;
        }
    }


    /**
     * Sticky main-thread subscriber: it receives the ID picked on the search screen even if that
     * event was posted before registration. It checks the first matching row and appends a new
     * details object built from that row's staff fields.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SelectMenSearch message) {
        String ID = message.getMessage();
        for (ShenPiManDetails data : mDatas) {
            if (data != null) {
                if (data.ID.equals(ID)) {
                    data.isChecked = true;
                    mSelectMans.add(new ShenPiManDetails(data.StaffID, data.StaffName, data.StaffImg));
                    break;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        mTvCount.setText(mSelectMans.size() + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initEvent() {
        mRe.setOnClickListener(this);
        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        mTv3.setOnClickListener(this);
        mTvCount.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    /**
     * Starts the given screen with a fresh intent; this activity is not finished here.
     */
    private void back(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Statuses 0, 1 and 3 go to their add screens; status 2 and any other value just
                // finish.
                if (mStatus == 0) {
                    back(ShenQingAdd.class);
                } else if (mStatus == 1) {
                    back(CaiGouAdd.class);
                } else if (mStatus == 3) {
                    back(BaoXiaoAdd.class);
                } else {
                    finish();
                }
                break;
            case R.id.rl_editText:
                // Search needs a loaded list; it receives the full list and the current selection
                // as Serializable extras.
                if (mDatas == null || mDatas.isEmpty()) {
                    showTip("当前小区暂未设置审批人");
                    return;
                }
                startActivity(new Intent(this, ShenQingSelectManSearch.class)
                        .putExtra("Size1", (Serializable) mDatas)
                        .putExtra("Size2", (Serializable) mSelectMans));
                break;
            case R.id.tv1:
            case R.id.tv_count:
            case R.id.tv_commit:
            case R.id.tv3:
                // All four views act as confirm, and an empty selection is refused.
                if (mSelectMans.size() == 0) {
                    showTip("请选择审批人");
                    return;
                }
                Log.e("iopiop", "确认选择mSelectMans==" + mSelectMans.size());
                // The event type follows mStatus; any status other than 0, 1 or 2, including -1,
                // posts SelectMenBX. Status 2 with an unrecognised FromClass posts nothing but
                // still finishes.
                if (mStatus == 0) {
                    EventBus.getDefault().post(new SelectMenSQ(1, null, null, null, mSelectMans));
                } else if (mStatus == 1) {
                    EventBus.getDefault().post(new SelectMenCG(mSelectMans));
                } else if (mStatus == 2) {
                    if (mFromClass.equals("KX_ShenQing_Main")) {
                        EventBus.getDefault().post(new SelectShenPiMan(mSelectMans));
                    }
                    if (mFromClass.equals("KX_ShenQingCommit")) {
                        EventBus.getDefault().post(new SelectShenPiManKxsq(mSelectMans));
                    }

                } else {
                    EventBus.getDefault().post(new SelectMenBX(mSelectMans));
                }
                finish();
                break;
        }
    }

    /**
     * Reads mData directly, so every change to the groups or to isChecked needs
     * notifyDataSetChanged to show.
     */
    class SimpleAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mData.get(groupPosition).ShenPiManDetails.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        @Override
        public ShenPiManDetails getChild(int groupPosition, int childPosition) {
            ShenPiMan thisGroup = mData.get(groupPosition);
            return thisGroup.ShenPiManDetails.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // IDs are positions, matching hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(ShenQingSelectMan.this,
                    convertView, parent, R.layout.list_item_shenpiren_title, groupPosition);
            if (mData.get(groupPosition).isExpand) {
                ((ImageView) holder.getView(R.id.iv_arrows)).setImageResource(R.mipmap.up_arrows);
            } else {
                ((ImageView) holder.getView(R.id.iv_arrows)).setImageResource(R.mipmap.down_arrows);
            }
            // Group 0 is the common group only when history exists, so only then does its icon act
            // as a select-all toggle; otherwise it stays a static icon.
            if (!mHistoryIds.isEmpty()) {
                if (groupPosition == 0) {
                    if (isSelectAll) {
                        ((ImageView) holder.getView(R.id.iv)).setImageResource(R.mipmap.selected);
                    } else {
                        ((ImageView) holder.getView(R.id.iv)).setImageResource(R.mipmap.unselected);
                    }
                    // The click listener is attached again on every bind of group 0.
                    holder.getView(R.id.iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectAll();
                        }
                    });
                } else {
                    ((ImageView) holder.getView(R.id.iv)).setImageResource(R.mipmap.shenpiren);
                }
            } else {
                ((ImageView) holder.getView(R.id.iv)).setImageResource(R.mipmap.shenpiren);
            }
            holder.setText(R.id.tv, mData.get(groupPosition).title);
            return holder.getConvertView();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            BaseViewHolder holder = BaseViewHolder.get(ShenQingSelectMan.this, convertView,
                    parent, R.layout.list_item_shenpiren_content, groupPosition);
            ShenPiManDetails data = getChild(groupPosition, childPosition);
            // IDs passed in through the "SelectMenSQ" extra are marked checked the first time their
            // row is drawn, so earlier choices show as selected.
            if (mTempIds2.contains(data.ID)) {
                data.isChecked = true;
                mTempIds2.remove(data.ID);
            }
            if (data.isChecked) {
                ((ImageView) holder.getView(R.id.iv)).setImageResource(R.mipmap.selected);
            } else {
                ((ImageView) holder.getView(R.id.iv)).setImageResource(R.mipmap.unselected);
            }
            // An empty StaffImg shows the default picture; otherwise Glide loads the URL built by
            // BaseServices.GetImageUrl.
            if (TextUtils.isEmpty(data.StaffImg)) {
                ((ImageView) holder.getView(R.id.iv_pic)).setImageResource(R.mipmap.default_pic);
            } else {
                BaseServices baseServices = new BaseServices();
                Glide.with(ShenQingSelectMan.this).load(baseServices.GetImageUrl(data.StaffImg)).into((ImageView) holder.getView(R.id.iv_pic));
            }
            holder.setText(R.id.tv_name, data.StaffName);
            holder.setText(R.id.tv_desc, data.Remark);
            return holder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
