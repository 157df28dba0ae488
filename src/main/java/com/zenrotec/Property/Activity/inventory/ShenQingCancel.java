/*
 * Collects a reason for cancelling an application and submits it. initView reads the application's
 * ID and CID from the launching Intent, and a TextWatcher keeps a live character count under the
 * input. The confirm button sends the reason through InventoryServices.cancelShenQing, and
 * HandlerClose handles the reply. On success it starts ShenQing, which fetches its list again
 * through initView or onNewIntent.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

/**
 * @Description:  取消原因
 */

public class ShenQingCancel extends DefaultBaseActivity {

    /**
     * Taken from the ID and CID Intent extras and passed unchanged to cancelShenQing; null if the
     * extras were absent.
     */
    private String mId , mCid;
    private EditText mEtReason;
    private TextView mTvCount,mTvTitle , mTvCancel;
    private ImageButton mIBtnBack;
    private InventoryServices mServices;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenqing_cancel);

        mId = getIntent().getStringExtra("ID");
        mCid = getIntent().getStringExtra("CID");
        mServices = new InventoryServices(this);
        mTvTitle = findViewById(R.id.header_title);
        mTvCount = findViewById(R.id.tv_count);
        mIBtnBack = findViewById(R.id.header_back);
        mEtReason = findViewById(R.id.et_cancel_reason);
        mTvCancel = findViewById(R.id.tv_confirm_cancel);
        mTvTitle.setText("取消原因");
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mEtReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length of the whole current text after every edit, deletions included.
                // For example, typing "abc" shows 3.
                mTvCount.setText(String.valueOf(s.toString().length()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_confirm_cancel:
                String reason = mEtReason.getText().toString();
                // An empty reason stops here before showLoading, so no dialog is left open without
                // a request to close it.
                if (TextUtils.isEmpty(reason)) {
                    showTip("请输入取消原因");
                    return;
                }
                showLoading();
                mServices.cancelShenQing(mTel , mToken , mId , mCid , mSid , mSname , reason , HandlerClose);
                break;
        }

    }

    Handler HandlerClose = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed for every reply, pairing with the showLoading call made in onClick just
            // before the request.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("取消成功");
                    // Only shows the tip and starts ShenQing; this screen itself stays on the back
                    // stack.
                    Intent intent = new Intent(ShenQingCancel.this , ShenQing.class);
                    startActivity(intent);
                    break;

                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("取消失败，请稍后重试");
                    break;
            }
        }
    };
}
