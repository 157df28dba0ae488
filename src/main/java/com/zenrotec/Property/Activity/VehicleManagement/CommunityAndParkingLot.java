/*
 * Shows communities as groups, each listing its parking lots, in an expandable list, and hands the
 * tapped lot on to the fee query page. initView reads the current selection from the intent, sets
 * up the adapter, then requests data; HandlerGeParkingLot replaces mDatas with the response and
 * refreshes the list. A child tap copies the community and lot into the *Result fields, moves the
 * selected flag to that lot, then starts ParkingFeeLists. The adapter reads mDatas directly and
 * expands each group as it is drawn, and group taps are consumed, so every community stays open.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CommunityContainParkingLot;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 社区与车场页面
 */
public class CommunityAndParkingLot extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private ExpandableListView mElv;
    private List<CommunityContainParkingLot> mDatas; //查询社区车场集合数据
    private ParkingAdapter mAdapter;
    private VehicleServices mServices;
    private ZenroTecDBhelp mHelp; // 用户数据库帮助类
    private SQLiteDatabase mDatabase; //用户数据库
    private String mParkingId; //车场Id
    private String mParkingName; //车场名称
    private String mCommunityId; //社区Id
    private String mCommunityName; //社区名称
    private boolean isOpenUnion; //社区是否开通银联
    private String mParkingIdResult = null; //点击选中车场Id
    private String mParkingNameResult = null; //点击选中车场名称
    private String mCidResult = null; //点击选中小区Id
    private String mCnameResult = null; //点击选中小区名称
    private boolean mIsOpenUnionResult = false; //点击选中社区是否开通银联
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_community_parkinglot);
        mDatas = new ArrayList<>();
        mParkingId = this.getIntent().getStringExtra("ParkingID");
        Log.e("uiouio", "接收pid==" + mParkingId);
        mParkingName = this.getIntent().getStringExtra("ParkingName");
        mCommunityId = this.getIntent().getStringExtra("CommunityID");
        mCommunityName = this.getIntent().getStringExtra("CommunityName");
        // Boolean.parseBoolean gives true only for "true" in any case; a missing extra (null)
        // gives false.
        isOpenUnion = Boolean.parseBoolean(this.getIntent().getStringExtra("IsOpenUnion"));
        mServices = new VehicleServices(this);
        ((TextView) findViewById(R.id.header_title)).setText("选择车场");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mElv = (ExpandableListView) findViewById(R.id.elv_listview);
        // mAdapter is created in initListener, and the response handler calls notifyDataSetChanged
        // on it, so listener setup has to come before the request.
        initListener();
        obtainDatas();
    }
    /**
     * 获取数据
     */
    private void obtainDatas() {
        // Without network no request is sent and the list stays empty.
        if (iSInternetState) {
            showLoading();
            // The response is delivered to HandlerGeParkingLot on the main thread.
            mServices.getParkinglotInfo(mTel, mToken, mSid, HandlerGeParkingLot);
        }
    }
    /**
     * 初始化监听
     */
    private void initListener() {
        mAdapter = new ParkingAdapter();
        mElv.setAdapter(mAdapter);
        // Passing null removes the expand/collapse arrow drawn beside each group.
        mElv.setGroupIndicator(null);
        mElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes the tap, so a community cannot be collapsed; with
                // expandGroup in getGroupView every group stays expanded.
                return true;
            }
        });
        mElv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // i is the community (group) index and i1 the lot (child) index; both index mDatas
                // directly, matching the adapter's counts.
                mIsOpenUnionResult = mDatas.get(i).OpenUnionPay;
                mCidResult = mDatas.get(i).Id;
                mCnameResult = mDatas.get(i).Name;
                mParkingNameResult = mDatas.get(i).Parking.get(i1).Name;
                mParkingIdResult = mDatas.get(i).Parking.get(i1).Id;
                // The flag is moved and the list redrawn before the next page is started, so the
                // tick is on the new lot when the user comes back.
                resetSelectedItem(i, i1);
                passData();
                return false;
            }
        });
    }
    /**
     * 重置当前所选车场
     * @param i 父条目
     * @param i1 子条目
     */
    private void resetSelectedItem(int i, int i1) {
        // Clears the flag on every lot of every community before marking the tapped one;
        // getChildView also sets the flag again on the lot whose Id equals the incoming mParkingId
        // each time it draws that row.
        for (int j = 0; j < mDatas.size(); j++) {
            for (int k = 0; k < mDatas.get(j).Parking.size(); k++) {
                mDatas.get(j).Parking.get(k).setSelect(false);
            }
        }
        mDatas.get(i).Parking.get(i1).setSelect(true);
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                this.finish();
                break;
        }
    }
    /**
     * 类数据适配器
     */
    class ParkingAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // Counts are read live from mDatas, so changing mDatas and calling
            // notifyDataSetChanged is enough to refresh.
            return mDatas.size();
        }
        @Override
        public int getChildrenCount(int i) {
            return mDatas.get(i).Parking.size();
        }
        @Override
        public Object getGroup(int i) {
            return mDatas.get(i);
        }
        @Override
        public Object getChild(int i, int i1) {
            return mDatas.get(i).Parking.get(i1);
        }
        @Override
        public long getGroupId(int i) {
            // Ids are plain positions and hasStableIds returns false, so the list does not rely on
            // them across data changes.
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
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            // Expanding during drawing keeps each group open, including groups added by a later
            // refresh.
            mElv.expandGroup(i);
            ParentViwHolder parentVh;
            // Rows are inflated once and their views are cached in a holder set as the tag, then
            // reused when a recycled view is passed in.
            if (view == null) {
                view = LayoutInflater.from(CommunityAndParkingLot.this).inflate(R.layout.list_item_community_info, viewGroup, false);
                parentVh = new ParentViwHolder();
                parentVh.tvCommunity = (TextView) view.findViewById(R.id.tv_community);
                view.setTag(parentVh);
            } else {
                parentVh = (ParentViwHolder) view.getTag();
            }
            parentVh.tvCommunity.setText(mDatas.get(i).Name);
            return view;
        }
        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            ChildViwHolder childVh;
            if (view == null) {
                view = LayoutInflater.from(CommunityAndParkingLot.this).inflate(R.layout.list_item_parking_lot, viewGroup, false);
                childVh = new ChildViwHolder();
                childVh.tvParkinglot = (TextView) view.findViewById(R.id.tv_parking_lot_name);
                childVh.ivSelected = (ImageView) view.findViewById(R.id.iv_parking_lot_selected);
                view.setTag(childVh);
            } else {
                childVh = (ChildViwHolder) view.getTag();
            }
            // For example, with an incoming ParkingID of "P1", the lot whose Id is "P1" is flagged
            // whenever its row is drawn.
            if (mDatas.get(i).Parking.get(i1).Id.equals(mParkingId)) {
                mDatas.get(i).Parking.get(i1).setSelect(true);
            }
            // Selected lots show the tick image and the highlight colour; the others hide the
            // image with GONE, so it takes no space, and use the default grey.
            if (mDatas.get(i).Parking.get(i1).isSelect) {
                childVh.ivSelected.setVisibility(View.VISIBLE);
                childVh.tvParkinglot.setTextColor(Color.parseColor("#FF1FB79F"));
            } else {
                childVh.ivSelected.setVisibility(View.GONE);
                childVh.tvParkinglot.setTextColor(Color.parseColor("#FF595959"));
            }
            childVh.tvParkinglot.setText(mDatas.get(i).Parking.get(i1).Name);
            return view;
        }
        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }
    static class ChildViwHolder {
        TextView tvParkinglot;
        ImageView ivSelected;
    }
    static class ParentViwHolder {
        TextView tvCommunity;
    }
    Handler HandlerGeParkingLot = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading indicator is closed for every outcome, before the result is checked.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A success with a null payload leaves the previous list unchanged.
                    if (msg.obj != null) {
                        mDatas.clear();
                        // Unchecked cast: the service posts a collection of
                        // CommunityContainParkingLot for this request.
                        mDatas.addAll((Collection<? extends CommunityContainParkingLot>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // Service failure and request failure show the same tip.
                    showTip("车位信息获取失败");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("车位信息获取失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 传递数据到车费查询
     */
    private void passData() {
        Intent feeqry = new Intent(this, ParkingFeeLists.class)
                .putExtra("CommunityID", mCidResult)
                .putExtra("CommunityName", mCnameResult)
                .putExtra("ParkingLotName", mParkingNameResult)
                .putExtra("ParkingLotID", mParkingIdResult)
                .putExtra("IsChanged", !mParkingId.equals(mParkingIdResult))
                .putExtra("IsOpenUnion", String.valueOf(mIsOpenUnionResult));
        // This page is not finished, so it stays on the back stack under the fee list.
        startActivity(feeqry);
}

    /**
     * 跟新用户数据库收费操作
     */
    private void updateUserOperateRecord(String id, String name, String pid, String pName,String isOpenUnion) {
        // The helper and the database are created on the first call and reused on later calls.
        if (mHelp == null) {
            mHelp = new ZenroTecDBhelp(this);
        }
        if (mDatabase == null) {
            mDatabase = mHelp.getReadableDatabase();
        }
        ContentValues cv = new ContentValues();
        cv.put("CommunityID", id);//小区Id
        cv.put("CommunityName", name);//小区名称
        cv.put("ParkingLotID", pid);//车场Id
        cv.put("ParkingLotName", pName);//车场名称
        cv.put("isOpenUnion", isOpenUnion);//是否开通银联
        // Writes the chosen community and lot to the rows whose Tel equals the current user's Tel.
        mDatabase.update("VehicleManagementCommunityAndParkingLot", cv, "Tel=?", new String[]{UserInformation.getUserInfo().Tel});
    }

}
