/*
 * Shows the units of one building in a list and broadcasts the unit the user taps. onCreateView
 * runs initView, initData and setData in that order. initView builds the service and reads the
 * building id from the host ShenQingAdd activity. initData requests the units with handlerUnit as
 * callback, and setData binds a CommonAdapter to mDatas. The handler refills mDatas in place and
 * then notifies the adapter, so the adapter and the handler must keep sharing the same list
 * object.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrotec.Property.Activity.VehicleManagement.CommonAdapter;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FragmentUnit extends BaseFragment {

	private View mView;

	private ListView mLv;

	private List<FeeQuery> mDatas;

	private CommonAdapter mAdapter;

	private VehicleServices mServices;

	private GSApplication mGs;

	private ShenQingAdd mActivity;

	private String mBuildingId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept in mView and reused when the view is created again, but the
		// three setup steps below still rerun each time.
		if (mView == null) {
			mView = inflater.inflate(
					R.layout.module_fragment_building_unit_room, container,
					false);
		}

		initView(mView);

		initData();

		setData();

		return mView;
	}

	private void initView(View view) {
		mDatas = new ArrayList<>();

		mServices = new VehicleServices(getActivity());

		// The host must be a ShenQingAdd; the cast throws ClassCastException for any other
		// activity.
		mActivity = (ShenQingAdd) getActivity();

		if (mActivity != null) {
			mBuildingId = mActivity.mBuildingId;
		}

		// view
		mLv = view.findViewById(R.id.lv_listview);

	}

	private void initData() {
		// No request is sent while iSInternetState is false, so the list stays empty.
		if (iSInternetState) {
			String userPhone = UserInformation.getUserInfo().Tel;
			if (getActivity() != null) {
				mGs = (GSApplication) getActivity().getApplication();
			}

			String label = mGs.getLabel();
			mServices.getUnitByBuildId(userPhone, label, mBuildingId,
					handlerUnit);
		}
	}

	Handler handlerUnit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a success message with a non-null payload replaces the rows; any other reply
			// leaves the current rows shown.
			if (msg.what == BaseServices.DATA_SUCCESS && msg.obj != null) {
				mDatas.clear();
				mDatas.addAll((Collection<FeeQuery>) msg.obj);
				mAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	private void setData() {

		mAdapter = new CommonAdapter(getActivity(), mDatas);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String unitName = mDatas.get(position).Name;
				String unitId = mDatas.get(position).Id;

				// Any receiver registered for this action string gets the tapped unit's id and
				// name.
				Intent intent = new Intent(
						"com.zenrotec.Property.Activity.inventory.FragmentUnit");
				intent.putExtra("UnitID", unitId);
				intent.putExtra("UnitName", unitName);

				if (getActivity() != null) {
					getActivity().sendBroadcast(intent);
				}
			}
		});

	}

}
