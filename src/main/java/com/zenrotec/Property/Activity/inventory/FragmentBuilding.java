/*
 * Lists the buildings of one community and reports a tapped building by broadcast. newInstance
 * stores the community id in the arguments. Every onCreateView call rebuilds mDatas, asks
 * VehicleServices.getBuildByCID for the buildings and attaches a CommonAdapter. handlerBuild
 * refills mDatas in place on success, and the item listener reads that same list to send
 * BuildingID and BuildingName under this class's full name as the action.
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

public class FragmentBuilding extends BaseFragment {
    /**
     * Read from the arguments set by newInstance, so each instance keeps its own id.
     */
    private String mCommunityId;
    private ListView mLv;
    private View mView;
    private List<FeeQuery> mDatas;
    private CommonAdapter mAdapter;
    private VehicleServices mServices;
    private GSApplication mGs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, but initView and initData still run every time,
        // so the list and the request start over.
        if (mView == null) {
            mView = inflater.inflate(R.layout.module_fragment_building_unit_room, container, false);
        }
        initView(mView);
        initData();
        return mView;
    }

    private void initView(View view) {
        mDatas = new ArrayList<>();
        // Null when the fragment was created without newInstance, and the request then carries a
        // null id.
        mCommunityId = getArguments() != null ? getArguments().getString("CommunityId") : null;
        mServices = new VehicleServices(getActivity());
        mLv = (ListView) view.findViewById(R.id.lv_listview);
    }

    private void initData() {

        // Offline, no request is made and the list stays empty, though the adapter and the click
        // listener are still set.
        if (iSInternetState) {
            //请求所有楼栋
            String tel = UserInformation.getUserInfo().Tel;
            if (getActivity() != null) {
                mGs = (GSApplication) getActivity().getApplication();
            }
            // The token comes from the application object's getLabel, and the tel comes from the
            // stored user info.
            String token = mGs.getLabel();
            mServices.getBuildByCID(tel, token, mCommunityId, handlerBuild);
        }
        mAdapter = new CommonAdapter(getActivity(), mDatas);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mDatas.get(position).Name;
                String id2 = mDatas.get(position).Id;
                // Receivers must register for this exact action string; the extras carry the
                // tapped row's Id and Name.
                Intent intent = new Intent("com.zenrotec.Property.Activity.inventory.FragmentBuilding");
                intent.putExtra("BuildingID", id2);
                intent.putExtra("BuildingName", name);
                if (getActivity() != null) {
                    getActivity().sendBroadcast(intent);
                }
            }
        });
    }

    public static FragmentBuilding newInstance(String cid) {
        FragmentBuilding fragment = new FragmentBuilding();
        Bundle args = new Bundle();
        args.putString("CommunityId", cid);
        fragment.setArguments(args);
        return fragment;
    }

    Handler handlerBuild = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a success with a non-null payload changes the list; any other message leaves
            // the shown buildings as they are.
            if (msg.what == BaseServices.DATA_SUCCESS) {
                if (msg.obj != null) {
                    mDatas.clear();
                    // The payload is added without a type check, so it must hold FeeQuery items
                    // for the click listener's get calls.
                    mDatas.addAll((Collection) msg.obj);
                    mAdapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }
    };
}
