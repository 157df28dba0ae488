/*
 * Shows one temporary-parking fee record and lets the operator collect it. initView reads intent
 * extras and picks one of three loaders: a paid record by id, an unpaid record by id opened from
 * the list screen, or an unpaid fee found by plate number. Each loader passes a Handler to
 * VehicleServices, and the success handlers fill the same shared text views and store the record
 * in mDatas. The unpaid handlers then request the lot's payment modes into mPaymentType. Charging
 * reads the chosen payment label: cash charges at once, any other mode opens a QR scanner first. A
 * successful charge stores the returned id and reloads the record as paid.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CarInfo;
import com.zenrotec.business.Entities.ParkingFeePaymentWay;
import com.zenrotec.business.Entities.TemporaryChargeRecordDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParkingFeeDetails extends DefaultBaseActivity {
    private RelativeLayout mRlExit, mRlPaymentType, mRlExitTime;
    private TextView mTvTitle, mTvPayment, mTvCarNo, mTvParkingName, mTvOrderNo, mTvEnterPlaca, mTvEnterTime, mTvExitPlaca, mTvExitTime, mTvParkingTime, mTvPaymentType, mTvPaymentStatus, mTvAlreadyPaymentType, mTvAlreadyMemo, mTvAlreadyPaymentVoucher;
    private EditText mEtVoucherNumber, mEtMemo;
    private Button mBtnCharge;
    private ImageButton mIBtnBack;
    private ScrollView mSv;
    /**
     * Starts empty, so a cash charge sends an empty scan result. Only onActivityResult sets it,
     * from the scanner's "result" extra.
     */
    private String mScanQRCodeResult = "";
    /**
     * Formats amounts with exactly two decimals and at least one integer digit, e.g. 5 gives
     * "5.00" and 0.5 gives "0.50".
     */
    private DecimalFormat mDecimalFormat;
    /**
     * mFeeId starts as the "FeeID" extra and is replaced by the id a successful charge returns.
     * mStatus is the raw "Status" extra; only a value that Boolean.parseBoolean accepts as "true"
     * selects the paid view.
     */
    private String mFeeId, mVoucher, mMemo, mStatus, mFromClass, mParkingID, mParkingName, mCommunityName, mCarNo, mCommunityId, mSelectedStatus, mIsOpenUnion;
    private VehicleServices mServices;
    /**
     * Set by whichever detail handler succeeds last. doCharge reads the lot, plate, amount and
     * timing fields from it, so a record must have loaded before charging.
     */
    private TemporaryChargeRecordDetails mDatas;
    private CarInfo mCarInfo;
    /**
     * Shared by Handler_GetPaymentType, which refills it, and by the dialog adapter and its click
     * listener, which index into it by position.
     */
    private List<ParkingFeePaymentWay> mPaymentType;
    private LinearLayout mLinearNoData, mLinearAlreadyCharge, mLinearNoCharge;
    /**
     * Stays true until the first charge callback. After that, the reload of the paid record skips
     * showLoading because the spinner opened by doCharge is still showing.
     */
    private boolean isTemp = true;

    /**
     * 根据车牌号获取缴费信息回调
     */
    Handler Handler_GetTemporaryChargeDetailsFromSearch = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the spinner first so it goes away on every outcome, including a success with
            // a null payload.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://请求成功
                    // A null payload leaves the screen as it was.
                    if (msg.obj != null) {
                        // The search path toggles the scroll view and the no-data panel itself
                        // because its failure branches hide the scroll view.
                        mSv.setVisibility(View.VISIBLE);
                        mLinearNoCharge.setVisibility(View.VISIBLE);
                        mLinearAlreadyCharge.setVisibility(View.GONE);
                        mLinearNoData.setVisibility(View.GONE);
                        mDatas = (TemporaryChargeRecordDetails) msg.obj;
                        mTvPayment.setText("¥ " + mDecimalFormat.format(mDatas.PayValue));
                        mTvCarNo.setText(mDatas.CarPlateNo);
                        mTvParkingName.setText(mDatas.ParkingName);
                        mTvOrderNo.setText(mDatas.ParkingSerial);
                        mTvEnterPlaca.setText(mDatas.EnterStation);
                        mTvEnterTime.setText(mDatas.EnterTimeDesc);
                        // An unpaid record has no exit yet, so the exit place and exit time rows
                        // are hidden.
                        mRlExit.setVisibility(View.GONE);
                        mRlExitTime.setVisibility(View.GONE);
                        mTvParkingTime.setText(mDatas.ParkingTime);
                        // A zero amount disables the charge button; any other amount enables it.
                        if (mDatas.PayValue == 0) {
                            mBtnCharge.setEnabled(false);
                        } else {
                            mBtnCharge.setEnabled(true);
                        }
                        // Chains a second request for the payment modes of this record's lot. Its
                        // handler does not touch the spinner, which is already closed here.
                        String Tel = UserInformation.getUserInfo().Tel;
                        String Identify = gsApplication.getLabel();
                        mServices.getPaymentMode(Tel, Identify, mDatas.ParkingId, Handler_GetPaymentType);
                    }
                    break;
                // On the search path both failure kinds replace the details with the no-data panel
                // instead of showing a tip.
                case BaseServices.DATA_FAILURE://请求失败
                    mSv.setVisibility(View.GONE);
                    mLinearNoData.setVisibility(View.VISIBLE);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE://无网络
                    mSv.setVisibility(View.GONE);
                    mLinearNoData.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 根据记录id获取缴费信息回调
     */
    Handler Handler_GetTemporaryChargeDetailsFromLists = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://请求成功
                    // Same filling as the search path, but the scroll view is not toggled and
                    // failures only show a tip.
                    if (msg.obj != null) {
                        mBtnCharge.setVisibility(View.VISIBLE);
                        mLinearNoCharge.setVisibility(View.VISIBLE);
                        mLinearAlreadyCharge.setVisibility(View.GONE);
                        mDatas = (TemporaryChargeRecordDetails) msg.obj;
                        mTvPayment.setText("¥ " + mDecimalFormat.format(mDatas.PayValue));
                        mTvCarNo.setText(mDatas.CarPlateNo);
                        mTvParkingName.setText(mDatas.ParkingName);
                        mTvOrderNo.setText(mDatas.ParkingSerial);
                        mTvEnterPlaca.setText(mDatas.EnterStation);
                        mTvEnterTime.setText(mDatas.EnterTimeDesc);
                        mTvParkingTime.setText(mDatas.ParkingTime);
                        mRlExit.setVisibility(View.GONE);
                        mRlExitTime.setVisibility(View.GONE);
                        if (mDatas.PayValue == 0) {
                            mBtnCharge.setEnabled(false);
                        } else {
                            mBtnCharge.setEnabled(true);
                        }
                        String Tel = UserInformation.getUserInfo().Tel;
                        String Identify = gsApplication.getLabel();
                        mServices.getPaymentMode(Tel, Identify, mDatas.ParkingId, Handler_GetPaymentType);
                    }
                    break;
                case BaseServices.DATA_FAILURE://请求失败
                    // The failure payload is the service's message and is shown as text.
                    showTip(msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE://无网络
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取已缴费信息回调
     */
    Handler Handler_GetAlreadyTemporaryChargeDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://请求成功
                    // In the paid view the charge button and the unpaid input panel are hidden,
                    // and the paid summary panel is shown.
                    if (msg.obj != null) {
                        mBtnCharge.setVisibility(View.GONE);
                        mLinearNoCharge.setVisibility(View.GONE);
                        mLinearAlreadyCharge.setVisibility(View.VISIBLE);
                        mDatas = (TemporaryChargeRecordDetails) msg.obj;
                        mTvPayment.setText("¥ " + mDecimalFormat.format(mDatas.PayValue));
                        mTvCarNo.setText(mDatas.CarPlateNo);
                        mTvParkingName.setText(mDatas.ParkingName);
                        mTvOrderNo.setText(mDatas.ParkingSerial);
                        mTvEnterPlaca.setText(mDatas.EnterStation);
                        mTvEnterTime.setText(mDatas.EnterTimeDesc);
                        // TextUtils.isEmpty treats null and "" alike, so each optional field shows
                        // "-" when the record lacks it.
                        if (TextUtils.isEmpty(mDatas.ExitStation)) {
                            mTvExitPlaca.setText("-");
                        } else {
                            mTvExitPlaca.setText(mDatas.ExitStation);
                        }
                        if (TextUtils.isEmpty(mDatas.ExitTimeDesc)) {
                            mTvExitTime.setText("-");
                        } else {
                            mTvExitTime.setText(mDatas.ExitTimeDesc);
                        }
                        if (TextUtils.isEmpty(mDatas.ParkingTime)) {
                            mTvParkingTime.setText("-");
                        } else {
                            mTvParkingTime.setText(mDatas.ParkingTime);
                        }
                        if (TextUtils.isEmpty(mDatas.PayTypeDesc)) {
                            mTvAlreadyPaymentType.setText("-");
                        } else {
                            mTvAlreadyPaymentType.setText(mDatas.PayTypeDesc);
                        }
                        if (TextUtils.isEmpty(mDatas.Token)) {
                            mTvAlreadyPaymentVoucher.setText("-");
                        } else {
                            // The record's Token field is shown as the payment voucher.
                            mTvAlreadyPaymentVoucher.setText(mDatas.Token);
                        }
                        if (TextUtils.isEmpty(mDatas.Memo)) {
                            mTvAlreadyMemo.setText("-");
                        } else {
                            mTvAlreadyMemo.setText(mDatas.Memo);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE://请求失败
                    showTip(msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE://无网络
                    showTip(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取支付方式回调
     */
    Handler Handler_GetPaymentType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // No closeLoading here, because the detail handler that started this request has
            // already closed the spinner.
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://请求成功
                    if (msg.obj != null) {
                        // Clearing before addAll keeps a repeated response from duplicating the
                        // choices the dialog shows.
                        mPaymentType.clear();
                        mPaymentType.addAll((List<ParkingFeePaymentWay>) msg.obj);
                        // When the caller passed a "PaymentType" extra, the label is forced to the
                        // cash text whatever the list holds. Otherwise the first mode's title is
                        // shown, and an empty list leaves the layout's default text.
                        if (TextUtils.isEmpty(getIntent().getStringExtra("PaymentType"))) {
                            if (!mPaymentType.isEmpty()) {
                                mTvPaymentType.setText(mPaymentType.get(0).title);
                            }
                        } else {
                            mTvPaymentType.setText("现金");
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE://请求失败
                    showTip(msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE://无网络
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 临时停车收费回调
     */
    Handler Handler_DoCharge = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared on every outcome, so any later reload of the paid record does not open a
            // second spinner.
            isTemp = false;
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://请求成功
                    // The id returned on success becomes mFeeId, and the record is reloaded in the
                    // paid view. The spinner stays open until
                    // Handler_GetAlreadyTemporaryChargeDetails closes it.
                    mFeeId = (String) msg.obj;//成功后返回id
                    obtainAlreadyFeeDetails();
                    break;
                case BaseServices.DATA_FAILURE://请求失败
                    // Failures close the spinner here because no reload follows.
                    closeLoading();
                    showTip(msg.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE://无网络
                    closeLoading();
                    showTip(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_fee_details);
        // These three extras choose the entry path; the other extras are read later by the loader
        // that needs them.
        mFeeId = getIntent().getStringExtra("FeeID");
        mStatus = getIntent().getStringExtra("Status");
        mFromClass = getIntent().getStringExtra("FromClassName");
        mPaymentType = new ArrayList<>();
        mServices = new VehicleServices(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("费用详情");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvPaymentStatus = (TextView) findViewById(R.id.tv_payment_status);
        mTvPayment = (TextView) findViewById(R.id.tv_payment);
        mTvCarNo = (TextView) findViewById(R.id.tv_car_number);
        mTvParkingName = (TextView) findViewById(R.id.tv_parking_name);
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_number);
        mTvEnterPlaca = (TextView) findViewById(R.id.tv_enter_place);
        mTvEnterTime = (TextView) findViewById(R.id.tv_enter_time);
        mTvExitPlaca = (TextView) findViewById(R.id.tv_exist_place);
        mTvExitTime = (TextView) findViewById(R.id.tv_exist_time);
        mTvParkingTime = (TextView) findViewById(R.id.tv_parking_time);
        mRlPaymentType = (RelativeLayout) findViewById(R.id.rl_paymentType);
        mTvPaymentType = (TextView) findViewById(R.id.tv_payment_type);
        mEtMemo = (EditText) findViewById(R.id.et_memo);
        mEtVoucherNumber = (EditText) findViewById(R.id.et_voucher_num);
        mBtnCharge = (Button) findViewById(R.id.btn_confirm_charge);
        mSv = (ScrollView) findViewById(R.id.sv_scrollview);
        mLinearNoData = (LinearLayout) findViewById(R.id.ll_no_data);
        mTvAlreadyPaymentType = (TextView) findViewById(R.id.tv_already_payment_way);
        mTvAlreadyPaymentVoucher = (TextView) findViewById(R.id.tv_already_pingzheng);
        mTvAlreadyMemo = (TextView) findViewById(R.id.tv_already_memo);
        mLinearAlreadyCharge = (LinearLayout) findViewById(R.id.ll_already_charge);
        mLinearNoCharge = (LinearLayout) findViewById(R.id.ll_no_charge);
        mRlExit = (RelativeLayout) findViewById(R.id.rl_exit);
        mRlExitTime = (RelativeLayout) findViewById(R.id.rl_exit_time);
        // Created once, before any loader can deliver a result that needs formatting.
        if (mDecimalFormat == null) {
            mDecimalFormat = new DecimalFormat("#0.00");
        }
        // A null, "false" or any other text gives false and leads to the unpaid paths. Only
        // "true", in any letter case, loads the paid record.
        if (Boolean.parseBoolean(mStatus)) {
            obtainAlreadyFeeDetails();
        } else {
            mTvPaymentStatus.setText("应付金额(元)");
            // Without a FromClassName extra the screen came from the fee list and loads by record
            // id. With one, it loads by plate number.
            if (TextUtils.isEmpty(mFromClass)) {
                obtainFeeDetails();
            } else {
                obtainFeeByCarNo();
            }
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnCharge.setOnClickListener(this);
        mRlPaymentType.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_back) {
            // Returning to the list passes back the lot, community and filter values kept by
            // obtainFeeDetails, so the list reopens with the same selection.
            if (TextUtils.isEmpty(mFromClass)) {
                HashMap<String, String> intent = new HashMap<>();
                intent.put("ParkingLotID", mParkingID);
                intent.put("ParkingLotName", mParkingName);
                intent.put("CommunityName", mCommunityName);
                intent.put("SelectedStatus", mSelectedStatus);
                intent.put("IsOpenUnion",mIsOpenUnion);
                gotoActivityAndFinish(ParkingFeeLists.class.getName(), intent);
            } else {
                // Rebuilds the search result screen from the plate, car info, lot and community
                // read in obtainFeeByCarNo. Any other caller name just closes this screen.
                if (mFromClass.equals("SearchCarInfoResult")) {
                    Intent intent = new Intent(this, SearchCarInfoResult.class);
                    intent.putExtra("CarNo", mCarNo);
                    intent.putExtra("CarInfo", mCarInfo);
                    intent.putExtra("ParkingID", mParkingID);
                    intent.putExtra("CommunityName", mCommunityName);
                    intent.putExtra("CommunityID", mCommunityId);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        } else if (id == R.id.btn_confirm_charge) {
            // The pay type comes from the visible label text, not from mPaymentType. The cash
            // label gives 0 and any other title gives 13, so picking any non-cash mode goes
            // through the scanner.
            int payType = 0;
            // Voucher and memo are kept in fields so onActivityResult can reuse them after a scan.
            mVoucher = mEtVoucherNumber.getText().toString().trim();
            mMemo = mEtMemo.getText().toString().trim();
            if (mTvPaymentType.getText().toString().equals("现金")) {
                payType = 0;
            } else {
                payType = 13;
            }
            //扫码支付
            if (payType == 13) {
                Intent intent = new Intent(ParkingFeeDetails.this, CaptureActivity.class);
                // Request code 0. The result handler checks only the result code.
                startActivityForResult(intent, 0);
            } else {
                doCharge(payType, mVoucher, mMemo);
            }
        } else if (id == R.id.rl_paymentType) {
            //未缴费时才可以选支付方式
            if (!Boolean.parseBoolean(mStatus)) {
                showPaymentType();
            }
        }
    }

    /**
     * 获取临时停车费用信息-列表入口
     */
    private void obtainFeeDetails() {
        // These extras are used only when the back button returns to the list.
        mCommunityName = getIntent().getStringExtra("CommunityName");
        mParkingName = getIntent().getStringExtra("ParkingName");
        mParkingID = getIntent().getStringExtra("ParkingLotID");
        mSelectedStatus = getIntent().getStringExtra("SelectedStatus");
        mIsOpenUnion = getIntent().getStringExtra("IsOpenUnion");
        // When iSInternetState is false nothing is requested and no tip is shown, so the views
        // keep their layout defaults.
        if (iSInternetState) {
            showLoading();
            mServices.getTemporaryChargeRecordDetails(mTel, mToken, mFeeId, Handler_GetTemporaryChargeDetailsFromLists);
        }
    }

    /**
     * 获取临时停车费信息-已缴费入口
     */
    private void obtainAlreadyFeeDetails() {
        // The label switches to the paid-amount text before the request, so it is set even if
        // loading fails.
        mTvPaymentStatus.setText("已付金额(元)");
        if (iSInternetState) {
            if (isTemp) {
                showLoading();
            }
            // Reuses the same service call as the list path; only the handler differs and gives
            // the paid layout.
            mServices.getTemporaryChargeRecordDetails(mTel, mToken, mFeeId, Handler_GetAlreadyTemporaryChargeDetails);
        }
    }

    /**
     * 根据车牌号获取停车费信息
     */
    private void obtainFeeByCarNo() {
        // The extras are read only inside the network check, so without a network they remain null
        // for back navigation.
        if (isNetworkAvailable(this)) {
            mCarNo = getIntent().getStringExtra("CarNo");
            mParkingID = getIntent().getStringExtra("ParkingID");
            mCarInfo = (CarInfo) getIntent().getSerializableExtra("CarInfo");
            mCommunityId = getIntent().getStringExtra("CommunityID");
            mCommunityName = getIntent().getStringExtra("CommunityName");
            String Tel = UserInformation.getUserInfo().Tel;
            String Identify = gsApplication.getLabel();
            showLoading();
            // Uses the logged-in user's phone and the application label instead of the mTel and
            // mToken used by the id lookups.
            mServices.getFeeByCarNo(Tel, Identify, mParkingID, mCarNo, Handler_GetTemporaryChargeDetailsFromSearch);
        }
    }

    /**
     * 执行临时停车收费
     */
    private void doCharge(int type, String voucher, String memo) {
        if (isNetworkAvailable(this)) {
            String Tel = UserInformation.getUserInfo().Tel;
            String OwnerID = UserInformation.getUserInfo().Id;
            String OwnerName = UserInformation.getUserInfo().Name;
            String Identify = gsApplication.getLabel();
            showLoading();
            // The amount is sent multiplied by 100, e.g. a PayValue of 12.5 goes as 1250.0. For
            // cash, mScanQRCodeResult is still the empty string.
            mServices.confirmTempCharge(Tel, Identify, mFeeId, mDatas.ParkingId, mDatas.CarPlateNo, mDatas.PayValue * 100.0, mDatas.ParkingSerial, mDatas.ParkingOrder, mDatas.ParkingTime, mDatas.ParkingMinute, mDatas.EnterTime, type, voucher, memo, OwnerID, OwnerName, mScanQRCodeResult, Handler_DoCharge);
        } else {
            // Without a network nothing is sent, and a timed tip is shown with the value 1000.
            showTip("暂无网络，请稍后重试", Integer.valueOf(1000));
        }
    }

    /**
     * 显示支付方式
     */
    private void showPaymentType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item 0 is pre-checked whatever the label currently shows. The which index matches
        // mPaymentType because the adapter is backed by the same list in the same order.
        builder.setSingleChoiceItems(new SimpleAdapter(), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTvPaymentType.setText(mPaymentType.get(which).title);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan charges nothing, and the operator can press the button again.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The scanned text is stored in a field because doCharge passes it with the charge
            // request.
            mScanQRCodeResult = bundle.getString("result");
            // Charges with the non-cash type 13, using the voucher and memo captured when the
            // button was pressed.
            doCharge(13, mVoucher, mMemo);
        }
    }

    /**
     * 显示支付方式适配器
     */
    class SimpleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is read live from mPaymentType, so the dialog reflects the latest payment
            // mode response.
            return mPaymentType.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaymentType.get(position).title;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, because the list entries carry no id of their
            // own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when none is recycled. Its TextView is cached in a tag,
            // so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(ParkingFeeDetails.this).inflate(R.layout.list_item_searchroom, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row shows the title at its position, whether the view is new or recycled.
            holder.textView.setText(mPaymentType.get(position).title);
            return convertView;
        }

        /**
         * Holds the row's single TextView between recycles.
         */
        class ViewHolder {
            TextView textView;
        }
    }

}
