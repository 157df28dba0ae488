/*
 * Collects a reason text and submits a request to close a service record. initView reads the ID,
 * SERVICE_TYPE, STATUS, FROM_CLASSNAME and STATUS_NAME extras, and initEvent wires up the back and
 * submit buttons and a live character counter. On submit, blank text is rejected; otherwise STATUS
 * and SERVICE_TYPE pick one of six close calls, all reporting to service_close_hander. On success
 * that handler shows a tip and finishes the screen. Back opens ServicesDetail with the same
 * extras.
 */
package com.zenrotec.Property.Activity.Services;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.HashMap;

public class ServicesClose extends DefaultBaseActivity {

    private EditText mEtContent;
    private TextView mTvCount;
    private Button mBtnCommit;

    /**
     * The "" default is overwritten in initView, and getStringExtra returns null when "ID" is
     * missing.
     */
    protected String mId = "";
    protected String mServiceType;
    protected String mStatus;
    protected String mFromClassName;
    protected String mStatusName;

    private Customer_Services mServices;
    private ImageButton mIBtnBack; //返回按钮
    private TextView mTvTitle; //标题

    @Override
    public void initView() {
        setContentView(R.layout.activity_service_close);
        mServices = new Customer_Services(this);
        mId = getIntent().getStringExtra("ID");
        mServiceType = getIntent().getStringExtra("SERVICE_TYPE");
        mStatus = getIntent().getStringExtra("STATUS");
        mFromClassName = getIntent().getStringExtra("FROM_CLASSNAME");
        mStatusName = getIntent().getStringExtra("STATUS_NAME");

        mTvTitle = (TextView) findViewById(R.id.header_title); //标题
        mTvTitle.setText("原因");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back); //返回

        mEtContent = (EditText) findViewById(R.id.et_close_content);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mBtnCommit = (Button) findViewById(R.id.btn_service_close_submit);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the trimmed length, the same trimming used on submit. For example, "  ab
                // " shows 2.
                int len = editable.toString().trim().length();
                mTvCount.setText("" + len);
            }
        });
    }

    /**
     * Closes the spinner for every result. Success shows a tip and finishes, while a data failure
     * and a request failure both show the network error string.
     */
    Handler service_close_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("关闭成功");
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;

                case AsyncHttpClient.REQUEST_FAILURE:   //未连接到服务器
                    showTip(getString(R.string.network_error));
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Passes back the five values under the same keys this screen was started with, so
                // ServicesDetail receives the same record's id, type and status.
                HashMap<String, String> params = new HashMap<>();
                params.put("ID", mId);
                params.put("STATUS", mStatus);
                params.put("SERVICE_TYPE", mServiceType);
                params.put("STATUS_NAME", mStatusName);
                params.put("FROM_CLASSNAME", mFromClassName);

                gotoActivityAndFinish(ServicesDetail.class.getName(), params);
                break;
            case R.id.btn_service_close_submit:

                String content = mEtContent.getText().toString().trim();

                // Whitespace-only input is trimmed to empty and rejected here, before any spinner
                // or request.
                if (TextUtils.isEmpty(content)) {
                    showTip("内容不能为空");
                    return;
                }

                showLoading();
                // A status equal to PENDING ("1") uses the close* calls; any other status value
                // uses the hF-prefixed variants.
                if (mStatus.equals(ServicesConstant.PENDING)) {
                    // REPAIRS ("0") and COMPLAINS ("1") have their own calls; any other type,
                    // including INTERNALNEWS and WX, falls to the internal-news call.
                    switch (mServiceType) {
                        case ServicesConstant.REPAIRS:
                            // mTel, mToken and mSid are inherited from the base activity; only mId
                            // and the trimmed content come from this screen.
                            mServices.closeRepairs(mTel, mToken, mId, mSid, content, service_close_hander);
                            break;
                        case ServicesConstant.COMPLAINS:
                            mServices.closeComplaint(mTel, mToken, mId, mSid, content, service_close_hander);
                            break;

                        default:
                            mServices.closeInternalNews(mTel, mToken, mId, mSid, content, service_close_hander);
                            break;
                    }
                } else {
                    switch (mServiceType) {
                        case ServicesConstant.REPAIRS:
                            mServices.hFcloseRepairs(mTel, mToken, mId, mSid, content, service_close_hander);
                            break;
                        case ServicesConstant.COMPLAINS:
                            mServices.hFcloseComplaint(mTel, mToken, mId, mSid, content, service_close_hander);
                            break;
                        default:
                            mServices.hFcloseInternalNews(mTel, mToken, mId, mSid, content, service_close_hander);
                            break;
                    }
                }
                break;
        }
    }
}
