/*
 * Shows a two-level list of asset categories for the campus id received in a sticky ShenQingGZ
 * event, and opens ShenQingShoppingCar for whichever group or child row is tapped. When the event
 * arrives, onEvent stores the campus id along with the cart maps and lists, then asks
 * InventoryServices for the types. HandlerShenQingGZ copies the reply into mDatas, which
 * SimAdapter reads for both group and child rows. Before each launch, the stored selection is
 * re-posted as a sticky ShenQingSelectGood for the next screen. initView runs in onCreateView,
 * before the subscription in onActivityCreated, so mServices exists when onEvent uses it.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenrotec.Property.Activity.eventbus.ShenQingGZ;
import com.zenrotec.Property.Activity.eventbus.ShenQingSelectGood;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.Inventory_AssetType_List;
import com.zenrotec.business.Entities.Inventory_Asset_List;
import com.zenrotec.business.Entities.ShenQingGetGoods;
import com.zenrotec.business.Entities.ShenQingSpCar2;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShenQingSelectGZ extends BaseFragment {
    private ExpandableListView mElv;
    private SimAdapter mAdapter;

    //装产品列表的
    private List<ShenQingGetGoods> mDatas;

    private View mView;
    private TextView mTvNoData;
    private GSApplication mGs;

    private InventoryServices mServices;

    //传过来的院区id
    String mCurCid;

    //标签的ID，以及数量
    HashMap<String, Integer> mHashMap;
    //每一个标签的单价
    HashMap<String, Double> mHashMapDouble;

    /**
     * Cart entries and already-chosen assets, kept only to be passed on in ShenQingSelectGood when
     * a row is tapped.
     */
    List<ShenQingSpCar2> mSpCar;
    List<Inventory_Asset_List> mSelectedDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the view is recreated, but initView still
        // runs each time, resetting mDatas and building a new adapter.
        if (mView == null) {
            mView = inflater.inflate(R.layout.module_fragment_shenqing_guzi, container, false);
        }
        initView(mView);
        return mView;
    }

    private void initView(View v) {
        mDatas = new ArrayList<>();
        mServices = new InventoryServices(getActivity());
        mElv = v.findViewById(R.id.elv_listview);
        mTvNoData=v.findViewById(R.id.tv_no_data);
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new SimAdapter();
        mElv.setAdapter(mAdapter);
        mElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Only a non-empty selection is re-posted; with nothing chosen, any earlier sticky
                // ShenQingSelectGood is left as it was.
                if (mSelectedDatas != null && mSelectedDatas.size() > 0) {
                    EventBus.getDefault().postSticky(new ShenQingSelectGood(mHashMap, mHashMapDouble, mSpCar, mSelectedDatas));
                }
                ShenQingGetGoods m = mDatas.get(i);
                //根据资产类型id查询产品
                Intent in = new Intent(getActivity(), ShenQingShoppingCar.class);
                in.putExtra("CID", mCurCid);
                in.putExtra("Name", m.Name);
                in.putExtra("ATID", m.ID);
                startActivity(in);
                // Returning false leaves the click unconsumed, so the list still applies its
                // default expand or collapse handling to the group.
                return false;
            }
        });
        mElv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                if (mSelectedDatas != null && mSelectedDatas.size() > 0) {
                    EventBus.getDefault().postSticky(new ShenQingSelectGood(mHashMap, mHashMapDouble, mSpCar, mSelectedDatas));
                }
                // Child i1 of group i is an asset type; its own ID and Name, not the group's, go
                // to the cart screen.
                Inventory_AssetType_List list = mDatas.get(i).Inventory_AssetType_List.get(i1);
                //根据资产类型id查询产品
                Intent in = new Intent(getActivity(), ShenQingShoppingCar.class);
                in.putExtra("CID", mCurCid);
                in.putExtra("Name", list.Name);
                in.putExtra("ATID", list.ID);
                startActivity(in);
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registering a sticky subscriber delivers the last posted ShenQingGZ straight away,
            // so data posted by the hosting activity before this fragment existed still triggers a
            // load.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消订阅者
        if (EventBus.getDefault().isRegistered(this)) {
            // While unregistered, new ShenQingGZ posts are not received; the latest sticky copy
            // arrives on the next registration.
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShenQingGZ shenQingGZ) {
        mCurCid = shenQingGZ.getMessage();
        mHashMap = shenQingGZ.getHashMap();
        mHashMapDouble = shenQingGZ.getHashMap2();
        mSpCar = shenQingGZ.getSpDatas();
        mSelectedDatas = shenQingGZ.getSelectedDatas();
        // An empty or null campus id skips the request and leaves the current list unchanged.
        if (!TextUtils.isEmpty(mCurCid)) {
            if (getActivity() != null)
                mGs = (GSApplication) getActivity().getApplicationContext();
            showLoading();
            // The request reports back through HandlerShenQingGZ, which also dismisses the loading
            // indicator shown above.
            mServices.obtainZiChanType(UserInformation.getUserInfo().Tel, mGs.getLabel(), mCurCid, 1, HandlerShenQingGZ);
        }
    }

    /**
     * Built with the Looper of the thread that constructs the fragment, so it can update views
     * directly. closeLoading runs first for every message, including codes that match no case.
     */
    Handler HandlerShenQingGZ = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showToast("获取数据失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        // The reply replaces the previous contents entirely; the unchecked cast
                        // relies on the service putting a List<ShenQingGetGoods> in obj.
                        mDatas.addAll((List<ShenQingGetGoods>) msg.obj);
                        mElv.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mElv.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };


    class SimAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mDatas.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // Groups without a type list report zero children, so getChildView is never asked for
            // them.
            return mDatas.get(i).Inventory_AssetType_List == null ? 0 : mDatas.get(i).Inventory_AssetType_List.size();
        }

        @Override
        public Object getGroup(int i) {
            return mDatas.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return mDatas.get(i).Inventory_AssetType_List == null ? 0 : mDatas.get(i).Inventory_AssetType_List.get(i1);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            BaseViewHolder viewHolder = BaseViewHolder.get(getActivity(), convertView, parent,
                    R.layout.list_item_shenqing_guzi_p, groupPosition);
            viewHolder.setText(R.id.tv_name, mDatas.get(groupPosition).Name);
            // Every group is expanded as it is drawn, so all child rows appear without the user
            // opening groups.
            mElv.expandGroup(groupPosition);
            return viewHolder.getConvertView();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            BaseViewHolder viewHolder = BaseViewHolder.get(getActivity(), convertView, parent,
                    R.layout.list_item_shenqing_guzi_c, groupPosition);
            viewHolder.setText(R.id.tv_name, mDatas.get(groupPosition).Inventory_AssetType_List.get(childPosition).Name);
            return viewHolder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


}
