/*
 * Settles a vehicle's monthly parking fee: it reads the months, parking, community, car and total
 * fee from the launching intent, shows the total, and asks VehicleServices for the payment ways,
 * whose reply arrives on Handler_GetPaymentType and fills mPaymentType. The payment-type row opens
 * a single-choice dialog backed by SimpleAdapter over that same list, and the chosen title is
 * written into mTvPaymentType. Confirming while online reads that label back: the cash label goes
 * straight to doCharge with type 0, while any other label first launches the QR scanner and calls
 * doCharge with type 13 only once onActivityResult gets RESULT_OK. Handler_DoCharge turns result
 * codes into a MonthFeePaymentResult screen, passing the stored extras forward.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CarInfo;
import com.zenrotec.business.Entities.ParkingFeePaymentWay;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.VehicleServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MonthFeePayment extends DefaultBaseActivity {

    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private TextView mTvTotalFee;
    private TextView mTvPaymentType;
    private EditText mEtVoucherNo;
    private EditText mEtMemo;
    private Button mBtnConfirmCharge;
    private RelativeLayout mRlPaymentType;

    /**
     * Trip data from the launching intent, kept so it can be passed back to MonthFee or forward to
     * MonthFeePaymentResult.
     */
    private String mMonths;
    private String mParkingId;
    private String mCommunityId;
    private String mCommunityName;
    private CarInfo mCarInfo;
    /**
     * Parsed from the "TotalFee" string extra and sent on again as String.valueOf, so 120.5
     * travels as "120.5".
     */
    private double mTotalFee;
    private DecimalFormat mDecimalFormat;
    /**
     * Payment ways from the server, shared by the dialog adapter, the dialog click handler and the
     * default label, so it is refilled in place rather than replaced.
     */
    private List<ParkingFeePaymentWay> mPaymentType;

    private VehicleServices mServices;

    @Override
    public void initView() {
        this.setContentView(R.layout.module_activity_vehicle_management_fee_payment_commit);

        Intent intent = getIntent();
        mMonths = intent.getStringExtra("Month");
        mParkingId = intent.getStringExtra("ParkingID");
        mCommunityId = intent.getStringExtra("CommunityID");
        mCommunityName = intent.getStringExtra("CommunityName");
        mCarInfo = (CarInfo)intent.getSerializableExtra("CarInfo");
        String fee = intent.getStringExtra("TotalFee");
        // Double.parseDouble throws on a null or non-numeric extra, so the caller must always
        // supply TotalFee as a number string.
        mTotalFee = Double.parseDouble(fee);

        // Created empty before the request so the adapter and dialog see zero items, not null, if
        // the picker is opened before the reply arrives.
        mPaymentType = new ArrayList<>();

        mServices = new VehicleServices(this);

        mTvTitle = findViewById(R.id.header_title);
        mTvTitle.setText("结算");

        mIBtnBack = findViewById(R.id.header_back);

        mTvTotalFee = findViewById(R.id.tv_total_fee);
        mTvPaymentType = findViewById(R.id.tv_payment_type);
        mEtVoucherNo = findViewById(R.id.et_pingzhenghao);
        mEtMemo = findViewById(R.id.et_memo);
        mBtnConfirmCharge = findViewById(R.id.btn_confirm_charge);
        mRlPaymentType = findViewById(R.id.rl_paymentType);

        // The pattern keeps two decimals and at least one integer digit, so 12.5 shows as "12.50"
        // and 0 as "0.00".
        if(mDecimalFormat == null){
            mDecimalFormat = new DecimalFormat("#0.00");
        }

        mTvTotalFee.setText("¥ " + mDecimalFormat.format(mTotalFee));

        // Runs last so every view, including mTvPaymentType, exists when the reply handler sets
        // the default title.
        obtainPaymentType();
    }

    @Override
    public void initEvent() {

        mIBtnBack.setOnClickListener(this);
        mRlPaymentType.setOnClickListener(this);
        mBtnConfirmCharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                // Back rebuilds the MonthFee screen from the stored extras and finishes this one.
                Intent intent = new Intent(this,MonthFee.class);
                intent.putExtra("CarInfo",mCarInfo);
                intent.putExtra("CommunityName",mCommunityName);
                intent.putExtra("CommunityID",mCommunityId);
                intent.putExtra("ParkingID",mParkingId);

                startActivity(intent);
                finish();

                break;
            case R.id.rl_paymentType:
                showPaymentType();
                break;
            case R.id.btn_confirm_charge:
                paymentFixedFee();
                break;
        }
    }

    private void paymentFixedFee() {

        if(isNetworkAvailable(this)){
            // The type is inferred from the displayed label, so whatever text the view currently
            // holds decides; anything other than the cash title counts as non-cash (13).
            int payType = 0;
            String obj = mTvPaymentType.getText().toString();
            if(obj.equals("现金")){
                payType = 0;
            }else{
                payType = 13;
            }

            if(payType == 13){//非现金支付需先扫码
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 0);
            }else{
                doCharge(payType);
            }
        }
    }

    /**
     * Sends nothing when offline, leaving mPaymentType empty and the label unchanged.
     */
    private void obtainPaymentType(){
        String tel = UserInformation.getUserInfo().Tel;
        String community = gsApplication.getLabel();

        if(isNetworkAvailable(this)){
            mServices.getPaymentMode(tel, community, mParkingId, Handler_GetPaymentType);
        }

    }

    private void showPaymentType(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        SimpleAdapter adapter = new SimpleAdapter();
        // Item 0 is preselected, and the clicked index maps straight into mPaymentType because
        // SimpleAdapter lists the same items in the same order; with an empty list the dialog
        // shows no rows.
        dialog.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int index) {

                mTvPaymentType.setText(mPaymentType.get(index).title);

                arg0.dismiss();
            }
        });

        AlertDialog alterDialog = dialog.create();
        alterDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan charges; a cancelled scan ends here with no charge, and the
        // scanner's "result" extra is kept for the non-cash charge.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            mScanQRCodeResult = bundle.getString("result");
            doCharge(13);
        }
    }

    /**
     * Gathers the operator's details plus the trimmed voucher number and memo, then shows a
     * loading indicator; Handler_DoCharge is where closeLoading is called.
     */
    private void doCharge(int payType){
        String tel = UserInformation.getUserInfo().Tel;
        String tradePasswd = UserInformation.getUserInfo().Id;
        String tradeName = UserInformation.getUserInfo().Name;
        String community = gsApplication.getLabel();

        String receiptSNo = mEtVoucherNo.getText().toString().trim();
        String memo = mEtMemo.getText().toString().trim();

        showLoading("提交中…");
    }

    /**
     * Holds the scanned code for a non-cash charge; empty until a scan returns RESULT_OK.
     */
    private String mScanQRCodeResult = "";
    Handler Handler_GetPaymentType = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("获取支付方式失败", 1000);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("获取支付方式失败", 1000);
                    break;
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj != null){
                        // Cleared and refilled in place so the adapter's list reference stays
                        // valid; the unchecked cast relies on the service posting a collection of
                        // ParkingFeePaymentWay.
                        mPaymentType.clear();
                        mPaymentType.addAll((Collection<? extends ParkingFeePaymentWay>) msg.obj);

                        // The first way becomes the default label, which paymentFixedFee later
                        // reads to pick the pay type.
                        if (!mPaymentType.isEmpty()) {
                            mTvPaymentType.setText(mPaymentType.get(0).title);
                        }
                    }

                    break;
            }

            super.handleMessage(msg);
        }

    };

    Handler Handler_DoCharge = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            Intent intent;
            // Closed before the switch so the indicator goes away for every code, including ones
            // no case handles.
            closeLoading();

            switch(msg.what){
                // Codes 1001 and 2001 both send PaymentStatus "1" along with the fee and months,
                // so the result screen can relaunch this page with the same amount.
                case 1001:
                case 2001:
                    intent = new Intent(MonthFeePayment.this,MonthFeePaymentResult.class);
                    intent.putExtra("PaymentStatus","1");
                    intent.putExtra("ParkingID",mParkingId);
                    intent.putExtra("CarInfo",mCarInfo);
                    intent.putExtra("CommunityID",mCommunityId);
                    intent.putExtra("CommunityName",mCommunityName);
                    intent.putExtra("TotalFee",String.valueOf(mTotalFee));
                    intent.putExtra("Month",mMonths);
                    startActivity(intent);
                    finish();
                    break;
                // Code 2000 sends PaymentStatus "0" without TotalFee or Month; the result screen
                // reads those only for statuses other than 0.
                case 2000:
                    intent = new Intent(MonthFeePayment.this,MonthFeePaymentResult.class);
                    intent.putExtra("PaymentStatus","0");
                    intent.putExtra("ParkingID",mParkingId);
                    intent.putExtra("CarInfo",mCarInfo);
                    intent.putExtra("CommunityID",mCommunityId);
                    intent.putExtra("CommunityName",mCommunityName);
                    startActivity(intent);
                    finish();
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Lists only the titles of mPaymentType, read live on each call, so it reflects the latest
     * server reply.
     */
    class SimpleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPaymentType.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaymentType.get(position).title;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows reuse the tag-held ViewHolder, so findViewById runs once per inflated
            // row.
            if (convertView == null) {
                convertView = LayoutInflater.from(MonthFeePayment.this).inflate(R.layout.list_item_searchroom, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(mPaymentType.get(position).title);

            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }

    }

}
