/*
 * Lists the buildings of one community and broadcasts the building the user taps. The host calls
 * register with a community id before the view is created; onCreateView then builds the list,
 * requests buildings for that id, and handlerBuild fills the shared mDatas. A tap sends a
 * broadcast with action "FragmentBuilding" carrying BuildingID and BuildingName, which a receiver
 * registered for that action can pick up.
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
import java.util.Collection;
import java.util.List;

/**
 * 小区楼栋列表
 */
public class FragmentBuilding extends BaseFragment {
    private View mView;
    private ListView mLv;
    private List<FeeQuery> mDatas;
    private CommonAdapter mAdapter;
    private VehicleServices mServices;
    private GSApplication mGs;
    private String mCommunityId;
    /**
     * Has to be called before onCreateView, because initData sends mCommunityId with the request.
     */
    public void register(String id) {
        this.mCommunityId = id;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and reused, but initView and initData run on every call, so
        // each view creation makes a new list, adapter and request.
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
        mLv = (ListView) view.findViewById(R.id.lv_listview);
    }
    private void initData() {
        if (iSInternetState) {
            // The phone number comes from the stored user info, and the token from the application
            // object's getLabel.
            String tel = UserInformation.getUserInfo().Tel;
            // If the fragment is not attached, mGs keeps any earlier value.
            if (getActivity() != null) {
                mGs = (GSApplication) getActivity().getApplication();
            }
            String token = mGs.getLabel();
            mServices.getBuildByCID(tel, token, mCommunityId, handlerBuild);
        }
        // The adapter is bound whether or not a request was sent, so the list shows empty until
        // the handler fills it.
        mAdapter = new CommonAdapter(getActivity(), mDatas);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = mDatas.get(i).Name;
                String id = mDatas.get(i).Id;
                // Receivers must register for the action string "FragmentBuilding" to get the
                // selected building.
                Intent intent = new Intent("FragmentBuilding");
                intent.putExtra("BuildingID", id);
                intent.putExtra("BuildingName", name);
                if (getActivity() != null) {
                    getActivity().sendBroadcast(intent); //广播所选楼栋
                }
            }
        });
    }
    Handler handlerBuild = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only success is handled; failure messages are ignored and the list stays as it was.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        // The contents are replaced in the same list object the adapter holds, so
                        // notifyDataSetChanged is enough to refresh.
                        mDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
