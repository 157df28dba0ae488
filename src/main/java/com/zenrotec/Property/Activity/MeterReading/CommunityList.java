/*
 * Lists the communities whose meters the user can read, and opens BuildingList with the tapped
 * community's CommunityID. Online, Fee_Services fetches the list asynchronously.
 * handlerGetCommunity then replaces the whole MeterReadingCommunity table with the results, each
 * row tagged with the user's Tel, and binds them. Offline, the activity reads that table back. It
 * shows the rows only when the table holds the current user's Tel; otherwise it shows the
 * no-network view.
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
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class CommunityList extends DefaultBaseActivity{
	private TextView mTvTitle;
	private ImageButton mIBtnBack;
	private ListView mLvCommunityList;
	private LinearLayout mll_NoNet,mll_Record;
	private BaseListViewAdapter<FeeQuery> mAdapter;
	private Fee_Services mServices;
	/**
	 * Backs the adapter and the item-click lookup, so a list position indexes straight into this
	 * list.
	 */
	private List<FeeQuery> mDatas;
	private SQLiteOpenHelper helper;
	private SQLiteDatabase db;
	/**
	 * Tel values of every cached row, used offline to decide whether the cache belongs to the
	 * current user.
	 */
	private List<String> mTels;
	
	@Override
	public void initView() {
		setContentView(R.layout.module_activity_meter_reading_community);
		
		mTels = new ArrayList<>();
		mDatas = new ArrayList<>();
		mServices = new Fee_Services(this);
		mTvTitle = (TextView) findViewById(R.id.header_title);
		mTvTitle.setText("小区");
		mIBtnBack = (ImageButton) findViewById(R.id.header_back);
		mLvCommunityList = (ListView) findViewById(R.id.lv_meter_reading_community_list);
		mll_NoNet = (LinearLayout) findViewById(R.id.ll_no_net);
		mll_Record = (LinearLayout) findViewById(R.id.ll_no_record);
		
//		创建一个数据库，创建表，向表中添加数据，如果是离线，从数据库中拉取数据
		helper = new ZenroTecDBhelp(this);
		// The same handle serves the offline read below and the cache rewrite in
		// handlerGetCommunity.
		db = helper.getReadableDatabase();
		if(isNetworkAvailable(this)) {
			showLoading();
			mLvCommunityList.setVisibility(View.VISIBLE);
			mll_NoNet.setVisibility(View.GONE);
			// The reply arrives later in handlerGetCommunity, which hides the loading indicator
			// shown above.
			mServices.getPermissionCommunity(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, handlerGetCommunity);
		} else {
			Cursor cursor = db.query("MeterReadingCommunity", null, null, null, null, null, null);
			if(cursor.moveToFirst()){
				Cursor cursor_Tel = db.query("MeterReadingCommunity", new String[]{"Tel"}, null, null, null, null, null);
				while(cursor_Tel.moveToNext()){
					String Tel = cursor_Tel.getString(cursor_Tel.getColumnIndex("Tel"));
					mTels.add(Tel); 
				}
				// The handler deletes every row before inserting, so the table only holds the last
				// online user's communities. For example, if the rows carry Tel A and user B opens
				// the screen offline, B sees the no-network view.
				if (!mTels.contains(UserInformation.getUserInfo().Tel)) {
					mLvCommunityList.setVisibility(View.GONE);
					mll_NoNet.setVisibility(View.VISIBLE);
					cursor_Tel.close();
				} else {
					cursor_Tel.close();
					mLvCommunityList.setVisibility(View.VISIBLE);
					mll_NoNet.setVisibility(View.GONE);
					Cursor cursor_offline = db.query("MeterReadingCommunity", null, null, null, null, null, null);
					cursor_offline.moveToFirst();
					// A do-while is used because the table is already known to be non-empty from
					// the moveToFirst check above.
					do {
						String CommunityID = cursor_offline.getString(cursor.getColumnIndex("CommunityID"));
						String CommunityName = cursor_offline.getString(cursor.getColumnIndex("CommunityName"));
						FeeQuery com = new FeeQuery(CommunityID,CommunityName);
						mDatas.add(com);
					} while (cursor_offline.moveToNext());
					setCommunityListDatas();
					cursor_offline.close();
				}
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
		switch (v.getId()) {
			case R.id.header_back:
				this.finish();
		}
	}
	
	Handler handlerGetCommunity = new Handler() {
		public void handleMessage(Message msg) {
			closeLoading();
			switch (msg.what) {
			case BaseServices.DATA_SUCCESS:
				if (msg.obj != null) {
					// Clearing first makes a repeated reply replace the list instead of appending
					// to it.
					mDatas.clear();
					mDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
					mll_Record.setVisibility(View.GONE);
					mLvCommunityList.setVisibility(View.VISIBLE);
					
					// The whole cache is wiped, not just this user's rows, before the fresh
					// results are written.
					db.execSQL("delete from MeterReadingCommunity");
					// One ContentValues is reused; each put overwrites the same three keys, so
					// every insert carries only the current community.
					ContentValues values = new ContentValues();
					for (FeeQuery query : mDatas) {
						values.put("CommunityID", query.Id);
						values.put("CommunityName", query.Name);
						values.put("Tel", UserInformation.getUserInfo().Tel);
						db.insert("MeterReadingCommunity", null, values);
					}
					setCommunityListDatas();
				} else {
					// A null result counts as "no records", not as a failure.
					mll_Record.setVisibility(View.VISIBLE);
					mLvCommunityList.setVisibility(View.GONE);
				}
				break;

			// Failures are only logged; the list and views keep their current state.
			case BaseServices.DATA_FAILURE:
				Log.i("lll", "0");
				break;
				
			case AsyncHttpClient.REQUEST_FAILURE:
				Log.i("lll", "0");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds a new adapter over mDatas on each call and attaches the click handler that forwards
	 * the tapped community's Id.
	 */
	private void setCommunityListDatas() {
        mAdapter = new BaseListViewAdapter<FeeQuery>(this, R.layout.communitylist, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, FeeQuery item) {
                holder.setText(R.id.tv_meter_reading_community_name, item.Name);
            }
        };
        mLvCommunityList.setAdapter(mAdapter);
        mLvCommunityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {
        		HashMap<String, String> hm = new HashMap<String, String>();
        		hm.put("CommunityID", mDatas.get(position).Id);
        		gotoActivity(BuildingList.class.getName(), hm);
        	}
		});
    }	
}
