/*
 * Change-password screen: one text watcher enables the submit button only while the old, new and
 * confirm fields are all non-empty after trimming. On submit, with a network, the new and confirm
 * values must match before Account_Services is called. updateHandler receives the result and
 * either shows a tip or, on success with a changed password, opens Login and finishes this screen.
 */
package com.zenrotec.Property.Activity.Settings;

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

import com.zenrotec.Property.Activity.Login;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;

/**
 * 更改密码
 */
public class UpdatePassword extends DefaultBaseActivity {
    private Account_Services mServices;
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private EditText mEtOldPsw, mEtNewPsw,mEtConfirmPsw;
    private Button mBtnCommit;
    /**
     * Trimmed copies of the three fields, refreshed on every edit by ValidPassword and read by
     * onClick and updateHandler.
     */
    private String mOldPswStr, mNewPswStr,mCommitPswStr;

    @Override
    public void initView() {
        setContentView(R.layout.activity_update_password);
        mServices = new Account_Services(this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(getString(R.string.update_password));
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mEtOldPsw = (EditText) findViewById(R.id.et_old_password);
        mEtNewPsw = (EditText) findViewById(R.id.et_new_password);
        mBtnCommit = (Button) findViewById(R.id.btn_update_password);
        mEtConfirmPsw = (EditText) findViewById(R.id.et_confirm_password);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        mEtOldPsw.addTextChangedListener(ValidPassword);
        mEtNewPsw.addTextChangedListener(ValidPassword);
        mEtConfirmPsw.addTextChangedListener(ValidPassword);
        // The button starts disabled, so onClick never sees these strings before the watcher has
        // filled them.
        mBtnCommit.setEnabled(false);
    }

    //校验密码
    TextWatcher ValidPassword = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mOldPswStr = mEtOldPsw.getText().toString().trim();
            mNewPswStr = mEtNewPsw.getText().toString().trim();
            mCommitPswStr = mEtConfirmPsw.getText().toString().trim();

            if(TextUtils.isEmpty(mOldPswStr))
                mBtnCommit.setEnabled(false);
            if(TextUtils.isEmpty(mNewPswStr))
                mBtnCommit.setEnabled(false);
            if(TextUtils.isEmpty(mCommitPswStr))
                mBtnCommit.setEnabled(false);
            // Enabled only when all three are non-empty; for example old "abc", new "  " trims to
            // empty and keeps the button off.
            if(!TextUtils.isEmpty(mOldPswStr) && !TextUtils.isEmpty(mNewPswStr) && !TextUtils.isEmpty(mCommitPswStr))
                mBtnCommit.setEnabled(true);

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_update_password:
                // Without a network only the network-error tip shows and no request is sent.
                if (iSInternetState == true) {
                    // The match uses the trimmed strings, so "pass " and "pass" count as equal.
                    if(mNewPswStr.equals(mCommitPswStr))
                        mServices.UpdatePasswords(mTel, mToken, mOldPswStr, mNewPswStr, mSid, updateHandler);
                    else showTip("新密码输入不一致");
                } else {
                    showTip(getString(R.string.network_error));
                }
                break;
        }
    }

    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:{
                    showTip(getString(R.string.network_error));
                    break;
                }
                case BaseServices.DATA_SUCCESS: {
                    // On success the trimmed old and new strings are compared: if they are equal
                    // only a tip shows and the screen stays open.
                    if(mOldPswStr.equals(mNewPswStr)){
                        showTip("新密码与旧密码相同,请更换");
                    }else{
                        showTip(getString(R.string.update_password_succeed));
                        gotoActivityAndFinish(Login.class.getName(), null);
                    }
                    break;
                }
                case BaseServices.DATA_FAILURE:{
                    // The failure text comes from msg.obj, so this case expects the service to
                    // send a message object.
                    showTip(msg.obj.toString());
                    break;
                }
            }
        }
    };

}
