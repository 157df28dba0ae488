/*
 * Lists a house's fees, lets the user filter them by year and by paid status, totals what is
 * unpaid, and takes payment by scanning a QR code. initView reads the house and community from the
 * Intent, asks the service whether scan payment is open, then builds the year spinner and, 100 ms
 * later, the status spinner. Each spinner selection sends getFeeByRoomID with the current mYears
 * and status to handlerFeeResults. That handler refills mDatas, recomputes the unpaid total,
 * rebinds the expandable list and, when no year is chosen, rebuilds the year choices from the
 * returned fees. Tapping the payment label opens a popup whose confirm button starts
 * CaptureActivity; the scan result drives QRCodeFeesPay, and a successful payment triggers a fresh
 * fee query.
 */
package com.zenrotec.Property.Activity.Fee;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hss01248.dialog.StyledDialog;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.Arith;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.adapter.FeeListViewAdapter;
import com.zenrotec.business.Entities.AppFee;
import com.zenrotec.business.Entities.lstAPPFees;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.libzxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 查询结果
 *
 */
public class Results extends DefaultBaseActivity implements PopupWindow.OnDismissListener {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ExpandableListView mEXlvPropertyFees;
    private TextView mTvFeeSum;//总费用
    private TextView mTvNoneFee;//没有费用
    private List<AppFee> mDatas;
    private FeeListViewAdapter mAdapter;
    private Fee_Services mServiceFee;
    private String mHouseId;//房屋ID
    /**
     * "0" is sent while the "年份" placeholder is selected. It is also the condition under which
     * handlerFeeResults rebuilds the year list.
     */
    private String mYears = "0";//年份 0--默认值
    private String status = "0";//当前费用状态 0--未交 1--已交   默认为0
    private Spinner mSpinnerDate, mStatus;
    private List<String> mDateDatas, mStatusDatas;
    private ArrayAdapter<AppFee> mDateAdapter;
    private ArrayAdapter<lstAPPFees> mAdapterStatus;
    /**
     * Reset to 0 and re-summed on each successful fee reply, not accumulated across replies.
     */
    private float mSumUnPaid;//总费用 --未缴
    private LinearLayout mLLTotalAndPaid;//界面布局隐藏
    private String mHouseName, mCommunityName, mCommunityId;
    private TextView mHouseInfo;
    private TextView mTvPaidWay;            //缴费方式
    /**
     * The amount text sent with the scan payment: the total label without its three-character
     * prefix, captured when the popup opens.
     */
    private String substring;
    private String ScanQRCodeResult;            //扫码支付二维码信息
    private PopupWindow popupWindow1;       //扫码支付弹出框
    private View popupWindowView;           //扫码支付view
    private EditText mEt1, mEt2;            //凭证号与备注
    private TextView mTv_showMoney;
    private Button mBtn_commit;

    @Override
    public void initView() {
        mHouseId = getIntent().getStringExtra("HOUSE_ID");
        mHouseName = getIntent().getStringExtra("House_Name");
        mCommunityName = getIntent().getStringExtra("Community_Name");
        mCommunityId = getIntent().getStringExtra("CommunityId");
        Log.e("devuser1212", "mCommunityId==" + mCommunityId);
        setContentView(R.layout.module_activity_fee_query_results);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIBtnBack.setVisibility(View.VISIBLE);
        mLLTotalAndPaid = (LinearLayout) findViewById(R.id.ll_totalAndPaid);
        mTvFeeSum = (TextView) findViewById(R.id.tv_fee_sum);
        mTvPaidWay = (TextView) findViewById(R.id.tv_fee_paid_way);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(getString(R.string.fee_query_result));
        mHouseInfo = (TextView) findViewById(R.id.tv_fee_houseinfo);
        mHouseInfo.setText(mCommunityName + "(" + mHouseName + ")");
        mTvNoneFee = (TextView) findViewById(R.id.tv_no_fee);
        mEXlvPropertyFees = (ExpandableListView) findViewById(R.id.exlv_property_fees);
        mDatas = new ArrayList<AppFee>();
        mServiceFee = new Fee_Services(this);
        //是否开通银联支付
        mServiceFee.isOpeningUnionPay(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Pid, mCommunityId, isOpeningHFPayHandler);
        initDate();
        // The status spinner is built 100 ms after the year spinner. Each spinner reports its
        // initial selection once it is laid out, so opening the screen sends one fee request from
        // each. The first request assigns buildLoadingTime and the second assigns
        // buildLoadingStatus.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initPaidState();
            }
        }, 100);

    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvPaidWay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_fee_paid_way:
                String isOpenUnionPay = mTvPaidWay.getText().toString();
                // The label text doubles as the payment state. Scanning opens only for "扫码收款".
                // isOpeningHFPayHandler switches the text to "未开通扫码支付" when the check fails with
                // no payload, and any other text does nothing.
                if (isOpenUnionPay.equals("扫码收款")) {
                    openPopupWindow1(v);
                } else if (isOpenUnionPay.equals("未开通扫码支付")) {
                    showTip("该物业公司暂未开通银联服务", 1000);
                }
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void initDate() {
        mSpinnerDate = (Spinner) findViewById(R.id.select_date);
        mDateDatas = new ArrayList<String>();
        // Starts with only the placeholder. Real years are added by handlerFeeResults from the fee
        // dates of an unfiltered reply.
        mDateDatas.add("年份");
        mDateAdapter = new ArrayAdapter(this, R.layout.dropdown_check_item, mDateDatas);
        mDateAdapter.setDropDownViewResource(R.layout.dropdown_item);
        mSpinnerDate.setAdapter(mDateAdapter);
        mSpinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String date = mDateDatas.get(position);
                // Picking the placeholder clears the year filter by sending "0". Picking a year
                // sends that year as text, and while a year is set the year list stays as it is.
                if (date.equals("年份")) {
                    mYears = "0";
                } else {
                    mYears = date;
                }
                // handlerFeeResults calls isShowing on buildLoadingTime, which must already be
                // assigned when any fee reply arrives. buildLoadingStatus may still be null then.
                buildLoadingTime = StyledDialog.buildLoading(Results.this, getString(R.string.loading), true, true).show();
                mServiceFee.getFeeByRoomID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mHouseId, mYears, "0", status, handlerFeeResults);
                Log.i("dev999", "初始化年份" + status);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initPaidState() {
        mStatus = (Spinner) findViewById(R.id.select_status);
        mStatusDatas = new ArrayList<String>();
        mStatusDatas.add("未交");
        mStatusDatas.add("已交");
        mAdapterStatus = new ArrayAdapter(this, R.layout.dropdown_check_item, mStatusDatas);
        mAdapterStatus.setDropDownViewResource(R.layout.dropdown_item);
        mStatus.setAdapter(mAdapterStatus);
        mStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means unpaid and shows the total-and-pay row; position 1 means paid
                // and hides it. The year held in mYears is kept in both cases.
                if (position == 0) {
                    status = "0";
                    mLLTotalAndPaid.setVisibility(View.VISIBLE);
                }
                if (position == 1) {
                    status = "1";
                    mLLTotalAndPaid.setVisibility(View.GONE);
                }
                // The status request's dialog is tracked apart from the year request's dialog, so
                // handlerFeeResults cancels whichever of the two is showing.
                buildLoadingStatus = StyledDialog.buildLoading(Results.this, getString(R.string.loading), true, true).show();
                mServiceFee.getFeeByRoomID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mHouseId, mYears, "0", status, handlerFeeResults);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only a DATA_FAILURE with a null obj changes the UI. Success is just logged, so the label
     * keeps its layout text.
     */
    Handler isOpeningHFPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    Log.i("444", msg.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_FAILURE:
                    if (msg.obj == null) {
                        mTvPaidWay.setText("未开通扫码支付");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Dialog buildLoadingTime, buildLoadingStatus;

    //根据房屋id获取所有费用
    Handler handlerFeeResults = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Reset before the payload check, so a success with a null obj leaves both the
                    // list and the total label as they were.
                    mSumUnPaid = 0;
                    if (buildLoadingTime.isShowing()) {
                        buildLoadingTime.cancel();
                    }
                    if (buildLoadingStatus != null && buildLoadingStatus.isShowing()) {
                        buildLoadingStatus.cancel();
                    }
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends AppFee>) msg.obj);
                        // Adds the UnpaidSum of each fee not marked paid, using Arith.add. Paid
                        // fees add nothing, so a reply containing only paid fees totals 0.
                        for (int j = 0; j < mDatas.size(); j++) {
                            if (!mDatas.get(j).isPaid()) {
                                mSumUnPaid = Arith.add(mSumUnPaid, (float) mDatas.get(j).UnpaidSum());
                            }
                        }
                        // Rounds to two decimals: 123.456 becomes 12345.6, rounds to 12346, and
                        // divides back to 123.46. The "总计:" prefix is three characters, which
                        // setOnPopupViewClick1 strips to get the amount.
                        mTvFeeSum.setText("总计:" + (Math.round(mSumUnPaid * 100) / 100f));
                        // A new adapter is built for every reply, and it receives the total view
                        // and the fresh sum along with the list.
                        mAdapter = new FeeListViewAdapter(Results.this, mDatas, mTvFeeSum, mSumUnPaid);
                        mEXlvPropertyFees.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        if (mDatas.size() != 0) {
                            mTvNoneFee.setVisibility(View.GONE);
                        } else {
                            mTvNoneFee.setVisibility(View.VISIBLE);
                        }
                    }
                    // With no year filter, the year choices are rebuilt from the first four
                    // characters of each FeeDate, skipping repeats and keeping the placeholder
                    // first. For example, three fees that share two year prefixes give the
                    // placeholder plus two entries. This reads mDatas, so a reply with a null obj
                    // rebuilds the years from the previous list.
                    if (mYears.equals("0")) {
                        mDateDatas.clear();
                        mDateDatas.add("年份");
                        for (AppFee appFee : mDatas) {
                            if (!mDateDatas.contains(appFee.FeeDate.substring(0, 4))) {
                                mDateDatas.add(appFee.FeeDate.substring(0, 4));
                            }
                        }

                    }
                    // mDateAdapter wraps mDateDatas directly, so notifying it is enough to show
                    // the rebuilt list.
                    mDateAdapter.notifyDataSetChanged();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    // Both failure branches dismiss the same dialogs as the success branch.
                    // buildLoadingStatus is null-checked because the status spinner may not have
                    // made its first selection yet.
                    if (buildLoadingTime.isShowing()) {
                        buildLoadingTime.cancel();
                    }
                    if (buildLoadingStatus != null && buildLoadingStatus.isShowing()) {
                        buildLoadingStatus.cancel();
                    }
                    // The empty notice appears only when nothing is listed yet, so earlier results
                    // stay visible after a failure.
                    if (mDatas.size() == 0) {
                        mTvNoneFee.setVisibility(View.VISIBLE);
                    }
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);

                    break;
                case BaseServices.DATA_FAILURE:
                    if (buildLoadingTime.isShowing()) {
                        buildLoadingTime.cancel();
                    }
                    if (buildLoadingStatus != null && buildLoadingStatus.isShowing()) {
                        buildLoadingStatus.cancel();
                    }
                    if (mDatas.size() == 0) {
                        mTvNoneFee.setVisibility(View.VISIBLE);
                    }
                    // A DATA_FAILURE reply is expected to carry its message in obj, and that
                    // message is shown as the tip.
                    showTip(msg.obj.toString(), Toast.LENGTH_SHORT);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    Handler mHandlerQRCodeFeesPay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // buildLoadingStatus is reassigned right after QRCodeFeesPay is sent, and this Handler
            // runs its messages later on the same thread, so here it holds the payment dialog.
            buildLoadingStatus.cancel();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:      //请求成功
                    // On success the fees are fetched again with the current year and status, so
                    // the list refreshes once handlerFeeResults runs.
                    mServiceFee.getFeeByRoomID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mHouseId, mYears, "0", status, handlerFeeResults);
                    mAdapter.notifyDataSetChanged();
                    showTip("交费成功", 1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:        //请求失败
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_FAILURE:           //返回失败
                    showTip(msg.obj.toString(), 1000);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is handled, whatever the requestCode.
        if (resultCode == RESULT_OK) {
            popupWindow1.dismiss();
            // The scanner returns the scanned code under the "result" extra.
            ScanQRCodeResult = data.getExtras().getString("result");
            String id = "";
            // Collects the IDs of sub-fees whose own Status is false and whose parent AppFee has
            // IsChecked false, joined by commas. IDs a and b give "a,b", and no match gives an
            // empty string.
            for (int i = 0; i < mDatas.size(); i++) {
                for (int j = 0; j < mDatas.get(i).lstAPPFees.size(); j++) {
                    if (!mDatas.get(i).IsChecked && !mDatas.get(i).lstAPPFees.get(j).Status) {
                        if (TextUtils.isEmpty(id)) {
                            id = mDatas.get(i).lstAPPFees.get(j).ID;
                        } else {
                            id = id + "," + mDatas.get(i).lstAPPFees.get(j).ID;
                        }
                    }
                }
            }
            // The voucher number and remark are read from the popup fields after the popup is
            // dismissed. The views are still held by mEt1 and mEt2, so their text can still be
            // read.
            String token = mEt1.getText().toString();
            String remark = mEt2.getText().toString();
            //银联扫码支付
            mServiceFee.QRCodeFeesPay(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), substring, ScanQRCodeResult, id, UserInformation.getUserInfo().Pid, mCommunityId, mHouseId, UserInformation.getUserInfo().Id, UserInformation.getUserInfo().Name, token, remark, mHandlerQRCodeFeesPay);
            buildLoadingStatus = StyledDialog.buildLoading(Results.this, getString(R.string.loading), true, true).show();
        }
    }

    /**
     * 扫码支付弹出框
     *
     * @param v
     */
    private void openPopupWindow1(View v) {
        // Builds a new popup only when none is showing, so repeated taps do not stack windows.
        // Each open inflates a fresh view and rebinds mEt1, mEt2 and the amount view.
        if (popupWindow1 == null || !popupWindow1.isShowing()) {
            popupWindowView = LayoutInflater.from(Results.this).inflate(R.layout.module_popup_window_fee_pay, null);
            popupWindow1 = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // 实例化PopupWindow
            // Focusable so the EditTexts inside the popup can take keyboard input.
            popupWindow1.setFocusable(true);
            popupWindow1.setBackgroundDrawable(new BitmapDrawable());  //要为popWindow设置一个背景，不然 点击popWindow后面的区域，不能响应关闭popWindow，事实上只要是click事件它都无法响应
            popupWindow1.setOutsideTouchable(false);//外部不可点击
            popupWindow1.setAnimationStyle(R.style.PopupWindow1);
            popupWindow1.showAtLocation(v, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
            // The dismiss listener restores the window alpha that is lowered just below, whether
            // the popup is closed by the X or after a scan.
            popupWindow1.setOnDismissListener(this);//为popWindow设置监听器
            setOnPopupViewClick1(popupWindowView);
            setBackgroundAlpha(0.5f);
        }
    }

    //为扫码支付弹出框设置点击事件
    private void setOnPopupViewClick1(View view) {
        mTv_showMoney = (TextView) view.findViewById(R.id.tv_payment_amount);
        mBtn_commit = (Button) view.findViewById(R.id.btn_payment_commit);
        ImageView close = (ImageView) view.findViewById(R.id.img_close);
        mEt1 = (EditText) view.findViewById(R.id.et_pingzhenghao);
        mEt2 = (EditText) view.findViewById(R.id.et_beizhu);
        // Drops the three-character "总计:" prefix written by handlerFeeResults, so a label of
        // "总计:123.46" yields "123.46".
        String s = mTvFeeSum.getText().toString();
        substring = s.substring(3);//截取金额中的数字

        mTv_showMoney.setText(substring + "元");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow1.dismiss();
            }
        });
        mBtn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero total formats as "0.0", so this text means the amount to pay is zero.
                if (mTv_showMoney.getText().toString().equals("0.0元")) {
                    showTip("请选择费用", 1000);
                } else {
                    //二维码扫描
                    Intent intent = new Intent(Results.this, CaptureActivity.class);
                    intent.putExtra("ShowMoney", mTv_showMoney.getText().toString());
                    intent.putExtra("HouseName", mHouseName);
                    // Uses request code 0; onActivityResult checks only the result code.
                    startActivityForResult(intent, 0);

                }
            }
        });

    }

    /**
     * 弹出框状态
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window while the popup is up; passing 1f restores full opacity.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 弹出框销毁后状态改变
     */
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }
}
