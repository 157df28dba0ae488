/*
 * Lists the rooms of one unit for meter reading and opens MeterList for the tapped room. With a
 * network, the rooms come from Fee_Services by the "UnitID" extra and arrive in handlerGetRoom.
 * Offline, they are read from the cached MeterReadingRoom table, filtered by the "BuildingID"
 * extra only. Both paths fill mDatas and bind it through setRoomListDatas, whose click listener
 * indexes mDatas by list position.
 */
package com.zenrotec.Property.Activity.MeterReading;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 房间列表
 */
public class RoomList extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ListView mLvCommunityList;
    private BaseListViewAdapter<FeeQuery> mAdapter;
    private Fee_Services mServices;
    private List<FeeQuery> mDatas;
    private String mUnitID;
    private String mBuildingID;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;
    private LinearLayout mll_NoNet;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_meter_reading_room);

        mUnitID = getIntent().getStringExtra("UnitID");
        mBuildingID = getIntent().getStringExtra("BuildingID");
        mDatas = new ArrayList<>();
        mServices = new Fee_Services(RoomList.this);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("房屋");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvCommunityList = (ListView) findViewById(R.id.lv_meter_reading_room_list);
        mll_NoNet = (LinearLayout) findViewById(R.id.ll_no_net);

        // Opened on both paths but queried only in the offline branch.
        helper = new ZenroTecDBhelp(RoomList.this);
        db = helper.getReadableDatabase();
        if (isNetworkAvailable(RoomList.this)) {
            showLoading();
            mLvCommunityList.setVisibility(View.VISIBLE);
            mll_NoNet.setVisibility(View.GONE);
            // The reply goes to handlerGetRoom, which closes the loading dialog shown above.
            mServices.getRoomByUnitId(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mUnitID, handlerGetRoom);
        } else {
            // 查询缓存数据库
            Cursor cursor = db.query("MeterReadingRoom", new String[]{"RoomID", "RoomName"}, "BuildingID=?", new String[]{mBuildingID}, null, null, null);
            // When there are no cached rows for this building, the no-network view is shown
            // instead of an empty list.
            if (cursor.moveToFirst()) {
                mLvCommunityList.setVisibility(View.VISIBLE);
                mll_NoNet.setVisibility(View.GONE);
                do {
                    String mRoomId = cursor.getString(cursor.getColumnIndex("RoomID"));
                    String mRoomName = cursor.getString(cursor.getColumnIndex("RoomName"));
                    // Cached rows carry only an ID and a name, the two fields that the row layout
                    // and the click handler use.
                    FeeQuery room = new FeeQuery(mRoomId, mRoomName);
                    mDatas.add(room);
                    // Called once per row, so the adapter is rebuilt on each pass; the last
                    // adapter covers every cached row.
                    setRoomListDatas();
                } while (cursor.moveToNext());
            } else {
                mLvCommunityList.setVisibility(View.GONE);
                mll_NoNet.setVisibility(View.VISIBLE);
            }
            cursor.close();
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.header_back) {
            this.finish();
        }
    }

    @SuppressWarnings("unchecked")
    Handler handlerGetRoom = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Closes before the switch, so the dialog goes away on every outcome.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null result leaves mDatas and the list unchanged, and no empty view is
                    // shown.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((List<FeeQuery>) msg.obj);
                        setRoomListDatas();
                    }
                    break;
                // Both failure kinds are only logged. No tip is shown, and the list keeps whatever
                // it held.
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lll", "0");
                    break;
                case BaseServices.DATA_FAILURE:
                    Log.i("lll", "0");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setRoomListDatas() {
        mAdapter = new BaseListViewAdapter<FeeQuery>(this, R.layout.communitylist, mDatas) {
            @Override
            public void convert(BaseViewHolder helper, FeeQuery item) {
                helper.setText(R.id.tv_meter_reading_community_name, item.Name);
            }
        };
        mLvCommunityList.setAdapter(mAdapter);
        mLvCommunityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HashMap<String, String> params = new HashMap<String, String>();
                // position indexes mDatas, the list the adapter is built over; tapping the first
                // row sends mDatas.get(0).
                params.put("RoomName", mDatas.get(position).Name);// 房屋名称
                params.put("RoomID", mDatas.get(position).Id);// 房屋ID
                // Forwarded unchanged from this screen's own extra.
                params.put("BuildingID", mBuildingID);// 楼宇ID
                gotoActivity(MeterList.class.getName(), params);
            }
        });
    }

}
