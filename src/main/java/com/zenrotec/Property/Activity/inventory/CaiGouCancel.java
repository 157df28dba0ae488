/*
 * Collects a cancellation reason and sends it as a cancel request. The intent's Status picks the
 * call and the screen opened afterwards. Status "1" sends cancelBX and leads to BaoXiao on
 * success. An empty Status sends cancelCaiGou and leads to CaiGou. HandlerClose closes the loading
 * indicator shown before the request and reports the outcome.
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
 * @class 采购取消
 */
public class CaiGouCancel extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private EditText mEtReason;
    /**
     * Record id, community id and an optional mode flag read from the intent extras.
     */
    private String mId,mCid,mStatus;
    private TextView mTvCancel,mTvCount,mTvTitle;
    private InventoryServices mServices;
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_caigou_cancel);
        mId = getIntent().getStringExtra("ID");
        mCid = getIntent().getStringExtra("CID");
        mStatus = getIntent().getStringExtra("Status");
        mServices = new InventoryServices(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mEtReason = (EditText) findViewById(R.id.et_cancel_reason);
        mTvCancel = (TextView) findViewById(R.id.tv_confirm_cancel);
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
                // Live character count of the reason.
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
                // The reason is not trimmed, so whitespace alone passes this check.
                if (TextUtils.isEmpty(reason)){
                    showTip("请输入取消原因");
                    return;
                }
                showLoading();
                if(!TextUtils.isEmpty(mStatus)){
                    // cancelBX takes the community id before the record id and a fixed type 3,
                    // while cancelCaiGou takes the record id first.
                    if (mStatus.equals("1")){
                        mServices.cancelBX(mTel,mToken,mCid,mId, mSid, mSname, 3,reason, HandlerClose);
                    }
                }else {
                    mServices.cancelCaiGou(mTel,mToken,mId, mCid, mSid, mSname,reason, HandlerClose);
                }

                break;
        }
    }
    Handler HandlerClose = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the loader for success, failure and any other message type alike.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("取消成功");
                   // Uses the same Status test as onClick, so the screen opened matches the
                   // request that was sent.
                   if (TextUtils.isEmpty(mStatus)){
                       startActivity(new Intent(CaiGouCancel.this,CaiGou.class));
                   }else {
                       startActivity(new Intent(CaiGouCancel.this,BaoXiao.class));
                   }

                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("取消失败，请稍后重试");
                    break;
            }
        }
    };
}
