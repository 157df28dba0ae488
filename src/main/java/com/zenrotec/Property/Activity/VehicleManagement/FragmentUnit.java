/*
 * Lists the units of the building chosen in the host InsertCarInfo activity and broadcasts the
 * tapped unit. onCreateView reads mBuildingId from that activity, sends getUnitByBuildId, and then
 * builds the CommonAdapter over mDatas. handlerUnit later copies the reply into mDatas. A tap
 * sends a broadcast with action "FragmentUnit" carrying the unit's ID and name.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元单元类
 */

public class FragmentUnit extends BaseFragment {
    private VehicleServices mServices;
    private CommonAdapter mAdapter;
    private List<FeeQuery> mDatas;
    private ListView mLv;
    private View mView;
    private String mBuildingId;
    private InsertCarInfo mActivity;
    private GSApplication mGs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.module_fragment_building_unit_room, container, false);
        }
        initView(mView);
        initData();
        setData();
        return mView;
    }

    private void initView(View view) {
        mDatas = new ArrayList<>();
        mServices = new VehicleServices(getActivity());
        // The cast requires the host activity to be an InsertCarInfo. mBuildingId is read from it
        // each time the view is created.
        mActivity = (InsertCarInfo)getActivity();
        if (mActivity != null) {
            mBuildingId = mActivity.mBuildingId;
        }
        mLv = (ListView)view.findViewById(R.id.lv_listview);
    }

    private void initData() {
        // Without network no request is sent and the list stays empty; mGs is also set only in
        // this branch.
        if (iSInternetState) {
            String number = UserInformation.getUserInfo().Tel;
            if (getActivity() != null) {
                mGs = (GSApplication)getActivity().getApplication();
            }
            String label = mGs.getLabel();
            mServices.getUnitByBuildId(number, label, mBuildingId, handlerUnit);
        }

    }



    /**
     * Only DATA_SUCCESS with a non-null list is handled: the rows are replaced and mAdapter,
     * created in setData, is notified. Other codes and a null result leave the list as it is.
     */
    Handler handlerUnit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((List<FeeQuery>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setData() {
        // The adapter wraps mDatas itself, so rows that handlerUnit copies into that list appear
        // after notifyDataSetChanged.
        mAdapter = new CommonAdapter(getActivity(), mDatas);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mDatas.get(position).Name;
                String unitId = mDatas.get(position).Id;
                Intent intent = new Intent("FragmentUnit");
                intent.putExtra("UnitID", unitId);
                intent.putExtra("UnitName", name);
                // getActivity() returns null once the fragment is detached, and then the tap sends
                // no broadcast.
                if (getActivity() != null){
                    getActivity().sendBroadcast(intent);
                }
            }
        });
    }
}
