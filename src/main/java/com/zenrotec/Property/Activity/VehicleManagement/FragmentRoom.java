/*
 * Lists the rooms of the unit chosen in the host InsertCarInfo activity and broadcasts the tapped
 * room. The unit ID is read from that activity's mUnitId, and getRoomByUnitId fetches the rooms.
 * handlerRoom copies the reply into mDatas, the list behind the CommonAdapter. A tap sends a
 * broadcast with action "FragmentRoom" carrying the room's ID and name.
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

public class FragmentRoom extends BaseFragment {

    private VehicleServices mServices;
    private CommonAdapter mAdapter;
    private List<FeeQuery> mDatas;
    private ListView mLv;
    private View mView;
    private String mUnitId;
    // 联系 InsertCarInfo 拿到相应的单元的ID
    private InsertCarInfo mActivity;
    private GSApplication mGs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // The cast requires the host activity to be an InsertCarInfo. mUnitId is read here each
        // time the view is created.
        mActivity = (InsertCarInfo)getActivity();
        if (mActivity != null) {
            mUnitId = mActivity.mUnitId;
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
            mServices.getRoomByUnitId(number, label, mUnitId, handlerRoom);
        }
        mAdapter = new CommonAdapter(getActivity(), mDatas);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mDatas.get(position).Name;
                // unitId holds the tapped room's Id and is sent as the "RoomID" extra.
                String unitId = mDatas.get(position).Id;
                Intent intent = new Intent("FragmentRoom");
                intent.putExtra("RoomID", unitId);
                intent.putExtra("RoomName", name);
                if (getActivity() != null) {
                    // getActivity() returns null once the fragment is detached, and then the tap
                    // sends nothing.
                    getActivity().sendBroadcast(intent);
                }
            }
        });
    }

    Handler handlerRoom = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Only DATA_SUCCESS with a non-null list is handled, and it replaces the rows.
                    // Other message codes and a null result leave the list unchanged.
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
}
