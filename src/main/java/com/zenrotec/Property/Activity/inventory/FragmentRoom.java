/*
 * Lists the rooms of one unit and broadcasts the room the user taps. The unit id is read from the
 * host activity, which must be a ShenQingAdd, when the view is set up. initData then requests the
 * rooms through VehicleServices.getRoomByUnit, and handlerRoom refills mDatas in place for the
 * CommonAdapter. A tap sends RoomID and RoomName under this class's full name as the action.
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

public class FragmentRoom extends BaseFragment {
    private String mUnitId;
    private ListView mLv;
    private View mView;
    private List<FeeQuery> mDatas;
    private CommonAdapter mAdapter;
    private VehicleServices mServices;
    private GSApplication mGs;
    private ShenQingAdd mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once, but repeat calls still rerun the setup and the room request.
        if (mView == null) {
            mView = inflater.inflate(R.layout.module_fragment_building_unit_room, container, false);
        }
        initView(mView);
        initData();
        return mView;
    }

    private void initView(View view) {
        mDatas = new ArrayList<>();
        mServices = new VehicleServices(getActivity());
        // Any other host makes this cast throw ClassCastException. mUnitId is copied only here, so
        // a later change in the activity is not seen until the view is set up again.
        mActivity = (ShenQingAdd) getActivity();
        if (mActivity != null) {
            mUnitId = mActivity.mUnitId;

        }
        mLv = (ListView) view.findViewById(R.id.lv_listview);
    }

    private void initData() {

        // Offline, no rooms are requested and the list stays empty.
        if (iSInternetState) {
            //请求单元下所有房间
            String tel = UserInformation.getUserInfo().Tel;
            if (getActivity() != null) {
                mGs = (GSApplication) getActivity().getApplication();
            }
            String token = mGs.getLabel();
            mServices.getRoomByUnit(tel, token, mUnitId, handlerRoom);
        }
        mAdapter = new CommonAdapter(getActivity(), mDatas);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mDatas.get(position).Name;
                String id2 = mDatas.get(position).Id;
                // Receivers must register for this exact action string; the extras carry the
                // tapped room's Id and Name.
                Intent intent = new Intent("com.zenrotec.Property.Activity.inventory.FragmentRoom");
                intent.putExtra("RoomID", id2);
                intent.putExtra("RoomName", name);
                if (getActivity() != null) {
                    getActivity().sendBroadcast(intent);
                }
            }
        });
    }


    Handler handlerRoom = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a success with a non-null payload replaces the rooms; failures leave the list
            // unchanged.
            if (msg.what == BaseServices.DATA_SUCCESS) {
                if (msg.obj != null) {
                    mDatas.clear();
                    mDatas.addAll((Collection) msg.obj);
                    mAdapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }
    };

}
