/*
 * Shows the details of one fixed-car fee record chosen by the FeeID extra. initView binds the text
 * views and the amount formatter, then requests the record; Handler_FixedCarFeeDetails fills every
 * field from the response. The amount is shown with two decimals, and an empty voucher or memo is
 * shown as "-".
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FixedCarsFeeHistoryDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.DecimalFormat;

/**
 * 固定车费用详情
 */
public class FixedCarFeeDetails extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private TextView mTvTotalFee;
    private TextView mTvCarNum;
    private TextView mTvFeeMonths;
    private TextView mTvPaymentType;
    private TextView mTvSerial;
    private TextView mTvVoucher;
    private TextView mTvMemo;
    private TextView mTvParkingLotName;
    private FixedCarsFeeHistoryDetails mFeeDetails;
    private DecimalFormat mDecimalFormat;
    private VehicleServices mServices;
    private String mFeeId; // 费用详情ID
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_fixedfee_details);
        mFeeId = this.getIntent().getStringExtra("FeeID");
        mServices = new VehicleServices(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("费用详情");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTotalFee = (TextView) findViewById(R.id.tv_total_fee);
        mTvCarNum = (TextView) findViewById(R.id.tv_car_number);
        mTvParkingLotName = (TextView) findViewById(R.id.tv_parkinglot);
        mTvFeeMonths = (TextView) findViewById(R.id.tv_fee_months);
        mTvPaymentType = (TextView) findViewById(R.id.tv_paymentType);
        mTvSerial = (TextView) findViewById(R.id.tv_liushuihao);
        mTvVoucher = (TextView) findViewById(R.id.tv_pingzhenghao);
        mTvMemo = (TextView) findViewById(R.id.tv_memo);
        // Pattern "#0.00" always gives at least one integer digit and two decimals, for example 5
        // becomes "5.00" and 0.5 becomes "0.50".
        if (mDecimalFormat == null) {
            mDecimalFormat = new DecimalFormat("#0.00");
        }
        // The request goes out last because the handler writes into the views and the formatter
        // set up above.
        obtainFixedCarFeeDetails();
    }
    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the back button closes this page.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.header_back:
                this.finish();
                break;
        }
    }
    /**
     * 获取数据
     */
    private void obtainFixedCarFeeDetails() {
        // Without network nothing is requested and the views keep their layout defaults.
        if (iSInternetState) {
            showLoading();
            mServices.getFixedCarFeeDetails(mTel, mToken, mFeeId, Handler_FixedCarFeeDetails);
        }
    }
    Handler Handler_FixedCarFeeDetails = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading indicator is closed for every outcome before the message is inspected.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS :
                    if (msg.obj != null) {
                        mFeeDetails = (FixedCarsFeeHistoryDetails) msg.obj;
                        // The paid amount gets a currency prefix, for example a Paid of 300 is
                        // shown as "¥ 300.00".
                        mTvTotalFee.setText("¥ " + mDecimalFormat.format(mFeeDetails.Paid));
                        mTvCarNum.setText(mFeeDetails.NO);
                        mTvParkingLotName.setText(mFeeDetails.ParkingName);
                        mTvFeeMonths.setText(mFeeDetails.MonthsDesc);
                        mTvPaymentType.setText(mFeeDetails.PayTypeDesc);
                        mTvSerial.setText(mFeeDetails.InvoiceNumber);
                        // TextUtils.isEmpty is true for both null and "", so either shows "-".
                        if (TextUtils.isEmpty(mFeeDetails.Token)) {
                            mTvVoucher.setText("-");
                        }else {
                            mTvVoucher.setText(mFeeDetails.Token);
                        }
                        if (TextUtils.isEmpty(mFeeDetails.Memo)) {
                            mTvMemo.setText("-");
                        }else {
                            mTvMemo.setText(mFeeDetails.Memo);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE :
                    // On failure the payload's text is shown as the tip, with a duration argument
                    // of 1000.
                    showTip(msg.obj.toString(), 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE :
                    showTip(msg.obj.toString(), 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
