/*
 * Shows one car's details, either from a CarInfo passed in the intent or, when a "From" extra is
 * present, from a fresh lookup by plate. initData fills the contact, phone, owning-unit, in-lot
 * status and fee fields from mCarInfo, and initAdapter lists the other cars bound to the same
 * unit. Tapping one of those cars reloads this screen for its plate through Handler_GetCarInfo.
 * Charging goes through tempCharge, either directly or after a QR scan that needs camera
 * permission; HandlerCharge reports the outcome and reloads the car on success. mCarNo is the
 * plate used for every reload, so it must be set before a lookup is sent.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AletDialog;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.IpAddressInfo;
import com.zenrotec.business.Entities.CarInfo;
import com.zenrotec.business.Entities.RoomBingCars;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.util.List;

/**
 * 车辆详情
 */
public class SearchCarInfoResult extends DefaultBaseActivity {

    private TextView mTvTitle, mTvCarNo, mTvContact, mTvTel,
            mTvBindRoom, mTvTemp, mTvTempEnterTime, mTvTempMinutes, mTvTempPayable, mTvStatus, mTvEndTime, mTvEndTime12;
    private ImageButton mIBtnBack;
    private VehicleServices mServices;
    /**
     * mCarNo is shown as the plate and used for every reload; mParkingId is the parking sent with
     * each lookup.
     */
    private String mCarNo, mParkingId;
    /**
     * Current car; null means no car was found, and initData then shows the out-of-lot layout with
     * dashes.
     */
    private CarInfo mCarInfo;
    private ListView mLvCarLists;
    private LinearLayout mLinear,mLinearNotInLot;
    private View mView;
    /**
     * Adapter over mCarInfo.RoomBingCars, built anew by initAdapter each time initData runs with a
     * car.
     */
    private BaseListViewAdapter<RoomBingCars> mAdapter;
    private Button mBtnCharge,mBtnInputCarInfo;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_cars_details);
        mCarNo = getIntent().getStringExtra("CarNo");
        mParkingId = getIntent().getStringExtra("ParkingID");
        mCarInfo = (CarInfo) getIntent().getSerializableExtra("CarInfo");
        mServices = new VehicleServices(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("车辆详情");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvBindRoom = (TextView) findViewById(R.id.tv_attribution);
        mTvCarNo = (TextView) findViewById(R.id.tv_car_number);
        mTvContact = (TextView) findViewById(R.id.tv_contacts_name);
        mTvTel = (TextView) findViewById(R.id.tv_contacts_tel);
        mTvStatus = (TextView) findViewById(R.id.tv_garage_status);
        mTvTempEnterTime = (TextView) findViewById(R.id.tv_enter_time);
        mTvTempPayable = (TextView) findViewById(R.id.tv_money);
        mTvTempMinutes = (TextView) findViewById(R.id.tv_enter_time_total);
        mTvTemp = (TextView) findViewById(R.id.tv_fee_type);
        mLinearNotInLot=(LinearLayout) findViewById(R.id.ll_no_in_lot);
        mBtnCharge = (Button) findViewById(R.id.btn_charge);
        mBtnInputCarInfo = (Button) findViewById(R.id.btn_record_current_carinfo);
        mLinear = (LinearLayout) findViewById(R.id.ll_bottom);
        mLvCarLists = (ListView) findViewById(R.id.lv_listview);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        mTvEndTime12 = (TextView) findViewById(R.id.tv12);
        mView = findViewById(R.id.view);
        // Any non-null "From" value triggers a network fetch, and initData then runs from
        // Handler_GetCarInfo; otherwise the intent's CarInfo is shown at once.
        if(getIntent().getStringExtra("From")!=null){
            showLoading();
            mServices.getCarByCarNo(mTel, mToken, mParkingId, mCarNo, Handler_GetCarInfo);
        }else{
            initData();
        }

    }

    /**
     * initData runs again after each reload over the same views, so its branches set row
     * visibility explicitly instead of relying on the layout's starting state.
     */
    private void initData() {
        mTvCarNo.setText(mCarNo);
        // No car: contact and phone show dashes, the phone in the status_10 colour. The bottom
        // layout, the end-date rows, the bound-car list and the in-lot block are all hidden.
        if (mCarInfo == null) {
            mTvContact.setText("-");
            mTvTel.setText("-");
            mTvTel.setTextColor(getResources().getColor(R.color.status_10));
            mLinear.setVisibility(View.GONE);
            mTvEndTime.setVisibility(View.GONE);
            mTvEndTime12.setVisibility(View.GONE);
            mLvCarLists.setVisibility(View.GONE);
            mTvStatus.setText("不在库");
            mLinearNotInLot.setVisibility(View.GONE);
            mTvBindRoom.setText("归属套户：-");
        } else {
            // The bound-car list is rebuilt first so that its visibility and the unit label's
            // border match this car.
            initAdapter();
            if (TextUtils.isEmpty(mCarInfo.Contack)) {
                mTvContact.setText("-");
            } else {
                mTvContact.setText(mCarInfo.Contack);
            }
            // A phone number is shown in green_2 and can be dialled from onClick; without one the
            // text uses status_10 and a tap only shows a tip.
            if (TextUtils.isEmpty(mCarInfo.Mobile)) {
                mTvTel.setText("-");
                mTvTel.setTextColor(getResources().getColor(R.color.status_10));
            } else {
                mTvTel.setText(mCarInfo.Mobile);
                mTvTel.setTextColor(getResources().getColor(R.color.green_2));
            }
            if(TextUtils.isEmpty(mCarInfo.Abbreviation))
            {
                mTvBindRoom.setText("归属套户：-");
            } else
            {
                mTvBindRoom.setText("归属套户：" + mCarInfo.Abbreviation);
            }


            // The bottom layout is shown only when Payable is non-zero; for example, Payable 0
            // hides it.
            if (mCarInfo.Payable == 0) {
                mLinear.setVisibility(View.GONE);
            } else {
                mLinear.setVisibility(View.VISIBLE);
            }
            // CarStatus 0 counts as out of the lot; any other value shows the in-lot block, with
            // entry time, minutes and amount set as the strings received.
            if (mCarInfo.CarStatus == 0) {
                mTvStatus.setText("不在库");
                mTvEndTime.setVisibility(View.GONE);
                mTvEndTime12.setVisibility(View.GONE);
                mLinearNotInLot.setVisibility(View.GONE);
            } else {
                mLinearNotInLot.setVisibility(View.VISIBLE);
                mTvStatus.setText("在库");
                mTvTempEnterTime.setText(mCarInfo.TempEnterTime);
                mTvTempMinutes.setText(mCarInfo.TempMinutes);
                mTvTempPayable.setText(mCarInfo.TempPayable);
                // Temp 0 to 3 shows the end-date rows filled with EndDate, and 4 or 5 hides them.
                // Any other value leaves them as the previous render set them.
                if(mCarInfo.Temp==0||mCarInfo.Temp==1||mCarInfo.Temp==2||mCarInfo.Temp==3)
                {
                    mTvEndTime.setVisibility(View.VISIBLE);
                    mTvEndTime12.setVisibility(View.VISIBLE);
                    mTvEndTime.setText(mCarInfo.EndDate);
                }else if(mCarInfo.Temp==4||mCarInfo.Temp==5)
                {
                    mTvEndTime.setVisibility(View.GONE);
                    mTvEndTime12.setVisibility(View.GONE);
                }
                mTvTemp.setText(mCarInfo.TempTitle);
            }
        }

    }

    /***
     * 展示归属于相应房屋的车辆
     */
    private void initAdapter() {
        // RoomBingCars must be non-null, as isEmpty is called on it directly; an empty list hides
        // the list and divider and gives the unit label the border4 background.
        if(mCarInfo != null && !mCarInfo.RoomBingCars.isEmpty())
        {
            mTvBindRoom.setBackground(getResources().getDrawable(R.drawable.border1));
            mLvCarLists.setVisibility(View.VISIBLE);
            mView.setVisibility(View.VISIBLE);
            mAdapter = new BaseListViewAdapter<RoomBingCars>(this, R.layout.list_item_room_bind_cars, mCarInfo.RoomBingCars) {
                @Override
                public void convert(BaseViewHolder helper, RoomBingCars item) {
                    helper.setText(R.id.tv_car_no, item.CarNo);
                }
            };
            mLvCarLists.setAdapter(mAdapter);
            mLvCarLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped plate replaces mCarNo before the request, so the reloaded screen
                    // and any reload after a charge use that car.
                    mCarNo=mCarInfo.RoomBingCars.get(position).CarNo;
                    showLoading();
                    mServices.getCarByCarNo(mTel, mToken, mParkingId, mCarNo, Handler_GetCarInfo);
                }
            });
        }
        else
        {
            mTvBindRoom.setBackground(getResources().getDrawable(R.drawable.border4));
            mView.setVisibility(View.GONE);
            mLvCarLists.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        mTvTel.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mBtnCharge.setOnClickListener(this);
        mBtnInputCarInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_charge:
                // Charging by scan needs the camera. Without permission, a dialog explains why;
                // one of its listeners requests the permission and the other does nothing. With
                // permission, the scanner opens at once.
                if (!isHasPermission(SearchCarInfoResult.this, Manifest.permission.CAMERA)) {
                    new AletDialog(this, "提示", "扫描二维码需要相机权限，请给予相机的权限", "取消", "确定", new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {
                            requestPermission();
                        }
                    }, new AletDialog.OnAlertDialogListener() {
                        @Override
                        public void Confirm() {

                        }
                    }).show();
                } else {
                    openScan();
                }
                break;
            case R.id.btn_record_current_carinfo:
                // Direct charge of mCarInfo.Payable, passing 0 where the scan path passes 13, plus
                // an empty scan result and the device IP address; the outcome arrives on
                // HandlerCharge.
                showLoading();
                IpAddressInfo info = new IpAddressInfo(this);
                String ipAddress = info.getIpAddress();
                mServices.tempCharge(mTel, mToken, mCarInfo.ParkingId, mCarInfo.CarNo, mCarInfo.Payable, 0, "","",mSid,
                        mSname,"",ipAddress,HandlerCharge);
                break;
            case R.id.tv_contacts_tel:
                if(mCarInfo == null || TextUtils.isEmpty(mCarInfo.Mobile))
                {
                    showTip("车主未登记电话号码");
                    return;
                }
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
                Uri uri = Uri.parse("tel:" + mCarInfo.Mobile);
                Intent intent = new Intent(Intent.ACTION_DIAL).setData(uri);
                startActivity(intent);//直接返回拨号界面
                break;
            default:
                break;
        }
    }


    /**
     * Only DATA_SUCCESS re-renders; a null msg.obj becomes a null mCarInfo, which initData shows
     * as not found. Any other message just closes the loading view and keeps the current data.
     */
    Handler Handler_GetCarInfo = new Handler(){
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    mCarInfo = (CarInfo) msg.obj;
                    initData();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Closes the loading view, tells the user the result and reloads the car on success.
     */
    Handler HandlerCharge = new Handler(){
        public void handleMessage(Message msg) {
            closeLoading();
            if (msg.what == BaseServices.DATA_SUCCESS) {
                showTip("收费成功");
                // The loading view closed above is reopened for the reload, which uses mCarNo, the
                // plate last shown.
                showLoading();
                mServices.getCarByCarNo(mTel, mToken, mParkingId, mCarNo, Handler_GetCarInfo);
            } else {
                showTip("收费失败");
            }
        }
    };

    /***
     * 动态获取相机权限
     */
    private void requestPermission() {
        // When the permission is granted, the scanner opens. When it is denied with quick set, the
        // user is sent to the app's permission settings; otherwise a failure tip is shown.
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        openScan();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            XXPermissions.gotoPermissionSettings(SearchCarInfoResult.this);
                        } else {
                            showTip("获取权限失败");
                        }
                    }
                });
    }

    /***
     * 打开扫描二维码界面
     */
    private void openScan() {
        Intent openCameraIntent = new Intent(SearchCarInfoResult.this, CaptureActivity.class);
        // Request code 0; onActivityResult does not check it, so any OK result from an activity
        // started here is treated as a scan.
        startActivityForResult(openCameraIntent, 0);
    }

    /***
     * 根据二维码扫描结果提交收费
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // result stays empty when the returned intent has no extras, and the charge is still
            // sent with that empty value.
            String result="";
            if(data.getExtras()!=null)
                result = bundle.getString("result");
            if (iSInternetState) {
                showLoading();
                IpAddressInfo info = new IpAddressInfo(this);
                String ipAddress = info.getIpAddress();
                // Same call as the direct charge, but passing 13 and the scanned text; it uses
                // mCarInfo as loaded when the scan began.
                mServices.tempCharge(mTel, mToken, mCarInfo.ParkingId, mCarInfo.CarNo, mCarInfo.Payable, 13, "","",mSid,mSname,result,ipAddress,HandlerCharge);
            } else {
                showTip("请检查网络");
            }
        }
    }
}
