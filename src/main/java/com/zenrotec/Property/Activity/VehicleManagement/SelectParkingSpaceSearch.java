/*
 * Searches the parking spaces of one lot by a typed keyword and opens SelectStandard for the
 * tapped result. The activity watches its own search field: an empty field gives the header text
 * button its cancel label and a non-empty one its search label, and onClick chooses the action
 * from that label. A search goes through VehicleServices, and the reply on Handler_GetParkingSpace
 * refills mDatas and rebuilds the adapter. Cancel or the back key leave through passData, which
 * hands the lot id and the last tapped space's id and name to gotoActivityAndFinish with the
 * SelectParkingSpace class name.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.HashMap;
import java.util.List;

public class SelectParkingSpaceSearch extends DefaultBaseActivity implements TextWatcher {

    private TextView mTvCancel;
    private EditText mEtSearch;
    private ListView mLvParkingSpace;
    private LinearLayout mLinearNoData, mLinearNoNet;
    private BaseListViewAdapter<ParkingSpace> mAdapter;
    private List<ParkingSpace> mDatas;
    private VehicleServices mServices;
    private String mParkingSpaceName;
    private String mParkingSpaceId;
    private String mParkingLotId;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_parking_space_search);
        mParkingLotId = getIntent().getStringExtra("ParkingLotID");
        mDatas = new ArrayList<>();
        mServices = new VehicleServices(this);

        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mLvParkingSpace = (ListView) findViewById(R.id.lv_listview);
        mLinearNoData = (LinearLayout) findViewById(R.id.ll_no_data);
        // No adapter is created and no request is made here; the list stays empty until the first
        // successful search.
        mLinearNoNet = (LinearLayout) findViewById(R.id.ll_no_net);
    }

    @Override
    public void initEvent() {
        mTvCancel.setOnClickListener(this);
        // Registering this activity as its own TextWatcher is what keeps the button label in step
        // with the field.
        mEtSearch.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The action is picked from the visible label text that afterTextChanged writes,
                // so the string literals there and here must match exactly.
                if (mTvCancel.getText().toString().trim().equals("取消")) {
                    passData(SelectParkingSpace.class.getName());
                } else {
                    searchCar();
                }
                break;
        }
    }

    /**
     * 获取搜索到的车位
     */
    private void searchCar() {
        if (iSInternetState == true) {
            // The keyword is trimmed, so a field that holds only spaces shows the search label yet
            // sends an empty keyword.
            String keyWord = mEtSearch.getText().toString().trim();
            showLoading();
            mServices.searchParkingSpace(mTel, mToken, mParkingLotId, keyWord, Handler_GetParkingSpace);
        } else {
            // When offline, the no-network view is shown and the list is hidden; the no-data view
            // is left as it was.
            mLinearNoNet.setVisibility(View.VISIBLE);
            mLvParkingSpace.setVisibility(View.GONE);
        }
    }

    Handler Handler_GetParkingSpace = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                // Here a request failure or a data failure shows the no-data view in place of a
                // tip.
                case AsyncHttpClient.REQUEST_FAILURE:
                    mLvParkingSpace.setVisibility(View.GONE);
                    mLinearNoData.setVisibility(View.VISIBLE);
                    break;
                case BaseServices.DATA_FAILURE:
                    mLvParkingSpace.setVisibility(View.GONE);
                    mLinearNoData.setVisibility(View.VISIBLE);
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends ParkingSpace>) msg.obj);
                        mLinearNoData.setVisibility(View.GONE);
                        mLvParkingSpace.setVisibility(View.VISIBLE);
                        // A new adapter is built after each successful result, since initView
                        // never creates one; the item click listener is set again each time too.
                        setParkingSpaceDatas();
                    } else {
                        mLvParkingSpace.setVisibility(View.GONE);
                        mLinearNoData.setVisibility(View.VISIBLE);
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
                // Search results never show the selected marker, because this screen receives no
                // space id to compare against.
                imageView.setVisibility(View.GONE);
                holder.setText(R.id.tv_parking_space_name, parkingSpace.CarportNO);
                holder.setText(R.id.tv_bind_house, parkingSpace.RoomAbb);
            }
        };

        mLvParkingSpace.setAdapter(mAdapter);
        mLvParkingSpace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped space's id and name are kept so that a later cancel or back press can
                // pass them through passData; each tap opens SelectStandard with Status 1, even
                // when the same row is tapped again.
                mParkingSpaceName = mDatas.get(position).CarportNO;
                mParkingSpaceId = mDatas.get(position).Id;
                startActivity(new Intent(SelectParkingSpaceSearch.this, SelectStandard.class)
                        .putExtra("CheWeiID", mParkingSpaceId)
                        .putExtra("CheWeiName", mParkingSpaceName)
                        .putExtra("Status", 1));
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only this callback is used. For example, typing "A" sets the search label, and deleting back
     * to an empty field restores the cancel label.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            mTvCancel.setText("取消");
        } else {
            mTvCancel.setText("搜索");
        }
    }

    /**
     * 跳转界面并传值
     *
     * @param name 目标界面的类名
     */
    private void passData(String name) {
        // The ParkingSpaceID and ParkingSpaceName entries are null until a result has been tapped.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("ParkingLotID", mParkingLotId);
        maps.put("ParkingSpaceID", mParkingSpaceId);
        maps.put("ParkingSpaceName", mParkingSpaceName);
        gotoActivityAndFinish(name, maps);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On the back key's down event the activity leaves through passData, and the event still
        // goes on to super.dispatchKeyEvent below.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            passData(SelectParkingSpace.class.getName());
        }

        // The enter key's down event is consumed here and never reaches the focused view, so
        // pressing enter in the field starts no search; only the button does.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
