/*
 * Lets the user type a plate number on a custom on-screen keyboard, checks its length and, when
 * online, asks VehicleServices for the matching car. The response arrives on Handler_GetCarInfo.
 * On a car, it opens SearchCarInfoResult with the plate, the CarInfo, and the parking and
 * community values received in the starting intent; otherwise it shows the empty-data text. The
 * custom keyboard is created lazily in initView or on a touch of the field. The back button, the
 * hardware back key and onPause all close it first when it is showing.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.CarInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;

/**
 * 搜索车辆信息
 */
public class SearchCarInfo extends DefaultBaseActivity {
    private EditText mEtSearch;
    private TextView mTvSearch, mTvEmptyData;
    private VehicleServices mServices;
    /**
     * Read from the starting intent in initView and forwarded unchanged to the result screen;
     * mParkingId is also sent with each lookup.
     */
    private String mParkingId,mCommunityID,mCommunityName;
    /**
     * View IDs held as constants so that onClick can use them as switch labels.
     */
    private static final int BACK = R.id.ibtn_back;
    private ImageButton mIBtnBack;
    private static final int SEARCH = R.id.tv_search;

    /**
     * Custom keyboard bound to mEtSearch; it stays null until first created and is then reused for
     * the life of the activity.
     */
    private KeyboardUtil keyboardUtil;


    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_parking_fee_search);
        mParkingId = getIntent().getStringExtra("ParkingID");
        mCommunityID= getIntent().getStringExtra("CommunityID");
        mCommunityName= getIntent().getStringExtra("CommunityName");
        mServices = new VehicleServices(this);
        mIBtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mTvEmptyData = (TextView) findViewById(R.id.tv_no_data);
        mEtSearch = (EditText) findViewById(R.id.et_parking_fee_search_result);
        // The system soft input is suppressed once, when the custom keyboard is first built, so
        // that only the custom one appears over the field.
        if (keyboardUtil == null) {
            keyboardUtil = new KeyboardUtil(SearchCarInfo.this, mEtSearch);
            keyboardUtil.hideSoftInputMethod();
        }
        keyboardUtil.showKeyboard();
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);

        // Touching the field reopens the custom keyboard, first building it if it is still null;
        // returning false lets the EditText handle the touch as usual, so focus and cursor still
        // move.
        mEtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(keyboardUtil == null)
                {
                    keyboardUtil = new KeyboardUtil(SearchCarInfo.this, mEtSearch);
                    keyboardUtil.hideSoftInputMethod();
                }
                keyboardUtil.showKeyboard();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            // Back first closes an open custom keyboard; only a press made while it is hidden
            // leaves the screen.
            case BACK:
                if(keyboardUtil != null)
                {
                    if(keyboardUtil.isShow())
                    {
                        keyboardUtil.hideKeyboard();
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
                break;
            case SEARCH:
                searchCar();
                break;
            default:
                break;
        }
    }

    /***
     * 搜索车牌号对应的车辆信息
     */
    private void searchCar() {
        // iSInternetState is inherited state; when offline, no request is made and only a tip is
        // shown.
        if (iSInternetState) {
            String carNo = mEtSearch.getText().toString().trim();
            // After trimming, only 7 or 8 characters pass; an empty entry or a 6-character entry
            // is rejected with a tip.
            if (TextUtils.isEmpty(carNo) || (carNo.length() != 7 && carNo.length() != 8)) {
                showTip("请填写正确的车牌号");
                return;
            }
            // The loading view opened here is closed by Handler_GetCarInfo whatever message
            // arrives.
            showLoading();
            mServices.getCarByCarNo(mTel, mToken, mParkingId, carNo, Handler_GetCarInfo);
        } else {
            showTip("请检查网络");
        }
    }


    Handler Handler_GetCarInfo = new Handler(){
        public void handleMessage(Message msg) {
            closeLoading();
            // The keyboard is hidden on every response so that it does not cover the next screen
            // or the empty-data text.
            if(keyboardUtil != null && keyboardUtil.isShow())
            {
                keyboardUtil.hideKeyboard();
            }
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                if (msg.obj != null) {
                    mTvEmptyData.setVisibility(View.GONE);
                    CarInfo carInfo = (CarInfo) msg.obj;
                    Intent intent = new Intent();
                    // The plate is read from the field again when the response arrives, not kept
                    // from the request.
                    intent.putExtra("CarNo",mEtSearch.getText().toString().trim());
                    intent.putExtra("ParkingID",mParkingId);
                    intent.putExtra("CommunityID",mCommunityID);
                    intent.putExtra("CommunityName",mCommunityName);
                    intent.putExtra("CarInfo",carInfo);
                    intent.setClass(SearchCarInfo.this,SearchCarInfoResult.class);
                    startActivity(intent);
                } else {
                    mTvEmptyData.setVisibility(View.VISIBLE);
                }
                break;
                // A transport failure and a server-side failure are handled alike: the empty-data
                // text appears and no screen opens.
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    mTvEmptyData.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // This acts on key down only. Back key events are consumed here; other events are passed
        // to super.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                if(keyboardUtil != null)
                {
                    if(keyboardUtil.isShow())
                    {
                        keyboardUtil.hideKeyboard();
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
            }

        }
        // Returning true for every back event, down or up, keeps the base class from handling back
        // itself.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the custom keyboard whenever another screen, such as the result screen, comes
        // over this one.
        if(keyboardUtil != null && keyboardUtil.isShow())
        {
            keyboardUtil.hideKeyboard();
        }
    }
}
