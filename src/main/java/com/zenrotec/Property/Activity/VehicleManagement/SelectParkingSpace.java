/*
 * Lists the parking spaces of the lot given in the launching intent, marks the space whose id came
 * in as CheWeiID, and opens SelectStandard when a different space is chosen. It builds its adapter
 * over mDatas first, then asks VehicleServices for the spaces and refreshes the list from
 * Handler_GetParkingSpace. The header edit button is turned into a search button that opens
 * SelectParkingSpaceSearch for the same lot.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.ParkingSpace;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectParkingSpace extends DefaultBaseActivity {

    private ImageButton mIBtnBack, mIBtnSearch;
    private TextView mTvTitle, mTvNoData, mTvNoNet;
    private ListView mLvParkingSpace;
    private BaseListViewAdapter<ParkingSpace> mAdapter;
    private String mParkingSpaceId;
    private String mParkingLotId;
    private String mParkingSpaceName;
    private List<ParkingSpace> mDatas;
    private VehicleServices mServices;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_parkingspace);
        mParkingLotId = getIntent().getStringExtra("ParkingLotID");
        // This extra may be null, in which case no row shows the selected marker.
        mParkingSpaceId = getIntent().getStringExtra("CheWeiID");

        mDatas = new ArrayList<>();
        mServices = new VehicleServices(this);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("车位");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIBtnSearch = (ImageButton) findViewById(R.id.header_edit);
        // The header edit button is made visible and given a search icon here; initEvent attaches
        // the click handler, and onClick sends its id to the search screen.
        mIBtnSearch.setVisibility(View.VISIBLE);
        mIBtnSearch.setImageResource(R.mipmap.search_house_inspection_white);
        mLvParkingSpace = (ListView) findViewById(R.id.lv_parking);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        // The adapter is created before the request so that the reply handler can call
        // notifyDataSetChanged on it.
        setParkingSpaceDatas();
        obtainParkingSpace();
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIBtnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit:
                // Only the lot id is passed, so the search screen queries within the same lot.
                startActivity(new Intent(SelectParkingSpace.this, SelectParkingSpaceSearch.class).putExtra("ParkingLotID", mParkingLotId));
                break;
        }
    }

    /**
     * 获取车位信息
     */
    private void obtainParkingSpace() {
        // With no network, no request is made and the list is hidden behind the no-network view.
        if (iSInternetState == true) {
            mLvParkingSpace.setVisibility(View.VISIBLE);
            mTvNoNet.setVisibility(View.GONE);
            showLoading();
            mServices.getParkingSpace(mTel, mToken, mParkingLotId, Handler_GetParkingSpace);
        } else {
            mLvParkingSpace.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    Handler Handler_GetParkingSpace = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // closeLoading runs before the switch, so every reply code ends the loading state
            // started in obtainParkingSpace.
            closeLoading();
            switch (msg.what) {
                // Both failure codes show the same tip and keep whatever the list last held.
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取车位数据失败");
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取车位数据失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj!=null){
                        mDatas.clear();
                        // The list is refilled in place, so the adapter, which was built on this
                        // same mDatas instance, sees the new rows.
                        mDatas.addAll((Collection<? extends ParkingSpace>) msg.obj);
                        mLvParkingSpace.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        mLvParkingSpace.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置ListView显示数据
     */
    private void setParkingSpaceDatas() {
        mAdapter = new BaseListViewAdapter<ParkingSpace>(this, R.layout.list_item_parking_space, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, ParkingSpace parkingSpace) {
                ImageView imageView = holder.getView(R.id.iv_parking_space_selected);
                // The marker is worked out from mParkingSpaceId on every bind and nothing is
                // stored on the entity, so after mParkingSpaceId changes, the newly chosen row is
                // the one marked at the next redraw.
                if (!TextUtils.isEmpty(mParkingSpaceId) && mParkingSpaceId.equals(parkingSpace.Id)) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                // Each row shows CarportNO as its name and RoomAbb in the bound-room field.
                holder.setText(R.id.tv_parking_space_name, parkingSpace.CarportNO);
                holder.setText(R.id.tv_bind_house, parkingSpace.RoomAbb);
            }
        };

        mLvParkingSpace.setAdapter(mAdapter);
        mLvParkingSpace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resetTextView(position);
            }
        });
    }

    /**
     * 跳转界面并传值
     */
    private void resetTextView(int position) {
        // A tap on the space that is already current is ignored; any other row becomes the current
        // one and opens SelectStandard.
        if (!TextUtils.isEmpty(mParkingSpaceId) && mParkingSpaceId.equals(mDatas.get(position).Id)) {
            return;
        }
        mParkingSpaceId = mDatas.get(position).Id;
        mParkingSpaceName = mDatas.get(position).CarportNO;
        // Status 1 goes with the space extras CheWeiID and CheWeiName, while the lot screen sends
        // Status 0 with its lot extras.
        startActivity(new Intent(this, SelectStandard.class)
                .putExtra("CheWeiID", mParkingSpaceId)
                .putExtra("CheWeiName", mParkingSpaceName)
                .putExtra("Status", 1));
    }
}
