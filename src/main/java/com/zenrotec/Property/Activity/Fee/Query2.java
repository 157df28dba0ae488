/*
 * Shows a cascading community → building → unit → room picker and opens the fee screen for the
 * chosen room. `initView` binds the four spinners to their adapters and then requests the
 * permitted communities. Each handler refills its list, selects the first entry and requests the
 * next level down, so a single load fills every spinner. User picks on a spinner take the same
 * path from that level down. The room level sets `mHouseId` and `mHouseName`, which the query
 * button passes on with `mCommunityId`.
 */
package com.zenrotec.Property.Activity.Fee;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Query2 extends DefaultBaseActivity{
	private Spinner mSpCommunity;
	private Spinner mSpBuild;
	private Spinner mSpUnit;
	private Spinner mSpRoom;
	private Button mQueryHouseFee;
	private ImageButton mIBtnBack;
	
	/**
	 * Each list backs its spinner's adapter. The handlers clear and refill these same instances,
	 * so a `notifyDataSetChanged` call is enough to show new data.
	 */
	private List<FeeQuery> mRoomDatas;
	private List<FeeQuery> mUnitDatas;
	private List<FeeQuery> mBuildDatas;
	private List<FeeQuery> mCommunityDatas;
	
	private ArrayAdapter<FeeQuery> mAdapterRoom;
	private ArrayAdapter<FeeQuery> mAdapterUnit;
	private ArrayAdapter<FeeQuery> mAdapterBuild;
	private ArrayAdapter mAdapterCommunity;
	
	/**
	 * `mHouseId` and `mHouseName` are written by the room listener and `handlerRoom`.
	 * `mCommunityId` is written by the community listener and `handlerCommunity`. All three are
	 * read only when the query button is clicked.
	 */
	private Fee_Services mServices;
	private String mHouseName;
	private String mHouseId;
	private String mCommunityId;
	@Override
	public void initView() {
		setContentView(R.layout.module_activity_fee_query_main);
		mRoomDatas = new ArrayList<FeeQuery>();
		mUnitDatas = new ArrayList<FeeQuery>();
		mBuildDatas = new ArrayList<FeeQuery>();
		mCommunityDatas = new ArrayList<FeeQuery>();
		
		mServices = new Fee_Services(this);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(getString(R.string.fee_query));
		mIBtnBack = (ImageButton) findViewById(R.id.header_back);
		mSpCommunity = (Spinner) findViewById(R.id.select_community);
		mSpBuild = (Spinner) findViewById(R.id.select_community_house_build);
		mSpUnit = (Spinner) findViewById(R.id.select_community_house_unit);
		mSpRoom = (Spinner) findViewById(R.id.select_community_house_room);
		mQueryHouseFee = (Button) findViewById(R.id.btn_query_house_fee);
		// The adapters must exist before the community request below, because its handler calls
		// `notifyDataSetChanged` on them.
		initCommunity();
		initBuildings();
		initUnits();
		initHouses();
		// Starts disabled. Only the room listener enables it, and every failure branch disables it
		// again.
		mQueryHouseFee.setEnabled(false);
		// Entry point of the cascade. `handlerCommunity` receives the reply and triggers each
		// level below it.
		mServices.getPermissionCommunity(mTel, mToken,mSid,handlerCommunity);
	}

	@Override
	public void initEvent() {
		mIBtnBack.setOnClickListener(this);
		mQueryHouseFee.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_query_house_fee:
			// `mHouseId` is empty either before any room loads or when the placeholder row is
			// chosen. In both cases the user gets a tip instead of navigation.
			if(TextUtils.isEmpty(mHouseId))
				showTip("请选择房屋");
				else{
					// Keys `HouseID`, `HouseName` and `CID` are the extras that `FeeMain` is
					// started with.
					HashMap<String,String> para = new HashMap<String, String>();
					para.put("HouseID", mHouseId);
					para.put("HouseName",mHouseName);
					para.put("CID", mCommunityId);
					gotoActivity(FeeMain.class.getName(), para);
				}
			break;
		case R.id.header_back:
			finish();
			break;
		}
	}
	private void initCommunity() {
		// Rows are labelled by `FeeQuery`'s `toString`, which is the default behaviour of
		// `ArrayAdapter`.
		mAdapterCommunity = new ArrayAdapter<FeeQuery>(this, R.layout.dropdown_check_item, mCommunityDatas);
		mAdapterCommunity.setDropDownViewResource(R.layout.dropdown_item);
		mSpCommunity.setAdapter(mAdapterCommunity);
		mSpCommunity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes `mCommunityDatas` directly because the adapter wraps that
				// same list. The call below also stores the chosen id in `mCommunityId` inside its
				// argument.
				FeeQuery unit = mCommunityDatas.get(position);
				if(Valid.isNotNullOrEmpty(unit.Id))
					mServices.getBuildByCID(mTel, mToken, mCommunityId = unit.Id, handlerBuild);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	private void initBuildings() {
		mAdapterBuild = new ArrayAdapter<FeeQuery>(this, R.layout.dropdown_check_item, mBuildDatas);
		mAdapterBuild.setDropDownViewResource(R.layout.dropdown_item);
		mSpBuild.setAdapter(mAdapterBuild);
		mSpBuild.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A building pick with a non-empty id reloads units, which in turn reloads rooms
				// through `handlerUnit`.
				FeeQuery unit = mBuildDatas.get(position);
				if(Valid.isNotNullOrEmpty(unit.Id))
					mServices.getUnitByBuildId(mTel, mToken, unit.Id, handlerUnit);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	private void initUnits() {
		mAdapterUnit = new ArrayAdapter<FeeQuery>(this, R.layout.dropdown_check_item, mUnitDatas);
		mAdapterUnit.setDropDownViewResource(R.layout.dropdown_item);
		mSpUnit.setAdapter(mAdapterUnit);
		mSpUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				FeeQuery unit = mUnitDatas.get(position);
				// `showLoading` here is matched by the `closeLoading` at the top of `handlerRoom`.
				if(Valid.isNotNullOrEmpty(unit.Id)){
					showLoading();
					mServices.getRoomByUnitId(mTel, mToken, unit.Id, handlerRoom);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}
	private void initHouses() {
		mAdapterRoom = new ArrayAdapter<FeeQuery>(this, R.layout.dropdown_check_item, mRoomDatas);
		mAdapterRoom.setDropDownViewResource(R.layout.dropdown_item);
		mSpRoom.setAdapter(mAdapterRoom);
		mSpRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				FeeQuery dic = mRoomDatas.get(position);
				mHouseId = dic.Id;
				mHouseName = dic.Name;
				// The button is enabled only if the id contains a non-digit character. The
				// placeholder id `""` counts as digits-only, so it disables the button. An id such
				// as `"12"` also disables it, while an id such as `"a12"` enables it.
				mQueryHouseFee.setEnabled(!TextUtils.isDigitsOnly(mHouseId));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}
	
	Handler handlerRoom=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Closed before the switch so the loading indicator ends on success, data failure and
			// network failure alike.
			closeLoading();
			switch (msg.what) {
			case BaseServices.DATA_SUCCESS://成功
				// The list is cleared before the null check, so a null result leaves only the
				// placeholder row added below.
				mRoomDatas.clear();
				if(msg.obj!=null){
					mRoomDatas.addAll((List<FeeQuery>) msg.obj);
					mAdapterRoom.notifyDataSetChanged();
					// Preselects the first room and copies its id and name. The spinner's own
					// listener may then overwrite them with the same values.
					if(mRoomDatas!=null && Valid.isNotNullOrEmpty(mRoomDatas.get(0).Id)){
						mHouseId = mRoomDatas.get(0).Id;
						mSpRoom.setSelection(0);
						mHouseName=mRoomDatas.get(0).Name;
					}
				}
				else{
					showTip("当前单元无房屋信息");
					// Adds a single row with an empty id so the spinner is not blank. The empty
					// `mHouseId` keeps the query click from navigating.
					mRoomDatas.add(new FeeQuery("", " "));
					mAdapterRoom.notifyDataSetChanged();
					mSpRoom.setSelection(0);
					mHouseId="";
					mHouseName="";
				}
				break;
			case BaseServices.DATA_FAILURE://错误
				mQueryHouseFee.setEnabled(false);
				// The server message is shown only when the list already holds entries. A failure
				// on a level that has never loaded stays silent apart from disabling the button.
				if(mRoomDatas==null||mRoomDatas.size()>0)
					showTip(msg.obj.toString());
				break;
			case AsyncHttpClient.REQUEST_FAILURE:
				showTip(getString(R.string.network_error));
				break;
			}
			// Runs after the switch for every message, including unmatched codes.
			super.handleMessage(msg);
		}
	};
	
	Handler handlerUnit=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseServices.DATA_SUCCESS://成功
				if(msg.obj!=null){
					mUnitDatas.clear();
					mUnitDatas.addAll((List<FeeQuery>) msg.obj);
					mAdapterUnit.notifyDataSetChanged();
					// Auto-selects the first unit and requests its rooms directly. It calls
					// `showLoading` to match `handlerRoom`'s `closeLoading`.
					if(mUnitDatas.get(0)!=null&&Valid.isNotNullOrEmpty(mUnitDatas.get(0).Id)){
						showLoading();
						mSpUnit.setSelection(0);
						mServices.getRoomByUnitId(mTel, mToken, mUnitDatas.get(0).Id, handlerRoom);
					}
				}
				break;
			case BaseServices.DATA_FAILURE://错误
				mQueryHouseFee.setEnabled(false);
				if(mUnitDatas==null||mUnitDatas.size()>0)
					showTip(msg.obj.toString());
				break;
			case AsyncHttpClient.REQUEST_FAILURE:
				showTip(getString(R.string.network_error));
				break;
			}
			super.handleMessage(msg);
		}
	};

	Handler handlerBuild=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseServices.DATA_SUCCESS://成功
				if(msg.obj!=null){
					mBuildDatas.clear();
					mBuildDatas.addAll((List<FeeQuery>) msg.obj);
					mAdapterBuild.notifyDataSetChanged();
					// Selects the first building and requests its units, continuing the cascade to
					// `handlerUnit`.
					if(mBuildDatas!=null&&Valid.isNotNullOrEmpty(mBuildDatas.get(0).Id)){
						mSpBuild.setSelection(0);
						mServices.getUnitByBuildId(mTel, mToken, mBuildDatas.get(0).Id, handlerUnit);
					}
				}
				break;
			case BaseServices.DATA_FAILURE://错误
				mQueryHouseFee.setEnabled(false);
				if(mBuildDatas==null||mBuildDatas.size()>0)
					showTip(msg.obj.toString());
				break;
			case AsyncHttpClient.REQUEST_FAILURE:
				showTip(getString(R.string.network_error));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Handler handlerCommunity=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseServices.DATA_SUCCESS://成功
				if(msg.obj!=null){
					mCommunityDatas.clear();
					mCommunityDatas.addAll((List<FeeQuery>) msg.obj);
					mAdapterCommunity.notifyDataSetChanged();
					// Stores the first community's id here, since no spinner pick has set
					// `mCommunityId` yet. It then requests that community's buildings.
					if(mCommunityDatas!=null&&Valid.isNotNullOrEmpty(mCommunityDatas.get(0).Id)){
						mCommunityId=mCommunityDatas.get(0).Id;
						mServices.getBuildByCID(mTel, mToken, mCommunityDatas.get(0).Id, handlerBuild);
					}
				}
				
				break;
			case BaseServices.DATA_FAILURE://错误
				mQueryHouseFee.setEnabled(false);
				if(mCommunityDatas==null||mCommunityDatas.size()>0)
					showTip(msg.obj.toString());
				break;
			case AsyncHttpClient.REQUEST_FAILURE:
				showTip(getString(R.string.network_error));
				break;
			}
			super.handleMessage(msg);
		}
	};

}
