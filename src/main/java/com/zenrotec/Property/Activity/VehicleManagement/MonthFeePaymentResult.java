/*
 * Shows the outcome of a monthly fee payment: the PaymentStatus extra picks which of two panels is
 * visible, with status 0 showing rl_paymentType_success and any other value showing
 * rl_paymentType_failed. The close and back-to-list buttons return to MonthFee with the parking,
 * car and community extras, while the back-to-last-page button relaunches MonthFeePayment with
 * those plus the total fee and months; each path finishes this screen.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.CarInfo;

public class MonthFeePaymentResult extends DefaultBaseActivity {

    private int mPaymentStatus;

    private RelativeLayout mRlSuccess;
    private RelativeLayout mRlFailed;
    private ImageButton mIBtnClose;
    private Button mBtnBackFeeList;
    private Button mBtnBackLastPage;

    private String mParkingId;
    private CarInfo mCarInfo;
    private String mCommunityName;
    private String mCommunityId;
    private double mTotalFee;
    private String mMonths;

    @Override
    public void initView() {
        this.setContentView(R.layout.module_activity_vehicle_management_fixedfee_payment_result);

        Intent intent = getIntent();
        // Integer.parseInt throws on a missing or non-numeric extra, so callers must always send
        // PaymentStatus as a digit string such as "0" or "1".
        mPaymentStatus = Integer.parseInt(intent.getStringExtra("PaymentStatus"));
        mCarInfo = (CarInfo)intent.getSerializableExtra("CarInfo");
        mParkingId = intent.getStringExtra("ParkingID");
        mCommunityName = intent.getStringExtra("CommunityName");
        mCommunityId = intent.getStringExtra("CommunityID");

        mRlSuccess = findViewById(R.id.rl_paymentType_success);
        mRlFailed = findViewById(R.id.rl_paymentType_failed);
        mIBtnClose = findViewById(R.id.ibtn_close);
        mBtnBackFeeList = findViewById(R.id.btn_back_fee_list);
        mBtnBackLastPage = findViewById(R.id.btn_back_last_page);

        if(mPaymentStatus == 0){
            mRlSuccess.setVisibility(View.VISIBLE);
            mRlFailed.setVisibility(View.GONE);
        } else{
            String fee = intent.getStringExtra("TotalFee");
            mTotalFee = Double.parseDouble(fee);
            mMonths = intent.getStringExtra("Month");

            mRlSuccess.setVisibility(View.GONE);
            mRlFailed.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initEvent() {
        mIBtnClose.setOnClickListener(this);
        mBtnBackFeeList.setOnClickListener(this);
        mBtnBackLastPage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_close:
            // Close and back-to-list share one branch, both rebuilding MonthFee from the stored
            // extras.
            case R.id.btn_back_fee_list:
                Intent intent = new Intent(this, MonthFee.class);
                intent.putExtra("ParkingID",mParkingId);
                intent.putExtra("CarInfo",mCarInfo);
                intent.putExtra("CommunityID",mCommunityId);
                intent.putExtra("CommunityName",mCommunityName);

                startActivity(intent);
                finish();

                break;
            case R.id.btn_back_last_page:
                Intent in = new Intent(this,MonthFeePayment.class);
                in.putExtra("ParkingID",mParkingId);
                in.putExtra("CarInfo",mCarInfo);
                in.putExtra("CommunityID",mCommunityId);
                in.putExtra("CommunityName",mCommunityName);
                // String.valueOf turns 120.5 into "120.5", which MonthFeePayment parses back with
                // Double.parseDouble.
                in.putExtra("TotalFee",String.valueOf(mTotalFee));
                in.putExtra("Month",mMonths);

                startActivity(in);
                finish();
                break;
        }
    }

}
