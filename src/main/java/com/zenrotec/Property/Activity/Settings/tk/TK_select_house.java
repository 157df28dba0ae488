/*
 * Lets the user pick a room through four chained spinners, community, building, unit and room, and
 * then opens TK_list for it. Each spinner is bound to its own list, which a Fee_Services callback
 * refills in place. A new selection on one level requests the next level. When a building, unit or
 * room list loads, its first entry is used straight away to continue the chain. The query button
 * is enabled only by the room spinner, for an Id that is not purely digits. The chosen Id is then
 * passed on as "RoomID".
 */
package com.zenrotec.Property.Activity.Settings.tk;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 梯控
 */
public class TK_select_house extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private Button mQueryHouseFee;
    private Spinner mSpCommunity;
    private Spinner mSpBuild;
    private Spinner mSpUnit;
    private Spinner mSpRoom;
    /**
     * Each adapter wraps the matching list on the next line, so the handlers clear and refill
     * those lists and then notify the adapter.
     */
    private ArrayAdapter<FeeQuery> mAdapterCommunity, mAdapterBuild, mAdapterUnit, mAdapterRoom;
    private List<FeeQuery> mCommunityDatas, mBuildDatas, mUnitDatas, mRoomDatas;
    private Fee_Services mServices;
    private String mCommunityId;
    /**
     * Id of the current room, sent to TK_list as "RoomID". Both the room spinner and handlerRoom,
     * for the first room of a new list, set it.
     */
    private String mHouseId;
    private String mHouseName;

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_fee_query_main2);
        mRoomDatas = new ArrayList<>();
        mUnitDatas = new ArrayList<>();
        mBuildDatas = new ArrayList<>();
        mCommunityDatas = new ArrayList<>();
        mServices = new Fee_Services(this);
        ((TextView) findViewById(R.id.header_title)).setText(this.getString(R.string.fee_query));
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mSpCommunity = (Spinner) findViewById(R.id.select_community);
        mSpBuild = (Spinner) findViewById(R.id.select_community_house_build);
        mSpUnit = (Spinner) findViewById(R.id.select_community_house_unit);
        mSpRoom = (Spinner) findViewById(R.id.select_community_house_room);
        mQueryHouseFee = (Button) findViewById(R.id.btn_query_house_fee);
        // All four adapters are bound before the first request is sent, so every handler has an
        // adapter to notify.
        initCommunity();
        initBuildings();
        initUnits();
        // The button stays off until the room spinner selects a room whose Id is not purely
        // digits.
        mQueryHouseFee.setEnabled(false);
        initHouses();
        // Starts the chain. Every later request is sent from a handler or a spinner selection.
        mServices.getPermissionCommunity(mTel, mToken, mSid, handlerCommunity);
    }

    /**
     * 绑定事件
     */
    @Override
    public void initEvent() {
        //绑定返回事件
        mIBtnBack.setOnClickListener(this);
        mQueryHouseFee.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_query_house_fee:
                // Passes the last selected or first loaded room Id under the key TK_list reads
                // from its intent.
                HashMap<String,String> map = new HashMap<String,String>();
                map.put("RoomID",mHouseId);
                gotoActivity(TK_list.class.getName(),map);
                break;
            case R.id.header_back:
                finish();
                break;
        }
    }

    /**
     * 初始化小区控件
     */
    private void initCommunity() {
        mAdapterCommunity = new ArrayAdapter<>(TK_select_house.this, R.layout.dropdown_check_item, mCommunityDatas);
        mAdapterCommunity.setDropDownViewResource(R.layout.dropdown_item);
        mSpCommunity.setAdapter(mAdapterCommunity);
        mSpCommunity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // The position indexes this same list, since the spinner's adapter wraps it.
                FeeQuery v = mCommunityDatas.get(position);
                if (Valid.isNotNullOrEmpty(v.Id)) {
                    // The assignment inside the call records the chosen community before its
                    // buildings are requested. An entry with a null or empty Id requests nothing.
                    mServices.getBuildByCID(mTel, mToken, mCommunityId = v.Id, handlerBuild);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * 初始化小区下楼栋控件
     */
    private void initBuildings() {
        mAdapterBuild = new ArrayAdapter<>(TK_select_house.this, R.layout.dropdown_check_item, mBuildDatas);
        mAdapterBuild.setDropDownViewResource(R.layout.dropdown_item);
        mSpBuild.setAdapter(mAdapterBuild);

        mSpBuild.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                FeeQuery v = mBuildDatas.get(position);
                // A new building requests only its units. Rooms follow when handlerUnit loads the
                // unit list and chains on its first entry.
                if (Valid.isNotNullOrEmpty(v.Id))
                    mServices.getUnitByBuildId(mTel, mToken, v.Id, handlerUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * 初始化小区下单元控件
     */
    private void initUnits() {
        mAdapterUnit = new ArrayAdapter<>(TK_select_house.this, R.layout.dropdown_check_item, mUnitDatas);
        mAdapterUnit.setDropDownViewResource(R.layout.dropdown_item);
        mSpUnit.setAdapter(mAdapterUnit);
        mSpUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Same pattern as the levels above: the chosen unit's Id, when not null or empty,
                // requests its rooms.
                FeeQuery v = mUnitDatas.get(position);
                if (Valid.isNotNullOrEmpty(v.Id)) {
                    mServices.getRoomByUnitId(mTel, mToken, v.Id, handlerRoom);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * 初始化小区下房号
     */
    private void initHouses() {
        mAdapterRoom = new ArrayAdapter<>(TK_select_house.this, R.layout.dropdown_check_item, mRoomDatas);
        mAdapterRoom.setDropDownViewResource(R.layout.dropdown_item);
        mSpRoom.setAdapter(mAdapterRoom);

        mSpRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Mirrors the selected room into mHouseId and mHouseName. This listener is the
                // only place that can turn the query button on.
                FeeQuery data = mRoomDatas.get(position);
                mHouseId = data.Id;
                mHouseName = data.Name;
                // Example: Id "1203" is all digits, so the button is disabled, while "R-1203"
                // enables it.
                boolean isEnable=TextUtils.isDigitsOnly(mHouseId);
                mQueryHouseFee.setEnabled(!isEnable);//房号ID为纯数字时不可用
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    Handler handlerCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // A null or empty result keeps the previous list. Otherwise the first
                    // community's buildings are requested straight away, without waiting for a
                    // selection.
                    if (msg.obj != null && !((List<FeeQuery>) msg.obj).isEmpty()) {
                        mCommunityDatas.clear();
                        mCommunityDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        mAdapterCommunity.notifyDataSetChanged();
                        if (mCommunityDatas != null && Valid.isNotNullOrEmpty(mCommunityDatas.get(0).Id)) {
                            mCommunityId = mCommunityDatas.get(0).Id;
                            mServices.getBuildByCID(mTel, mToken, mCommunityDatas.get(0).Id, handlerBuild);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    mQueryHouseFee.setEnabled(false);
                    // The error text appears only when the community list already holds entries. A
                    // failure on the first load is therefore silent, apart from disabling the
                    // button.
                    if (mCommunityDatas == null || mCommunityDatas.size() > 0)
                        showTip(msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    // Transport failures show the generic network message and leave the lists and
                    // the button unchanged.
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler handlerBuild = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Replaces the building list and at once requests units for the first
                    // building, carrying the chain down one level.
                    if (msg.obj != null) {
                        mBuildDatas.clear();
                        mBuildDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        mAdapterBuild.notifyDataSetChanged();
                        if (mBuildDatas != null && Valid.isNotNullOrEmpty(mBuildDatas.get(0).Id)) {
                            mServices.getUnitByBuildId(mTel, mToken, mBuildDatas.get(0).Id, handlerUnit);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    mQueryHouseFee.setEnabled(false);
                    // Whether a tip appears here depends on the unit list having entries.
                    if (mUnitDatas == null || mUnitDatas.size() > 0)
                        showTip(msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };


    Handler handlerUnit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mUnitDatas.clear();
                        mUnitDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        mAdapterUnit.notifyDataSetChanged();
                        // Once the unit list is replaced, the rooms for its first unit are
                        // requested.
                        if (!(mUnitDatas.get(0) == null) && Valid.isNotNullOrEmpty(mUnitDatas.get(0).Id)) {
                            mServices.getRoomByUnitId(mTel, mToken, mUnitDatas.get(0).Id, handlerRoom);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    mQueryHouseFee.setEnabled(false);
                    if (mUnitDatas == null || mUnitDatas.size() > 0)
                        showTip(msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler handlerRoom = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRoomDatas.clear();
                        mRoomDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        mAdapterRoom.notifyDataSetChanged();
                        // The first room becomes the current Id here, but the button state is not
                        // touched; only the room spinner listener changes it.
                        if (mRoomDatas != null && Valid.isNotNullOrEmpty(mRoomDatas.get(0).Id)) {
                            mHouseId = mRoomDatas.get(0).Id;
                            mHouseName = mRoomDatas.get(0).Name;
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // A failure at any of the four levels disables the query button.
                    mQueryHouseFee.setEnabled(false);
                    if (mRoomDatas == null || mRoomDatas.size() > 0)
                        showTip(msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
