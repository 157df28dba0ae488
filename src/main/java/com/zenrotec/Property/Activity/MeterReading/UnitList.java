/*
 * Lists the units of one building and opens RoomList for the tapped unit. Online, units come from
 * Fee_Services by the "BuildingID" extra and arrive in handlerGetUnit. Offline, they are read from
 * the cached MeterReadingUnit table for that building. Both paths fill mDatas and bind it through
 * setUnitListDatas. The keys it passes on, UnitID and BuildingID, are the extras RoomList reads.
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
 * 单元列表
 */
@SuppressWarnings("unchecked")
public class UnitList extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ListView mLvCommunityList;
    private BaseListViewAdapter<FeeQuery> mAdapter;
    private Fee_Services mServices;
    private List<FeeQuery> mDatas;
    private String mBuildingID;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;
    private LinearLayout mll_NoNet;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_meter_reading_unit);

        mBuildingID = getIntent().getStringExtra("BuildingID");
        Log.e("klklkl", "mBuildingID==" + mBuildingID);
        mDatas = new ArrayList<>();
        mServices = new Fee_Services(UnitList.this);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("单元");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvCommunityList = (ListView) findViewById(R.id.lv_meter_reading_unit_list);
        mll_NoNet = (LinearLayout) findViewById(R.id.ll_no_net);
        // Opened before the network check but queried only in the offline branch.
        helper = new ZenroTecDBhelp(UnitList.this);
        db = helper.getReadableDatabase();
        if (isNetworkAvailable(UnitList.this)) {
            showLoading();
            mLvCommunityList.setVisibility(View.VISIBLE);
            mll_NoNet.setVisibility(View.GONE);
            // The reply goes to handlerGetUnit, which closes the loading dialog shown above.
            mServices.getUnitByBuildId(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mBuildingID, handlerGetUnit);
        } else {
            // 查询缓存数据库
            Cursor cursor = db.query("MeterReadingUnit", new String[]{"UnitID", "UnitName"}, "BuildingID=?", new String[]{mBuildingID}, null, null, null);
            // moveToFirst returns false for an empty result, which selects the no-network view
            // below.
            boolean isFirst = cursor.moveToFirst();
            Log.e("klklkl", "isFirst==" + isFirst);
            if (isFirst) {
                mLvCommunityList.setVisibility(View.VISIBLE);
                mll_NoNet.setVisibility(View.GONE);
                do {
                    String mUnitId = cursor.getString(cursor.getColumnIndex("UnitID"));
                    String mUnitName = cursor.getString(cursor.getColumnIndex("UnitName"));
                    FeeQuery unit = new FeeQuery(mUnitId, mUnitName);
                    mDatas.add(unit);
                    // Runs once per cached row, rebuilding the adapter on each pass; the final
                    // adapter covers all rows.
                    setUnitListDatas();
                } while (cursor.moveToNext());
            } else {
                Log.e("klklkl", "222");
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

    Handler handlerGetUnit = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Closes before the switch, so the dialog goes away on success, on failure or on an
            // unknown code alike.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null result leaves mDatas untouched, so the list shows no rows and no
                    // empty view.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((List<FeeQuery>) msg.obj);
                        setUnitListDatas();

                    }
                    break;
                // Failures are only logged, and no tip is shown.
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

    private void setUnitListDatas() {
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
                // position indexes mDatas directly. Example: tapping the third row sends
                // mDatas.get(2).Id.
                params.put("UnitID", mDatas.get(position).Id);// 单元ID
                // Forwarded so that RoomList can query its building-keyed cache when offline.
                params.put("BuildingID", mBuildingID);// 楼宇id
                gotoActivity(RoomList.class.getName(), params);
            }
        });
    }

}
