/*
 * Shows the communities a user can open doors in, loading them from a service when online and from
 * a local SQLite cache, keyed by phone number, when offline. initView builds the views, opens the
 * database only if storage permission is already held (otherwise after it is granted), sets up the
 * adapter and calls obtainData. Server replies reach HandlerGetCommunity, which replaces the
 * shared list, caches it when no rows exist yet for this number, and refreshes the adapter.
 * Tapping a row checks location permission and then passes the community id and name on to
 * DevicesList.
 */
package com.zenrotec.Property.Activity.EntranceGuard;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.EntranceGuard_Services;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class EntranceGuardList extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ListView mLvCommunityInfo;
    private TextView mTvNoNet, mTvEmptyData;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Filled both from the cache rows and from the server reply; the adapter is built over this
     * same list, and notifyDataSetChanged is called after each fill.
     */
    private List<FeeQuery> mCommunityDatas;
    private BaseListViewAdapter<FeeQuery> mAdapter;
    private EntranceGuard_Services mServices;
    /**
     * Stays null until storage permission is held, so obtainData and the handler check it before
     * any query or insert.
     */
    private SQLiteDatabase mDatabase;
    private ZenroTecDBhelp mHelp;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_entrance_guard_communitylist);
        //初始化集合
        mCommunityDatas = new ArrayList<>();
        //初始化服务
        mServices = new EntranceGuard_Services(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("小区");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvCommunityInfo = (ListView) findViewById(R.id.lv_listview);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        mTvEmptyData = (TextView) findViewById(R.id.tv_no_data);
        //初始化刷新控件
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Without storage permission the database is opened later, only from the permission
        // callback; until then obtainData below has no cache to read offline.
        if (isHasPermission(this, Permission.WRITE_EXTERNAL_STORAGE)) {
            openDatabase();
        }else {
            new AletDialog(this, "提示",
                    "访问数据库需要文件访问权限，请给予文件访问权限",
                    "取消",
                    "确定",
                    new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            requestPermission();
                        }
                    },
                    new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {

                        }
                    }

            ).show();
        }
        // Must run before obtainData, because the offline branch calls
        // mAdapter.notifyDataSetChanged synchronously.
        initAdapter();
        //获取小区信息（无网络时读取本地缓存）
        obtainData();
    }

    /**
     * Online, the request returns at once and the list is filled later in HandlerGetCommunity;
     * offline, rows are read straight from the cache on this call.
     */
    private void obtainData() {
        if (iSInternetState){
            showLoading();
            mServices.getPermissionCommunity(mTel, mToken, mSid, HandlerGetCommunity);
        }else if (mDatabase == null) {
            // No storage permission yet: no cache to read.
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvCommunityInfo.setVisibility(View.GONE);
        }else {
            // Selects every column of the rows whose Tel equals mTel; each row becomes one
            // FeeQuery, so two cached rows give two list entries.
            Cursor cursor = mDatabase.query("EntranceGuardCommunity", null,
                    "Tel=?", new String[]{mTel}, null, null, null);
            if (cursor.moveToFirst()){
                do {
                    String id = cursor.getString(cursor.getColumnIndex("CommunityID"));
                    String name = cursor.getString(cursor.getColumnIndex("CommunityName"));
                    FeeQuery feeQuery = new FeeQuery(id, name);
                    mCommunityDatas.add(feeQuery);
                }while (cursor.moveToNext());
                cursor.close();
                mAdapter.notifyDataSetChanged();
            }else {
                cursor.close();
                mTvNoNet.setVisibility(View.VISIBLE);
                mLvCommunityInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Granting opens the database but does not run obtainData again, so the cache only serves
     * replies that arrive afterwards. When the denial callback's quick flag is set, the permission
     * settings page is opened instead of showing a tip.
     */
    private void requestPermission() {
        XXPermissions.with(this)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        openDatabase();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            XXPermissions.gotoPermissionSettings(EntranceGuardList.this);
                        }else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    private void openDatabase() {
        mHelp = new ZenroTecDBhelp(this);
        // Opened writable because HandlerGetCommunity inserts rows into EntranceGuardCommunity.
        mDatabase = mHelp.getWritableDatabase();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<FeeQuery>(this, R.layout.list_item_eg_community_info,
                mCommunityDatas) {
            @Override
            public void convert(BaseViewHolder baseViewHolder, FeeQuery feeQuery) {
                // Each row shows only the name; the id stays in the list item for the click
                // handler.
                baseViewHolder.setText(R.id.tv_community_name, feeQuery.Name);
            }
        };
        mLvCommunityInfo.setAdapter(mAdapter);
        mLvCommunityInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCommunityDatas directly, which lines up because the
                // adapter was built over this list.
                String cid = mCommunityDatas.get(position).Id;
                String cname = mCommunityDatas.get(position).Name;
                // Location permission is required before DevicesList opens; if it is missing,
                // confirming the dialog requests it with the tapped row's id and name.
                if (isHasPermission(EntranceGuardList.this, Permission.Group.LOCATION)) {
                    toOpenDoor(cid, cname);
                }else {
                    new AletDialog(EntranceGuardList.this, "提示",
                            "扫描蓝牙需要位置信息权限，请给予位置信息的权限",
                            "取消",
                            "确定",
                            new AletDialog.OnAlertDialogListener() {
                                @Override
                                public void Confirm() {
                                    requestPermission(cid, cname);
                                }
                            },
                            new AletDialog.OnAlertDialogListener() {
                                @Override
                                public void Confirm() {

                                }
                            }

                    ).show();
                }
            }
        });
    }

    /**
     * 传递小区id,小区名称跳转
     * @param cid 小区id
     * @param cname 小区名称
     */
    private void toOpenDoor(String cid, String cname) {
        // DevicesList receives the community id, its name and this class's name as string extras
        // through gotoActivity.
        HashMap<String, String> map = new HashMap<>();
        map.put("CommunityID", cid);
        map.put("FromClass", EntranceGuardList.class.getName());
        map.put("CommunityName", cname);
        gotoActivity(DevicesList.class.getName(), map);
    }

    /**
     * 请求位置信息权限
     * @param cid 小区id
     * @param cname 小区名称
     */
    private void requestPermission(String cid, String cname) {
        // Same flow as the storage request, but for the location group; on grant it goes straight
        // to DevicesList with the values from the tapped row.
        XXPermissions.with(this)
                .permission(Permission.Group.LOCATION)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        toOpenDoor(cid, cname);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            XXPermissions.gotoPermissionSettings(EntranceGuardList.this);
                        }else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    /**
     * 处理服务器返回的小区信息
     */
    Handler HandlerGetCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Pairs with showLoading in obtainData and runs for every message, not only successful
            // ones.
            closeLoading();
            switch (msg.what) {
                // Only DATA_SUCCESS is handled; any other what value just hides the loader and
                // leaves the list as it was.
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mCommunityDatas.clear();
                        // msg.obj is cast to a collection of FeeQuery, replacing whatever the
                        // cache had loaded.
                        mCommunityDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        // Rows are inserted only when none exist yet for mTel. If the cache holds
                        // 2 rows and the server now returns 3, the cache keeps its 2.
                        if (mDatabase != null && !isCachingDatas()){
                            insertCommunityDatas();
                        }
                        mAdapter.notifyDataSetChanged();
                    }else {
                        // A null reply shows the empty-data view and hides the list.
                        mTvEmptyData.setVisibility(View.VISIBLE);
                        mLvCommunityInfo.setVisibility(View.GONE);
                    }
            }
            super.handleMessage(msg);
        }
    };



    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Pull-to-refresh does not reload data here; after the base handler it ends the animation
        // with a 3 ms delay, marked successful.
        mRefreshLayout.finishRefresh(3, true);
    }

    @Override
    public void initEvent() {
        // The activity itself serves as the click listener for the back button and as the refresh
        // listener.
        mIBtnBack.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    /**
     * 判断数据库里面是否有数据
     */
    private boolean isCachingDatas() {
        // Uses the same Tel filter as the offline read and only checks whether a first row exists.
        Cursor cursor = mDatabase.query("EntranceGuardCommunity", null, "Tel=?",
                new String[]{mTel}, null, null, null);
        boolean isExist;
        if (cursor.moveToFirst()) isExist = true;
        else isExist = false;
        cursor.close();
        return isExist;
    }

    /**
     * 插入数据
     */
    private void insertCommunityDatas() {
        // One ContentValues is reused; each pass overwrites all three keys, so every insert writes
        // the current item's id and name with mTel.
        ContentValues values = new ContentValues();
        for (FeeQuery query : mCommunityDatas) {
            values.put("CommunityID", query.Id);
            values.put("CommunityName", query.Name);
            values.put("Tel", mTel);
            mDatabase.insert("EntranceGuardCommunity", null, values);
        }
    }
}
