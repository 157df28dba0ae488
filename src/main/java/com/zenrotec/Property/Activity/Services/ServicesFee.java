/*
 * Collects three optional fee amounts and then sends a service order to the staff member named by
 * the calling screen. initView reads the order and staff details from the launching Intent,
 * initEvent attaches a decimal filter to each fee field, and onClick either returns to a contact
 * screen or submits. The submit picks one of six dispatch requests from mStatus ("1" is a first
 * dispatch, any other value a reassignment) and mServiceType ("0" repair, "1" complaint, any other
 * value internal). service_sucussed_hander receives the result, closes the loading view and
 * finishes the screen on success.
 */
package com.zenrotec.Property.Activity.Services;

import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.Activity.Contacts.Contacts;
import com.zenrotec.Property.Activity.Contacts.SearchContactResult;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.HashMap;

/**
 * 相关费用填写UI
 *
 */
public class ServicesFee extends DefaultBaseActivity {

    /**
     * Built in initView with this activity; every dispatch request in onClick goes through it.
     */
    private Customer_Services mServices;

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private TextView mTvEmployee;
    private EditText mclmoney;
    private EditText rgmoney;
    private EditText orthermoney;
    private Button mBtnSubmit;

    /**
     * Intent extras read once in initView; getStringExtra leaves a field null when its extra is
     * absent. mStatus and mServiceType together choose which dispatch request is sent.
     */
    protected String mFromClassName;
    protected String mId;
    protected String mServiceType;
    protected String mStatus;
    protected String mStatusName;
    /**
     * mName, mStaffTel and mStaffName are passed unchanged to every dispatch request; mStaffName
     * is read from the "staffId" extra.
     */
    protected String mName;
    protected String mStaffName;
    protected String mStaffTel;

    /**
     * Receives the outcome of whichever dispatch request onClick sent. The loading view opened on
     * submit is closed for every message, and both failure codes show the same network error tip.
     * Only DATA_SUCCESS finishes the activity, so after a failure the filled form stays open for
     * another try.
     */
    Handler service_sucussed_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip("派单成功");
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_service_fee);

        mServices = new Customer_Services(this);
        mFromClassName = getIntent().getStringExtra("FROM_CLASSNAME");
        mId = getIntent().getStringExtra("ID");
        mName = getIntent().getStringExtra("name");
        mStaffName = getIntent().getStringExtra("staffId");
        mStaffTel = getIntent().getStringExtra("tel");
        mServiceType = getIntent().getStringExtra("SERVICE_TYPE");
        mStatus = getIntent().getStringExtra("STATUS");
        mStatusName = getIntent().getStringExtra("STATUS_NAME");

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("相关费用填写");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvEmployee = (TextView) findViewById(R.id.tv_employee);
        mTvEmployee.setText("您将派单给：" + mName);


        mclmoney = (EditText) findViewById(R.id.et_service_clmoney);
        rgmoney = (EditText) findViewById(R.id.et_service_rgmoney);
        orthermoney = (EditText) findViewById(R.id.et_service_orthermoney);
        mBtnSubmit = (Button) findViewById(R.id.btn_service_submit);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        // Amounts entered here are sent as the typed text, not as parsed numbers, so this filter
        // is the only check on their format.
        setFilter(mclmoney);
        setFilter(rgmoney);
        setFilter(orthermoney);
    }

    // Limits input to two decimal places and turns a leading "." into "0."
    private void setFilter(final EditText editText) {
        InputFilter f[]={new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only a dot typed into an empty field becomes "0."; a dot inserted before
                // existing digits, as when "5" becomes ".5", falls through to the check below and
                // is kept.
                if (source.equals(".")){
                    if (dest.toString().length()==0){
                        return "0.";
                    }
                }
                // The text the edit would produce is measured from its first dot onward. More than
                // two decimals or a second dot replaces the new input by "" so it is dropped.
                // Returning null keeps the input as typed.
                String result = dest.toString().substring(0, dstart) + source.subSequence(start, end)
                        + dest.toString().substring(dend);
                // With "12.3" in the field, typing 4 gives "12.34", whose tail ".34" has length 3
                // and is kept. Typing 5 next gives the tail ".345" of length 4, which is dropped.
                // Typing a dot at the end of "1.2" gives the tail ".2.", where a second dot is
                // found at index 2, so it is dropped too.
                if (result.contains(".")) {
                    int ss = result.indexOf(".");
                    String lalala = result.substring(ss) ;
                    if (lalala.length() > 3 || lalala.indexOf(".", 1) >= 0)
                    {
                        return "";
                    }
                }
                return null;
            }
        }};
        // setFilters replaces the whole filter array, so any filters the layout declared for this
        // field no longer apply.
        editText.setFilters(f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                // Back rebuilds the order extras and returns to a contact screen. That screen is
                // Contacts when the launching Intent carried From="1", otherwise
                // SearchContactResult. FROM_CLASSNAME is set to ServicesDetail rather than to this
                // class, and this screen is finished.
                HashMap<String, String> intent_details = new HashMap<>();
                intent_details.put("ID", mId);
                intent_details.put("SERVICE_TYPE", mServiceType);
                intent_details.put("STATUS", mStatus);
                intent_details.put("STATUS_NAME", mStatusName);
                intent_details.put("FROM_CLASSNAME", ServicesDetail.class.getName());
                if (!TextUtils.isEmpty(getIntent().getStringExtra("From")) && getIntent().getStringExtra("From").equals("1")) {
                    gotoActivityAndFinish(Contacts.class.getName(), intent_details);
                } else {
                    gotoActivityAndFinish(SearchContactResult.class.getName(), intent_details);
                }
                break;
            case R.id.btn_service_submit: {
                // The loading view is shown before the request and is closed only by
                // service_sucussed_hander.
                showLoading();
                String rgmoneyss;
                String clmoneyss;
                String orthermoneyss;
                // An empty fee field is sent as "0", so a form with all three fields blank still
                // submits three zero amounts.
                if (TextUtils.isEmpty(rgmoney.getText())) {
                    rgmoneyss = "0";
                } else {
                    rgmoneyss = rgmoney.getText().toString();
                }
                if (TextUtils.isEmpty(mclmoney.getText())) {
                    clmoneyss = "0";
                } else {
                    clmoneyss = mclmoney.getText().toString();
                }
                if (TextUtils.isEmpty(orthermoney.getText())) {
                    orthermoneyss = "0";
                } else {
                    orthermoneyss = orthermoney.getText().toString();
                }
                // mStatus "1" selects the first-dispatch requests and every other status selects
                // the reassignment requests. Both branches pass the same arguments in the same
                // order with the same handler.
                if (mStatus.equals("1")) {
                    switch (mServiceType) {
                        case "0"://服务维修派单
                            mServices.addSendNew(mTel, mToken, mId, mSid, mName, mStaffTel, clmoneyss, rgmoneyss,
                                    orthermoneyss,
                                    mStaffName,
                                    service_sucussed_hander);
                            break;
                        case "1"://投诉派单
                            mServices.addSendComplaint(mTel, mToken, mId, mSid, mName, mStaffTel, clmoneyss, rgmoneyss,
                                    orthermoneyss,
                                    mStaffName,
                                    service_sucussed_hander);
                            break;
                        default://内部业务派单
                            mServices.addSendInternalNews(mTel, mToken, mId, mSid, mName, mStaffTel, clmoneyss, rgmoneyss,
                                    orthermoneyss,
                                    mStaffName,
                                    service_sucussed_hander);
                            break;
                    }
                } else {
                    switch (mServiceType) {
                        case "0"://服务维修再指派派单
                            mServices.addSendAgainRepairs(mTel, mToken, mId, mSid, mName, mStaffTel, clmoneyss, rgmoneyss,
                                    orthermoneyss,
                                    mStaffName,
                                    service_sucussed_hander);
                            break;
                        case "1"://投诉再指派派单
                            mServices.addSendAgainComplaint(mTel, mToken, mId, mSid, mName, mStaffTel, clmoneyss, rgmoneyss,
                                    orthermoneyss,
                                    mStaffName,
                                    service_sucussed_hander);
                            break;
                        default://内部业务再指派派单
                            mServices.addSendInternalNewsAgain(mTel, mToken, mId, mSid, mName, mStaffTel, clmoneyss, rgmoneyss,
                                    orthermoneyss,
                                    mStaffName,
                                    service_sucussed_hander);
                            break;
                    }
                }
            }
            break;
        }

    }
}
