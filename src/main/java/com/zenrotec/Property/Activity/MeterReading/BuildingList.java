/*
 * Shows the buildings of one community, whose ID arrives as the "CommunityID" intent extra, and
 * opens a building's units when one is tapped. With a network, the list is requested through
 * Fee_Services, and handlerGetBuilding fills mDatas, rewrites the MeterReadingBuiding table and
 * binds the list. Without a network, cached rows for the same community are read from that table
 * instead. mDatas and db are shared: initView creates both, and the handler fills and writes them
 * later.
 */
package com.zenrotec.Property.Activity.MeterReading;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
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
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BuildingList extends DefaultBaseActivity {
    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private ImageButton mIbtnACache;
    private String mCommunityID;
    private ListView mLvBuildingList;
    /**
     * Backs the adapter, so list positions index straight into it; filled either from the cache or
     * from the server reply.
     */
    private List<FeeQuery> mDatas;
    private BaseListViewAdapter<FeeQuery> mAdapter;
    private Fee_Services mServices;
    //数据库
    private SQLiteOpenHelper helper;
    /**
     * Opened once in initView; the handler later uses it to delete and insert rows.
     */
    private SQLiteDatabase db;
    /**
     * Shown instead of the list when there is no network and no cached row for this community.
     */
    private LinearLayout mll_NoNet;
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_meter_reading_building);
        // May be null if the extra is missing; it is then used as a query argument and as the
        // stored CommunityID.
        mCommunityID = getIntent().getStringExtra("CommunityID");
        mDatas = new ArrayList<>();
        mServices = new Fee_Services(this);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("楼栋");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIbtnACache = (ImageButton) findViewById(R.id.header_edit);
        mIbtnACache.setVisibility(View.VISIBLE);
        mIbtnACache.setImageResource(R.mipmap.download3);

        mLvBuildingList = (ListView) findViewById(R.id.lv_meter_reading_building_list);
        mll_NoNet=(LinearLayout)findViewById(R.id.ll_no_net);
        //数据库
        helper = new ZenroTecDBhelp(this);
        db = helper.getReadableDatabase();
       if(isNetworkAvailable(BuildingList.this)){
           // The loading indicator stays up until handlerGetBuilding receives a message.
           showLoading();
           mLvBuildingList.setVisibility(View.VISIBLE);
           mll_NoNet.setVisibility(View.GONE);
           mServices.getBuildByCID(mTel, mToken, mCommunityID, handlerGetBuilding);

        }else {
           //读取数据库
           Cursor cursor = db.query("MeterReadingBuiding", null, "CommunityID=?", new String[]{mCommunityID}, null, null, null);
           //检查是否有缓存数据
           boolean isFirst = cursor.moveToFirst();
           Log.e("kpkpkp", "isFirst==" + isFirst);
           // moveToFirst is false when no row matches mCommunityID, so the no-network layout is
           // shown instead.
           if (isFirst){
               mLvBuildingList.setVisibility(View.VISIBLE);
               mll_NoNet.setVisibility(View.GONE);
               // A do-while is used because moveToFirst already placed the cursor on the first
               // row; a plain while on moveToNext would skip that row.
               do {
                   String BuildingID = cursor.getString(cursor.getColumnIndex("BuildingID"));
                   String BuildingName = cursor.getString(cursor.getColumnIndex("BuildingName"));
                   FeeQuery feeQuery = new FeeQuery(BuildingID, BuildingName);
                   mDatas.add(feeQuery);
               }while(cursor.moveToNext()) ;
               //数据绑定
               Log.e("kpkpkp", "mDatas==" + mDatas.size());
               setBuildingListDatas();
           }else {
               mLvBuildingList.setVisibility(View.GONE);
               mll_NoNet.setVisibility(View.VISIBLE);

           }
           cursor.close();



         }

    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIbtnACache.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                this.finish();
                break;
            // Opens the cache page for the same community, passing only CommunityID.
            case R.id.header_edit:
                HashMap<String,String> mapCache = new HashMap<>();
                mapCache.put("CommunityID",mCommunityID);
                gotoActivity(CachePageBuildingList.class.getName(),mapCache);
                break;
        }
    }
    /**
     * Builds a new adapter over mDatas on each call, so it runs after every load rather than
     * updating an existing adapter.
     */
    private void setBuildingListDatas() {
        mAdapter = new BaseListViewAdapter<FeeQuery>(BuildingList.this, R.layout.communitylist, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, FeeQuery communityListViewItem) {
                holder.setText(R.id.tv_meter_reading_community_name, communityListViewItem.Name);
            }
        };
        mLvBuildingList.setAdapter(mAdapter);
        mLvBuildingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Reads the Id from mDatas at the tapped position, which matches the adapter's
                // rows since both use the same list.
                map.put("BuildingID", mDatas.get(position).Id);
                gotoActivity(UnitList.class.getName(), map);
            }
        });
    }
    /**
     * Receives the building request result; on success msg.obj is taken to be a collection of
     * FeeQuery.
     */
    Handler handlerGetBuilding = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so the loading indicator closes on failure as well as
            // success.
            closeLoading();
            switch (msg.what) {
                // Both failure cases only log, leaving the list empty and the no-network layout
                // hidden.
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lll", "0");
                    break;
                case BaseServices.DATA_SUCCESS:
                    // A success with a null obj leaves mDatas, the table and the list unchanged.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<FeeQuery>) msg.obj);
                        //数据传到数据库
                        db.execSQL("delete from MeterReadingBuiding");
                        ContentValues values;
                        for (FeeQuery query: mDatas){
                            values = new ContentValues();
                            values.put("BuildingID",query.Id);
                            values.put("BuildingName",query.Name);
                            values.put("CommunityID",mCommunityID);
                            // Each row stores mCommunityID so the offline query in initView can
                            // filter on it.
                            db.insert("MeterReadingBuiding", null, values);
                        }

                        // Binding happens after the cache write, so a slow insert loop delays
                        // showing the list.
                        setBuildingListDatas();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    Log.i("lll", "0");
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
