/*
 * Shows the meters of one room and opens AddMeterDegree for the tapped meter, passing its Spin,
 * ID, list position and title along with the room and building ids. Online, QueryMeter_Services
 * fills mDatas through handlerGetMeter, which binds a Meter adapter. Offline, rows of
 * MeterReadingMeter for this room fill mDatas2 and bind a MeterListData adapter. That adapter
 * marks each meter with a reading cached in MeterReadingSaveOfflineData. The room and building ids
 * come from intent extras, and onRestart rebuilds whichever list is in use.
 */
package com.zenrotec.Property.Activity.MeterReading;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.zenrotec.business.Entities.Meter;
import com.zenrotec.business.Entities.MeterListData;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.QueryMeter_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MeterList extends DefaultBaseActivity {
	private TextView mTvTitle;
	private ImageButton mIBtnBack;
	private ListView mLvMeterList;
	private LinearLayout mll_NoNet,mll_NoMeter;
	private BaseListViewAdapter<Meter> mAdapter;
	private QueryMeter_Services mServices;
	private List<Meter> mDatas;
	/**
	 * Intent extras. mRoomID is both the query key for meters and a value forwarded to
	 * AddMeterDegree.
	 */
	private String mRoomID,mRoomName,mBuildingID;
	private BaseListViewAdapter<MeterListData> mAdapter2;
	/**
	 * mSpinStr is scratch for one offline row. mThisReading is written by isHavingCacheData and
	 * read straight after it while a row is bound.
	 */
	private String mSpinStr,mThisReading;
	private SQLiteOpenHelper helper;
	private SQLiteDatabase db;
	/**
	 * Offline list, filled once in initView and reused by onRestart.
	 */
	private List<MeterListData> mDatas2 = new ArrayList<>();
	/**
	 * LastTime must match this year-month-day pattern, or parsing throws ParseException.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void initView() {
		setContentView(R.layout.module_activity_meter_reading_meter);
//		获取传过来的RoomID,RoomName
		mRoomID = getIntent().getStringExtra("RoomID");
		mRoomName = getIntent().getStringExtra("RoomName");
		mBuildingID = getIntent().getStringExtra("BuildingID");
		
		mDatas = new ArrayList<>();
		mServices = new QueryMeter_Services(this);
		mTvTitle = (TextView) findViewById(R.id.header_title);
		mTvTitle.setText(mRoomName);
		mIBtnBack = (ImageButton) findViewById(R.id.header_back);
		mLvMeterList = (ListView) findViewById(R.id.lv_meter_reading_meter_list);
		mll_NoNet = (LinearLayout) findViewById(R.id.ll_no_net);
		mll_NoMeter = (LinearLayout) findViewById(R.id.ll_no_meter);
		
		helper = new ZenroTecDBhelp(this);
		db = helper.getReadableDatabase();
		if (isNetworkAvailable(this)) {
			showLoading();
			mLvMeterList.setVisibility(View.VISIBLE);
			mll_NoNet.setVisibility(View.GONE);
			mServices.getLstMeterRoomByRoomId(UserInformation.getUserInfo().Tel,gsApplication.getLabel(), mRoomID,handlerGetMeter);
		} else {
			// Only cached meters whose RoomId equals the RoomID extra are read.
			Cursor cursor = db.query("MeterReadingMeter", null, "RoomId=?", new String[]{mRoomID}, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					try {
						String ID = cursor.getString(cursor.getColumnIndex("ID"));
						String LastTime = cursor.getString(cursor.getColumnIndex("LastTime"));
						String LastRecord = cursor.getString(cursor.getColumnIndex("LastRecord"));
						String MeterTypeName = cursor.getString(cursor.getColumnIndex("MeterTypeName"));
						String MeterNo = cursor.getString(cursor.getColumnIndex("MeterNo"));
						String RoomId = cursor.getString(cursor.getColumnIndex("RoomId"));
						mSpinStr = cursor.getString(cursor.getColumnIndex("Spin"));
						// Rows with a null or empty Spin are skipped. Boolean.valueOf yields true
						// only for "true" in any case, and false for any other text.
						if (!TextUtils.isEmpty(mSpinStr)) {
							MeterListData meterListData = new MeterListData(Boolean.valueOf(mSpinStr),ID,RoomId,LastRecord,MeterNo,MeterTypeName,sdf.parse(LastTime));
							mDatas2.add(meterListData);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
				// The adapter is bound even when every row was skipped, which leaves an empty list
				// rather than the no-network view.
				setOfflineMeterListDatas();
			} else {
				// No cached meters for this room, so there is nothing to show offline.
				mLvMeterList.setVisibility(View.GONE);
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

	/**
	 * Rebuilds the list each time the activity returns to the foreground, so readings cached
	 * meanwhile show up. Offline it reuses the mDatas2 filled in initView without reading the
	 * table again, or rebinds the online mDatas when the activity was opened online.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(isNetworkAvailable(this)) {
			mServices.getLstMeterRoomByRoomId(UserInformation.getUserInfo().Tel,gsApplication.getLabel(), mRoomID,handlerGetMeter);
		} else if (mAdapter2 != null) {
			setOfflineMeterListDatas();
		} else if (mAdapter != null) {
			setMeterListDatas();
		}
	}
	
	Handler handlerGetMeter = new Handler() {
		public void handleMessage(Message msg) {
			closeLoading();
			switch (msg.what) {
			case BaseServices.DATA_SUCCESS:
				if (msg.obj != null) {
					// Clearing first keeps the repeated fetch from onRestart from appending
					// duplicates.
					mDatas.clear();
					mDatas.addAll((Collection<? extends Meter>) msg.obj);
					mLvMeterList.setVisibility(View.VISIBLE);
					mll_NoMeter.setVisibility(View.GONE);
					setMeterListDatas();
				} else {
					mLvMeterList.setVisibility(View.GONE);
					mll_NoMeter.setVisibility(View.VISIBLE);
				}
				break;
				
			case BaseServices.DATA_FAILURE:
				// If msg.obj is null, the tip reads "null" because of the string concatenation.
				showTip("" + msg.obj, 1000);
				break;
				
			case AsyncHttpClient.REQUEST_FAILURE:
				showTip("" + msg.obj, 1000);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Creates a fresh adapter over mDatas and the click handler that forwards the tapped meter's
	 * details.
	 */
	private void setMeterListDatas() {
        mAdapter = new BaseListViewAdapter<Meter>(this, R.layout.module_list_item_meterlist, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, Meter item) {
            	TextView tvLastReading = (TextView) holder.getView(R.id.tv_meter_reading_last_record);
            	// Connectivity is checked on each row bind, not once per list, so one list can mix
            	// both label styles.
            	if (isNetworkAvailable(MeterList.this)) {
            		tvLastReading.setText(item.LastRecord);
				} else {
					// A meter with no cache Guid hides its reading label. A meter with one shows a
					// red label marking the reading as cached.
					String Guid = UserInformation.getCacheGuidByMid(item.Id);
					if (TextUtils.isEmpty(Guid)) {
						tvLastReading.setVisibility(View.GONE);
					} else {
						tvLastReading.setText("已缓存");
						tvLastReading.setVisibility(View.VISIBLE);
						tvLastReading.setTextColor(getResources().getColor(R.color.red));
					}
				}
                holder.setText(R.id.tv_meter_reading_community_name, item.MeterTypeName);
            }
        };
        mLvMeterList.setAdapter(mAdapter);
        mLvMeterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.e("spspsp", "在线传值 Spin: "+mDatas.get(position).Spin);
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("Spin", String.valueOf(mDatas.get(position).Spin));
				hm.put("RoomID", mRoomID);
				hm.put("BuildingID",mBuildingID);
				hm.put("ID", mDatas.get(position).Id);
				// Position is the row index in mDatas, passed as text.
				hm.put("Position", String.valueOf(position));
				hm.put("METER_TITLE", mDatas.get(position).MeterTypeName);
				gotoActivity(AddMeterDegree.class.getName(),hm);
			}
		});
    }
	
	/**
	 * Builds the offline adapter over mDatas2 and a click handler that forwards the same keys as
	 * the online list.
	 */
	private void setOfflineMeterListDatas() {
		mAdapter2 = new BaseListViewAdapter<MeterListData>(this, R.layout.module_list_item_meterlist, mDatas2) {
			@Override
			public void convert(BaseViewHolder holder, final MeterListData item) {
            	TextView tv_meter_reading_last_record = (TextView) holder.getView(R.id.tv_meter_reading_last_record);
				// isHavingCacheData must run before mThisReading is read on the next line, because
				// it sets that field. Each row bind costs one query.
				if (isHavingCacheData(item.MeterRoomID)) {
					tv_meter_reading_last_record.setText("缓存读数:"+ mThisReading);
					tv_meter_reading_last_record.setTextColor(getResources().getColor(R.color.red));
				} else {
					tv_meter_reading_last_record.setText("上次读数:" + item.LastRecord);
					tv_meter_reading_last_record.setTextColor(getResources().getColor(R.color.gray_1));
				}
                holder.setText(R.id.tv_meter_reading_community_name, item.MeterRoomName);
			}
		};
		mLvMeterList.setAdapter(mAdapter2);
        mLvMeterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Concatenating the boolean with "" gives the text "true" or "false".
				map.put("Spin", ""+ mDatas2.get(position).Spin);
				map.put("ID", mDatas2.get(position).MeterRoomID);
				map.put("RoomID", mRoomID);
				map.put("BuildingID", mBuildingID);
				map.put("Position", String.valueOf(position));
				map.put("METER_TITLE", mDatas2.get(position).MeterRoomName);
				gotoActivity(AddMeterDegree.class.getName(), map);
			}
		});
	}
	
	// Keeps the last cached reading of the meter in mThisReading
	private boolean isHavingCacheData(String meterRoomId) {
		// The loop walks every cached row for this meter, so the last row read wins. For example,
		// cached readings 120 then 135 leave mThisReading at 135. With no rows, the field keeps
		// its previous value.
		Cursor cursor = db.query("MeterReadingSaveOfflineData", new String[]{"ThisReading"}, "MeterRoomID=?", new String[]{meterRoomId}, null, null, null);
		boolean isCacheData = cursor.moveToFirst();
		if (isCacheData) {
			do {
				mThisReading = cursor.getString(cursor.getColumnIndex("ThisReading"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return isCacheData;
	}
}
