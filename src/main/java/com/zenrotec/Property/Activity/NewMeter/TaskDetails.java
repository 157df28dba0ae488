/*
 * Shows the meters of one reading task and opens WritingMeterReading for a meter picked from the
 * list or found by scanning a QR code. initView reads the task extras, then initTips opens the
 * writable database and loads cached per-meter statuses from the NewMeterInfo table into mHashMap;
 * after that, obtainData fills the list. For meter type 0 the list comes from the server through
 * HandlerGetMeterInfo; for other types it is read from the local GT_MeterList table. Both adapters
 * check mHashMap, where "1" marks a read meter, to show the status label, and the count of "1"
 * entries drives the progress text. A new intent carrying MeterID marks that meter as read, and
 * the database stays open until onDestroy.
 */
package com.zenrotec.Property.Activity.NewMeter;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp2;
import com.zenrotec.business.Entities.NewMeterInfo;
import com.zenrotec.business.Entities.NewMeterTemplet;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.QueryMeter_Services;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：新建表计->任务详情
 */
public class TaskDetails extends DefaultBaseActivity {
    private static final int BACK = R.id.header_back;   // 返回按钮
    private static final int SCAN = R.id.rl_scan_meter; // 扫码
    private ListView mLv;                               // listview控件
    private RelativeLayout mReScan;                     // 扫码布局
    private BaseListViewAdapter<NewMeterInfo> mAdapter; // adapter
    private BaseListViewAdapter<NewMeterTemplet> mAdapter2;
    private List<NewMeterInfo> mDatas;                  // 数据源
    private List<NewMeterTemplet> mDatas2;
    /**
     * Values are "0" for a meter seeded but not yet read and "1" for a read meter; a non-empty map
     * also tells insertMeterInfo that this task was cached earlier.
     */
    private HashMap<String, String> mHashMap;           // 表计ID -> 抄表状态
    private String mUUID;                               // 任务UUID
    private String mCid;                                // 所在小区ID
    private String mTempletIds;                         // 模板ID
    private String mBuildingIds;                        // 楼栋ID
    /**
     * Defaults to -1 when the extra is absent; it is only shown as the total and is never compared
     * with the list size.
     */
    private int mMeterCount;                            // 总的表计数量
    /**
     * 0 selects the server list and the NewMeterInfo adapter; any other value, including the -1
     * default, uses the local table and the NewMeterTemplet adapter.
     */
    private int mMeterType;                             // 表计类型
    /**
     * Starts from the number of cached "1" statuses and rises in onNewIntent.
     */
    private int mIndex;                                 // 已完成的表计数量
    private SQLiteDatabase mDatabase;                   // 数据库
    private ImageButton mIBtnBack;                      // 返回按钮
    private QueryMeter_Services mServices;
    private TextView mTvTotalCount, mTvCompleteCount;
    /**
     * Static, so every instance shares it; initView clears it and onNewIntent sets it, which
     * changes what the back button does.
     */
    private static boolean mIsNeedUpdateData;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_newmeter_task_details);

        mUUID = getIntent().getStringExtra("UUID");
        mCid = getIntent().getStringExtra("CID");
        String title = getIntent().getStringExtra("TaskName");
        mTempletIds = getIntent().getStringExtra("TempletID");
        mBuildingIds = getIntent().getStringExtra("BuildingID");
        mMeterCount = getIntent().getIntExtra("MeterCount", -1);
        mMeterType = getIntent().getIntExtra("MeterType", -1);

        mHashMap = new HashMap<>();
        mDatas = new ArrayList<>();
        mDatas2 = new ArrayList<>();

        mServices = new QueryMeter_Services(this);

        TextView tvTitle = (TextView) findViewById(R.id.header_title);
        tvTitle.setText(title);

        mIBtnBack = (ImageButton) findViewById(BACK);
        mLv = (ListView) findViewById(R.id.lv_listview);
        mTvTotalCount = (TextView) findViewById(R.id.tv_total_count);
        mReScan = (RelativeLayout) findViewById(SCAN);
        mTvCompleteCount = (TextView) findViewById(R.id.tv_complete_count);

        mIsNeedUpdateData = false;
        // Must run after the views are found, because it writes the counters, and before
        // obtainData, because it opens mDatabase, which obtainDataFromLocal and insertMeterInfo
        // use.
        initTips();

        obtainData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Marks the meter as read whatever IsWrited says, but only raises the counter when it was
        // not already written, so reopening a read meter does not count it twice.
        String roomId = intent.getStringExtra("MeterID");
        boolean isWrited = intent.getBooleanExtra("IsWrited", false);
        mIsNeedUpdateData = true;
        mHashMap.put(roomId, "1");
        if (!isWrited) {
            mIndex += 1;
            mTvCompleteCount.setText("任务进行中：" + mIndex);
            // Only the adapter that obtainData created for this meter type exists; the other one
            // is still null.
            if (mMeterType == 0)
                mAdapter.notifyDataSetChanged();
            else
                mAdapter2.notifyDataSetChanged();
        }
    }

    private void obtainData() {
        if (mMeterType == 0) {
            initAdapter();
            // Without a connection nothing is requested and the list stays empty; results arrive
            // later in HandlerGetMeterInfo.
            if (iSInternetState) {
                mServices.obtainMeterInfo(mTel, mToken, mCid, mBuildingIds, mTempletIds, HandlerGetMeterInfo);
            }
        } else {
            initAdapter2();
            obtainDataFromLocal();
        }
    }

    // 从本地数据库加载表计数据
    private void obtainDataFromLocal() {
        // The local query needs both the task UUID and the user's Tel; if either is missing, a tip
        // is shown and the list stays empty.
        if (TextUtils.isEmpty(mUUID) || TextUtils.isEmpty(mTel)) {
            showTip("任务ID为空");
            return;
        }
        Cursor cursor = mDatabase.query("GT_MeterList", null, "UUID=? and Tel=?", new String[]{mUUID, mTel}, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("MeterID"));
            String name = cursor.getString(cursor.getColumnIndex("MeterName"));
            NewMeterTemplet meterTemplet = new NewMeterTemplet(id, name);
            mDatas2.add(meterTemplet);
        }
        mAdapter2.notifyDataSetChanged();
        cursor.close();
    }

    private void initTips() {
        ZenroTecDBhelp2 dbHelp2 = new ZenroTecDBhelp2(this);
        mDatabase = dbHelp2.getWritableDatabase();
        mTvTotalCount.setText(String.valueOf(mMeterCount));
        queryMeterInfo();
    }

    @Override
    public void initEvent() {
        mReScan.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case BACK:
                // After any reading was recorded in this visit, a fresh HomePageLists is started
                // instead of just finishing this screen.
                if (mIsNeedUpdateData) {
                    startActivity(new Intent(this, HomePageLists.class));
                } else {
                    finish();
                }
                break;
            case SCAN:
                // If the camera permission is missing, a dialog is shown whose first listener
                // requests it and whose second does nothing.
                if (isHasPermission(this, Manifest.permission.CAMERA))
                    scanMeter();
                else {
                    new AletDialog(this, "提示", "扫描二维码需要相机权限，请给予相机的权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            requestPermission();
                        }
                    }, new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {

                        }
                    }).show();
                }

                break;
            default:
                break;
        }
    }

    private void requestPermission() {
        // A grant opens the scanner; a denial sends the user to the permission settings when the
        // library flags it as quick, and otherwise shows a tip.
        XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {// 获取成功
                scanMeter();
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {// 获取失败
                if (quick)
                    XXPermissions.gotoPermissionSettings(TaskDetails.this);
                else
                    showTip("获取权限失败");
            }
        });
    }

    // 表计列表适配
    private void initAdapter() {
        // Each row shows "roomName meterTitle" and the meter number, or "-" when it is empty; the
        // status label appears only when mHashMap holds "1" for meterRoomId.
        mAdapter = new BaseListViewAdapter<NewMeterInfo>(this, R.layout.list_item_newmeter_detail, mDatas) {
            @Override
            public void convert(BaseViewHolder viewHolder, NewMeterInfo item) {
                TextView tvStatus = (TextView) viewHolder.getView(R.id.tv_meter_status);
                viewHolder.setText(R.id.tv_meter_name, item.roomName + " " + item.meterTitle);
                if (TextUtils.isEmpty(item.meterNo)) {
                    viewHolder.setText(R.id.tv_meter_no, "仪表编号：-");
                } else {
                    viewHolder.setText(R.id.tv_meter_no, "仪表编号：" + item.meterNo);
                }
                if (!mHashMap.isEmpty() && "1".equals(mHashMap.get(item.meterRoomId))) {
                    tvStatus.setVisibility(View.VISIBLE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                }
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toNext(position);
            }
        });
    }

    private void initAdapter2() {
        // The same status rule as the first adapter, but keyed by the template item's id.
        mAdapter2 = new BaseListViewAdapter<NewMeterTemplet>(this, R.layout.list_item_newmeter_detail2, mDatas2) {
            @Override
            public void convert(BaseViewHolder viewHolder, NewMeterTemplet item) {
                TextView tvStatus = (TextView) viewHolder.getView(R.id.tv_meter_status);
                viewHolder.setText(R.id.tv_meter_name, item.name);
                if (!mHashMap.isEmpty() && "1".equals(mHashMap.get(item.id))) {
                    tvStatus.setVisibility(View.VISIBLE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                }
            }
        };
        mLv.setAdapter(mAdapter2);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes only the basic extras; unlike toNext, it sends no room, number, written
                // flag, list or map.
                startActivity(new Intent(TaskDetails.this, WritingMeterReading.class)
                        .putExtra("MeterID", mDatas2.get(position).id)
                        .putExtra("MeterType", mMeterType)
                        .putExtra("CID", mCid)
                        .putExtra("UUID", mUUID));
            }
        });
    }

    // 跳转
    private void toNext(int position) {
        // IsWrited is true only for status "1"; the whole list, the status map and the position
        // are sent along with the selected meter's details.
        NewMeterInfo info = mDatas.get(position);
        boolean isWrited = "1".equals(mHashMap.get(info.meterRoomId));
        startActivity(new Intent(TaskDetails.this, WritingMeterReading.class)
                .putExtra("MeterID", info.meterRoomId)
                .putExtra("MeterType", mMeterType)
                .putExtra("CID", mCid)
                .putExtra("UUID", mUUID)
                .putExtra("RoomNo", info.roomName)
                .putExtra("IsWrited", isWrited)
                .putExtra("MeterNo", info.meterNo)
                .putExtra("Data", (Serializable) mDatas)
                .putExtra("HashMap", mHashMap)
                .putExtra("Position", position));
    }

    // 从本地数据库查询表计上传信息缓存
    private void queryMeterInfo() {
        // Reads every cached row for this task. For example, rows A="1", B="0", C="1" put three
        // entries in the map, leave mIndex at 2, and show "任务进行中：2".
        Cursor cursor = mDatabase.query("NewMeterInfo", null, "UUID=?", new String[]{mUUID}, null, null, null);
        while (cursor.moveToNext()) {
            String meterID = cursor.getString(cursor.getColumnIndex("MeterID"));
            String result = cursor.getString(cursor.getColumnIndex("MeterStatus"));
            if (result.equals("1"))
                mIndex += 1;
            mHashMap.put(meterID, result);
        }
        mTvCompleteCount.setText("任务进行中：" + mIndex);
        cursor.close();
    }

    // 添加表计即将上传的信息到数据库
    private void insertMeterInfo(List<NewMeterInfo> datas) {
        // Seeding happens only on the first server load of a task; once statuses came from the
        // cache or an earlier insert, the rows already exist.
        if (mHashMap.size() > 0)
            return;
        // Each meter gets status "0" and type "0" both in the map and in a table row. For example,
        // three fetched meters on a first open give three rows and three "0" entries.
        SQLiteStatement statement = mDatabase.compileStatement("insert into NewMeterInfo(UUID,MeterID,MeterStatus,MeterType) values(?,?,?,?)");
        // One compiled statement is reused for every row inside a single transaction.
        mDatabase.beginTransaction();
        try {
            for (NewMeterInfo data : datas) {
                mHashMap.put(data.meterRoomId, "0");
                statement.bindString(1, mUUID);
                statement.bindString(2, data.meterRoomId);
                statement.bindString(3, "0");
                statement.bindString(4, "0");
                statement.executeInsert();
            }
        } catch (Exception e) {
            showTip("仪表信息缓存出错，请重试");
            e.printStackTrace();
        } finally {
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    // 扫码
    private void scanMeter() {
        Intent openCameraIntent = new Intent(TaskDetails.this, CaptureActivity.class);
        // Request code 0 is the only case handled in onActivityResult.
        startActivityForResult(openCameraIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed scans are ignored without a tip.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Bundle bundle = intent.getExtras();
                    // The scanner screen returns its decoded text under the "result" key.
                    String result = bundle.getString("result");
                    Log.e("uiouio", "result==" + result);
                    if (!TextUtils.isEmpty(result)) {
                        // Only a text containing "type=", "id=" and an "&" after the first "=" is
                        // treated as a meter code. The meter ID is cut from after the first "=" up
                        // to the next "&", so the id field must come first. For example, "id=M01&type=2" gives
                        // meterId "M01", and its last character "2" picks the branch below.
                        if (result.contains("type=") && result.contains("id=") && result.indexOf("&", result.indexOf("=") + 1) >= 0) {
                            String meterId = result.substring(result.indexOf("=") + 1, result.indexOf("&", result.indexOf("=") + 1));
                            // The map holds only meters that are cached or seeded for this task,
                            // so a code from another task is rejected here.
                            if (mHashMap.containsKey(meterId)) {
                                String s = result.substring(result.length() - 1);
                                if (s.equals("2")) {
                                    // The loop stops at the matching meterRoomId, or leaves index
                                    // equal to the list size when none matches. For example, with
                                    // list [A,B], scanning B gives 1 and opens toNext(1), while
                                    // scanning an id missing from the list gives 2 and shows the
                                    // tip.
                                    int index = 0;
                                    for (NewMeterInfo meterInfo : mDatas) {
                                        if (meterInfo.meterRoomId.equals(meterId))
                                            break;
                                        index += 1;
                                    }
                                    if (index >= 0 && index < mDatas.size())
                                        toNext(index);
                                    else
                                        showTip("未匹配到仪表");
                                } else {
                                    // Any last character other than "2" opens the reading screen
                                    // with only the basic extras, as a row click in the second
                                    // adapter does.
                                    startActivity(new Intent(this, WritingMeterReading.class)
                                            .putExtra("MeterID", meterId)
                                            .putExtra("MeterType", mMeterType)
                                            .putExtra("CID", mCid)
                                            .putExtra("UUID", mUUID));
                                }
                            } else {
                                showTip("当前任务不包含此仪表");
                            }
                        } else {
                            showTip("当前二维码非仪表二维码");
                        }
                    } else
                        showTip("当前二维码信息有误");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only DATA_SUCCESS with a non-null list is handled; other message codes change nothing.
     */
    Handler HandlerGetMeterInfo = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:  // 获取成功
                    if (msg.obj != null) {
                        // The list is replaced and redrawn before insertMeterInfo runs, because
                        // that method seeds statuses from the new contents of mDatas.
                        mDatas.clear();
                        mDatas.addAll((List<NewMeterInfo>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        insertMeterInfo(mDatas);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database that initTips opened for the whole life of the activity.
        if (mDatabase != null)
            mDatabase.close();
    }
}
