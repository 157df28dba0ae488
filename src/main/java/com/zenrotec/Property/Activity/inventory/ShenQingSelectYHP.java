/*
 * Shows a two-level list of goods categories and their sub-categories, and opens the shopping-cart
 * screen for the one tapped. The fragment waits for a sticky ShenQingGZ event carrying the current
 * ID, two string-keyed maps, cart items and selected assets. When that ID is non-empty, it asks
 * InventoryServices for categories, and the result comes back through HandlerShenQingYHP into
 * mDatas, which SimAdapter reads. Before opening ShenQingShoppingCar, a click re-posts the
 * received state as a sticky ShenQingSelectGood event so the next screen can pick it up. The
 * EventBus subscription lasts from onActivityCreated to onDestroyView.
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShenQingSelectYHP extends BaseFragment {

    /**
     * Cached so the layout is inflated only once, even when the view is created again.
     */
    private View mView;
    private ExpandableListView mElv;
    private TextView mTvNoData;
    /**
     * Group rows; each entry's Inventory_AssetType_List supplies that group's child rows.
     */
    private List<ShenQingGetGoods> mDatas;
    private SimAdapter mAdapter;
    private InventoryServices mServices;
    private GSApplication mGs;
    private String mCurCid;
    /**
     * mSelectedDatas, mSpCar and both maps are stored from ShenQingGZ and forwarded unchanged in
     * ShenQingSelectGood.
     */
    List<Inventory_Asset_List> mSelectedDatas;
    List<ShenQingSpCar2> mSpCar;
    HashMap<String,Integer> mHashMap;
    HashMap<String,Double> mHashMapDouble;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflation happens once, but initView runs on every call, replacing mDatas with an empty
        // list and creating a new adapter.
        if(mView == null){
            mView = inflater.inflate(R.layout.module_fragment_shenqing_guzi, container, false);
        }
        initView(mView);
        return mView;
    }

    private void initAdapter() {
        mAdapter = new SimAdapter();
        mElv.setAdapter(mAdapter);
        mElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The state is forwarded only when at least one asset is selected.
                if (mSelectedDatas!=null&&mSelectedDatas.size()>0) {
                    EventBus.getDefault().postSticky(new ShenQingSelectGood(mHashMap, mHashMapDouble, mSpCar, mSelectedDatas));
                }
                ShenQingGetGoods gzType = mDatas.get(groupPosition);
                Intent intent=new Intent(getActivity(), ShenQingShoppingCar.class);
                intent.putExtra("CID",mCurCid);
                intent.putExtra("Name",gzType.Name);
                intent.putExtra("ATID",gzType.ID);
                startActivity(intent);
                // Returning false lets ExpandableListView still apply its own handling of the
                // group click.
                return false;
            }
        });

        mElv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {//子view的点击事件
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mSelectedDatas!=null&&mSelectedDatas.size()>0) {
                    EventBus.getDefault().postSticky(new ShenQingSelectGood(mHashMap, mHashMapDouble, mSpCar, mSelectedDatas));
                }
                // A child click sends that sub-category's own name and ID as ATID, under the same
                // CID as a group click.
                Inventory_AssetType_List subType = mDatas.get(groupPosition).Inventory_AssetType_List.get(childPosition);
                Intent intent=new Intent(getActivity(), ShenQingShoppingCar.class);
                intent.putExtra("CID",mCurCid);
                intent.putExtra("Name",subType.Name);
                intent.putExtra("ATID",subType.ID);
                startActivity(intent);
                return false;
            }
        });
    }

    private void initView(View view) {
        mDatas=new ArrayList<>();
        mServices=new InventoryServices(getActivity());
        mElv = (ExpandableListView)view.findViewById(R.id.elv_listview);
        mTvNoData = (TextView)view.findViewById(R.id.tv_no_data);
        initAdapter();
    }

    /**
     * Receives the result of obtainZiChanType; closeLoading runs first on every message, so the
     * loading shown in onEvent is dismissed whatever the outcome.
     */
    Handler HandlerShenQingYHP = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                // A transport failure and a data failure give the same toast and leave the current
                // rows as they are.
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showToast("获取数据失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    // A non-null payload replaces all rows, even when it is empty; a null payload
                    // hides the list and shows the no-data text.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<ShenQingGetGoods>) msg.obj);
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check avoids a second registration, which EventBus rejects, when this callback runs
        // again for the same instance.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Being sticky, it also delivers the latest ShenQingGZ at registration, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShenQingGZ shenQingGZ){
        mCurCid = shenQingGZ.getMessage();
        mHashMap = shenQingGZ.getHashMap();
        mHashMapDouble = shenQingGZ.getHashMap2();
        mSpCar = shenQingGZ.getSpDatas();
        mSelectedDatas = shenQingGZ.getSelectedDatas();
        // The state fields are replaced even when the ID is empty; only the request is skipped.
        if(!TextUtils.isEmpty(mCurCid)){
            if(getActivity() != null){
                // The application object supplies the label sent with the user's phone number in
                // the request.
                mGs = (GSApplication)getActivity().getApplicationContext();
            }
            showLoading();
            mServices.obtainZiChanType(UserInformation.getUserInfo().Tel, mGs.getLabel(), mCurCid,2, HandlerShenQingYHP);
        }

    }

    class SimAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null sub-category list counts as zero children.
            return (mDatas.get(groupPosition).Inventory_AssetType_List == null)
                    ? 0 : mDatas.get(groupPosition).Inventory_AssetType_List.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mDatas.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mDatas.get(groupPosition).Inventory_AssetType_List==null
                    ? null: mDatas.get(groupPosition).Inventory_AssetType_List
                    .get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // IDs are plain positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            BaseViewHolder viewHolder = BaseViewHolder.get(getActivity(), convertView, parent,
                    R.layout.list_item_shenqing_guzi_p, groupPosition);
            viewHolder.setText(R.id.tv_name, mDatas.get(groupPosition).Name);
            // Expands the group each time its row is drawn, so groups show their children without
            // a tap.
            mElv.expandGroup(groupPosition);
            return viewHolder.getConvertView();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows use a separate layout from group rows; their text is the sub-category
            // name.
            BaseViewHolder viewHolder = BaseViewHolder.get(getActivity(), convertView, parent,
                    R.layout.list_item_shenqing_guzi_c, groupPosition);
            viewHolder.setText(R.id.tv_name, mDatas.get(groupPosition).Inventory_AssetType_List
                    .get(childPosition).Name);
            return viewHolder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
