/*
 * Lists the fee packages of one parking lot and marks the package whose Id equals the TaoCanID
 * from the intent. The adapter is built over mDatas before the request goes out.
 * Handler_GetParkingFeeStandard then refills that same list in place and notifies the adapter, so
 * the two must be set up in that order. Tapping a package other than the marked one records it and
 * opens SelectStandard with its ID, its name and Status 2.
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
import com.zenrotec.business.Entities.HouseInspectCommunity;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 停车收费套餐列表
 */

public class SelectParkingFeeStandard extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private ListView mLvParkingFeeStandard;
    /**
     * List shared with mAdapter; it is only cleared and refilled, never replaced, so the adapter
     * keeps seeing its contents.
     */
    private List<HouseInspectCommunity> mDatas;
    private TextView mTvTitle, mTvNoData, mTvNoNet;
    /**
     * mTaoCanId starts as the package from the intent and changes to whichever package is tapped;
     * it decides both the check mark and which tap is ignored.
     */
    private String mParkingLotId, mTaoCanId, mTaoCanName;
    private VehicleServices mServices;
    private BaseListViewAdapter<HouseInspectCommunity> mAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_parkinglot);
        mParkingLotId = getIntent().getStringExtra("ParkingLotID");
        mTaoCanId = getIntent().getStringExtra("TaoCanID");
        mDatas = new ArrayList<HouseInspectCommunity>();
        mServices = new VehicleServices(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("停车费套餐");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvParkingFeeStandard = (ListView) findViewById(R.id.lv_parking);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        // The adapter must exist before the request is sent, since the response handler calls
        // notifyDataSetChanged on it.
        setParkingFeeStandard();
        obtainParkingFeeStandard();

    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }

    /***
     * 获取套餐列表
     */
    private void obtainParkingFeeStandard() {
        if (iSInternetState) {
            // When offline, the list is hidden behind the no-network text and no request is made.
            mTvNoNet.setVisibility(View.GONE);
            mLvParkingFeeStandard.setVisibility(View.VISIBLE);
            showLoading();
            mServices.getParkingFeeStandard(mTel, mToken, mParkingLotId, Handler_GetParkingFeeStandard);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvParkingFeeStandard.setVisibility(View.GONE);
        }
    }

    Handler Handler_GetParkingFeeStandard = new Handler() {
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Only a null payload shows the no-data text; an empty collection still shows
                    // the list, with no rows.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends HouseInspectCommunity>) msg.obj);
                        mLvParkingFeeStandard.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mLvParkingFeeStandard.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                // Both failure codes show the same tip and leave the list as it was.
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("收费套餐获取失败");
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("收费套餐获取失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /***
     * 设置套餐选取界面已知信息
     */
    private void setParkingFeeStandard() {
        mAdapter = new BaseListViewAdapter<HouseInspectCommunity>(this, R.layout.list_item_parking_lot, mDatas) {
            @Override
            public void convert(BaseViewHolder helper, HouseInspectCommunity item) {
                ImageView mIvSelected = (ImageView) helper.getView(R.id.iv_parking_lot_selected);
                // Rows are matched by Id string; an empty or null mTaoCanId marks no row.
                if (!TextUtils.isEmpty(mTaoCanId) && mTaoCanId.equals(item.Id)) {
                    mIvSelected.setVisibility(View.VISIBLE);
                } else {
                    mIvSelected.setVisibility(View.GONE);
                }
                helper.setText(R.id.tv_parking_lot_name, item.Name);
            }
        };
        mLvParkingFeeStandard.setAdapter(mAdapter);
        mLvParkingFeeStandard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resetTextView(position);
            }
        });
    }

    /***
     * 选中新套餐时跳转到详细套餐界面
     */
    private void resetTextView(int i) {
        // Tapping the package that is already marked does nothing; positions index mDatas
        // directly, which holds because the adapter is built over that same list.
        if (!TextUtils.isEmpty(mTaoCanId) && mTaoCanId.equals(mDatas.get(i).Id)) {
            return;
        }
        // The new choice is stored before SelectStandard starts, so tapping the same package again
        // later is ignored.
        mTaoCanId = mDatas.get(i).Id;
        mTaoCanName = mDatas.get(i).Name;
        startActivity(new Intent(this, SelectStandard.class)
                .putExtra("TaoCanID", mTaoCanId)
                .putExtra("TaoCanName", mTaoCanName)
                .putExtra("Status", 2));
    }
}
