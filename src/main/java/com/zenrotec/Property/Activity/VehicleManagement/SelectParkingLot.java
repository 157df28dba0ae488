/*
 * Shows the parking lots of the community passed in the launching intent and lets the user pick
 * one to continue to SelectStandard. initView builds the adapter over the shared mDatas list
 * before it requests data, so the reply handler only has to refill that list and notify the
 * adapter. The request goes through VehicleServices, and its reply arrives as a Message on
 * Handler_GetParkingLot, which switches between the list, the empty view and the offline view. The
 * lot id from the intent marks the current row, and tapping that same row again does nothing.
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
import com.zenrotec.business.Entities.ParkingLot;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectParkingLot extends DefaultBaseActivity {

    private TextView mTvNoData, mTvNoNet;
    private ListView mLvParkingLot;
    private ImageButton mIBtnBack;
    private BaseListViewAdapter<ParkingLot> mAdapter;
    private List<ParkingLot> mDatas;

    private String mParkingLotId;
    private String mCommunityId;
    private VehicleServices mServices;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_parkinglot);
        // Either extra may be absent; a null mParkingLotId means no row is marked as selected.
        mCommunityId = getIntent().getStringExtra("CommunityID");
        mParkingLotId = getIntent().getStringExtra("ParkingLotID");

        mDatas = new ArrayList<>();
        mServices = new VehicleServices(this);

        ((TextView) findViewById(R.id.header_title)).setText("停车场");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvParkingLot = (ListView) findViewById(R.id.lv_parking);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        // The adapter must exist before obtainParkingLot runs, because the reply handler calls
        // mAdapter.notifyDataSetChanged.
        setParkingLotDatas();
        obtainParkingLot();
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    /**
     * 获取停车场地
     */
    private void obtainParkingLot() {
        // iSInternetState, mTel and mToken are inherited from DefaultBaseActivity; when offline,
        // no request is sent and only the no-network view is shown.
        if (iSInternetState == true) {
            mTvNoNet.setVisibility(View.GONE);
            mLvParkingLot.setVisibility(View.VISIBLE);
            showLoading();
            mServices.getParkingLot(mTel, mToken, mCommunityId, Handler_GetParkingLot);
        } else {
            mLvParkingLot.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * closeLoading runs first, so the loading state opened in obtainParkingLot is closed whatever
     * reply code arrives.
     */
    Handler Handler_GetParkingLot = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                // Both failure codes fall through to the same tip and leave the previous list
                // contents and view visibility as they were.
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("获取车位失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj!=null){
                        // Clearing and adding in place keeps mDatas the same list object that was
                        // handed to the adapter in setParkingLotDatas.
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends ParkingLot>) msg.obj);
                        mLvParkingLot.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        mLvParkingLot.setVisibility(View.GONE);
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
    private void setParkingLotDatas() {
        mAdapter = new BaseListViewAdapter<ParkingLot>(this, R.layout.list_item_parking_lot, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, ParkingLot parkingLot) {
                ImageView imageView = holder.getView(R.id.iv_parking_lot_selected);
                // The flag is written onto the entity itself, so once a row matches the intent's
                // lot id it stays marked on later redraws of that row.
                if (!TextUtils.isEmpty(mParkingLotId) && mParkingLotId.equals(parkingLot.Id)) {
                    parkingLot.isSelect = true;
                }
                if (parkingLot.isSelect) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_parking_lot_name, parkingLot.ParkingName);
            }
        };
        mLvParkingLot.setAdapter(mAdapter);
        mLvParkingLot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resetTextView(position);
            }
        });
    }

    /**
     * 跳转界面并传值
     *
     * @param position 选中的组
     */
    private void resetTextView(int position) {
        // A tap on the row whose id equals the current mParkingLotId does nothing. For example, if
        // the screen was launched with ParkingLotID "A", a tap on lot "A" returns here, while a
        // tap on "B" opens SelectStandard.
        if (!TextUtils.isEmpty(mParkingLotId) && mParkingLotId.equals(mDatas.get(position).Id)) {
            return;
        }
        // The tapped id becomes the current one, so a second tap on the same row is then ignored
        // by the check above; this activity does not call finish here.
        mParkingLotId = mDatas.get(position).Id;
        String name = mDatas.get(position).ParkingName;
        // Status 0 goes with the lot extras; SelectParkingSpace sends Status 1 with its space
        // extras to the same target.
        startActivity(new Intent(SelectParkingLot.this, SelectStandard.class)
                .putExtra("ParkingLotID", mParkingLotId)
                .putExtra("ParkingLotName", name)
                .putExtra("Status", 0));
    }
}
