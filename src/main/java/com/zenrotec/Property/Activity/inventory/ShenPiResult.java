/*
 * Collects a reason for approving or rejecting one request and submits it through
 * InventoryServices. initView reads the Status, CID, TID and Type extras and sets the title,
 * button text and hint for the approve or reject case. initEvent wires the back button, the
 * confirm button and a live character counter. onClick checks the reason and picks one of three
 * service calls by mType. HandlerCommit reports the outcome and opens BX_ShenPi or ShenPi on
 * success.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
 * 申批 同意原因 拒绝原因 界面
 *
 */
public class ShenPiResult extends DefaultBaseActivity{
    private TextView mTvTitle;//标题
    private TextView mTvCount,mTvCommit;
    private ImageButton mIBtnBack;
    private EditText mEtReason;//原因
    /**
     * Read from the Status extra with false as the default, so a missing extra is handled as a
     * rejection and the reason becomes mandatory.
     */
    private boolean mStatus; //true为同意，false为拒绝
    private String mCid;//申请小区ID
    private String mTID;
    /**
     * Defaults to -1; every value except 1 and 2, including -1, uses the shenPiBX call.
     */
    private int mType; //报修或采购 提交类型 1维修、2采购、3报修（外网）
    private InventoryServices mServices;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenpi_result);
        mStatus = getIntent().getBooleanExtra("Status", false);
        mCid = getIntent().getStringExtra("CID");
        mTID = getIntent().getStringExtra("TID");
        mType = getIntent().getIntExtra("Type", -1);

        Log.e("shenpijieguo", "mStatus==" + mStatus);
        Log.e("shenpijieguo", "mType==" + mType);
        mServices = new InventoryServices(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mTvCommit = (TextView) findViewById(R.id.tv_confirm);
        mIBtnBack  = (ImageButton) findViewById(R.id.header_back);
        mEtReason = (EditText) findViewById(R.id.et_reason);


        if(mStatus){
            //同意
            mTvTitle.setText("同意原因");
            mTvCommit.setText("确定同意");
            mEtReason.setHint("请输入审批意见/说明 (非必填)");
        }else {
            mTvTitle.setText("拒绝原因");
            mTvCommit.setText("确定拒绝");
            mEtReason.setHint("请输入审批意见/说明");
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack .setOnClickListener(this);
        mTvCommit.setOnClickListener(this);
        mEtReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length in Java chars; no maximum is enforced here.
                mTvCount.setText(""+s.toString().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_confirm:
                String reason = mEtReason.getText().toString();
                // A reason is required only for a rejection; an approval may submit an empty
                // string.
                if(!mStatus && TextUtils.isEmpty(reason)){
                    showTip("请输入审批意见");
                    return;
                }
                // Without connectivity the click does nothing further: no request is sent and no
                // dialog is shown.
                if (iSInternetState){
                    showLoading("提交中");
                    // The first two calls take mStatus as a boolean, while shenPiBX receives 1 for
                    // approve and 2 for reject. mTel, mToken, mSid and mSname are inherited from
                    // DefaultBaseActivity.
                    if (mType == 1){
                        //维修
                        mServices.shenPi(mTel, mToken, mTID, mCid, mSid, mSname, mStatus, reason, HandlerCommit);
                    }else if (mType == 2){
                       //采购
                        mServices.shenPiCG(mTel, mToken, mTID, mCid, mSid, mSname, mStatus, reason, HandlerCommit);
                    }else {
                       //报修
                        mServices.shenPiBX(mTel, mToken, mTID, mCid, mSid, mSname, mStatus?1:2, reason, HandlerCommit);
                    }
                }
                break;
        }
    }

    /**
     * 处理 提交结果
     */
    Handler HandlerCommit = new Handler() {
        // closeLoading runs for every message, matching showLoading in onClick. Success opens
        // BX_ShenPi only for type 3 and ShenPi for all other types, without finishing this
        // activity. Failure keeps the typed reason so the user can submit again.
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (mType == 3){
                        startActivity(new Intent(ShenPiResult.this, BX_ShenPi.class));
                    }else {
                        startActivity(new Intent(ShenPiResult.this, ShenPi.class));
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    if(mStatus){
                        showTip("同意审批失败，请稍后重试");
                    }else {
                        showTip("拒绝审批失败，请稍后重试");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
