/*
 * Two-step password reset screen: the user first proves ownership of a phone number with an SMS
 * code, then sets a new password for the user id the server returns. Taps flow through chained
 * Handlers on the UI thread. getToken leads to SendSMS, whose success starts a one-second Timer
 * countdown on btn_reset_code; ValidSMS stores mUserId and swaps the code panel for the password
 * panel; ResetPasswords uses that stored id and finishes the activity on success. Two TextWatchers
 * keep buttons enabled only when their inputs are present, and each service handler shows a tip on
 * data or network failure.
 */
package com.zenrotec.Property.Activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class Forgot extends DefaultBaseActivity {

    private ImageButton header_back;
    private EditText et_reset_phone, et_reset_code, et_password_new, et_password_confirm;
    private Button btn_reset_code, btn_reset_next, btn_reset_confirm;
    private LinearLayout ll_valid_code, ll_reset_password;

    private Account_Services services;
    /**
     * Filled only by a successful code check, which is also the step that reveals the password
     * panel holding the confirm button.
     */
    private String mUserId;
    @Override
    public void initView() {
        Log.e("kpkpkp", UserInformation.getAreaType() + "");
        setContentView(R.layout.module_activity_forgot);
        services = new Account_Services(this);

        header_back = (ImageButton) findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getString(R.string.reset_password));

        ll_valid_code = (LinearLayout) findViewById(R.id.ll_valid_code);
        ll_reset_password = (LinearLayout) findViewById(R.id.ll_reset_password);

        et_reset_phone = (EditText) findViewById(R.id.et_reset_phone);
        et_reset_code = (EditText) findViewById(R.id.et_reset_code);
        et_password_new = (EditText) findViewById(R.id.et_password_new);
        et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);
        btn_reset_code = (Button) findViewById(R.id.btn_reset_code);
        btn_reset_next = (Button) findViewById(R.id.btn_reset_next);
        btn_reset_confirm = (Button) findViewById(R.id.btn_reset_confirm);
        // The screen starts on the code step; handlerValidCode swaps these visibilities once the
        // code is accepted.
        ll_valid_code.setVisibility(View.VISIBLE);
        ll_reset_password.setVisibility(View.GONE);
    }

    @Override
    public void initEvent() {
        header_back.setOnClickListener(this);
        btn_reset_code.setOnClickListener(this);
        btn_reset_confirm.setOnClickListener(this);
        btn_reset_next.setOnClickListener(this);
        et_reset_phone.addTextChangedListener(nextButtonTextWatcher);
        et_reset_code.addTextChangedListener(nextButtonTextWatcher);
        // Only the confirm field is watched, so the confirm button's state is recomputed when that
        // field changes, not when only the new-password field changes.
        et_password_confirm.addTextChangedListener(confrimButtonTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_reset_code:
                // First link of the send-code chain: the token arrives in token_handler, which
                // then requests the SMS.
                services.getToken(et_reset_phone.getText().toString(), token_handler);
                break;
            case R.id.btn_reset_confirm:
                String password_new = et_password_new.getText().toString().trim();
                String password_confirm = et_password_confirm.getText().toString().trim();
                // The passwords are compared again on tap even though the watcher gates the
                // button; on a mismatch a tip is shown and no request is sent.
                if (password_confirm.equals(password_new)) {
                    services.ResetPasswords(et_reset_phone.getText().toString().trim(),
                            gsApplication.getLabel(), mUserId, et_password_confirm.getText().toString().trim(), handlerResetPassword);
                } else {
                    showTip(getString(R.string.reset_valid_password));
                }
                break;
            case R.id.btn_reset_next:
                services.ValidSMS(et_reset_phone.getText().toString().trim(), gsApplication.getLabel()
                        , et_reset_phone.getText().toString().trim(), et_reset_code.getText().toString().trim(), handlerValidCode
                );
                break;
        }
    }

    Handler token_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String token;
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    // On success message.obj carries the token string, which is passed straight to
                    // SendSMS together with the trimmed phone number.
                    token = (String) message.obj;
                    services.SendSMS(
                            et_reset_phone.getText().toString().trim(), token, et_reset_phone.getText().toString().trim(), handlerSendSMS);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(message.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(message);
        }
    };

    Handler handlerSendSMS = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    // Each successful send gets a fresh Timer and a count of 0. The first tick
                    // comes after 1 s and then one every second, and the button stays disabled
                    // until TimerHandler sees tick 60.
                    timer = new Timer();
                    mTimerCount = 0;
                    MyTimerTask task = new MyTimerTask();
                    timer.schedule(task, 1000, 1000);
                    btn_reset_code.setEnabled(false);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(message.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(message);
        }
    };

    Handler handlerValidCode = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    String UserId = message.obj.toString();
                    // Kept for the later reset request; the string form of the success payload is
                    // used as the user id.
                    mUserId = UserId;
                    ll_valid_code.setVisibility(View.GONE);
                    ll_reset_password.setVisibility(View.VISIBLE);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(message.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(message);
        }
    };

    Handler handlerResetPassword = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(message.obj.toString());
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(message);
        }
    };

    private Timer timer;
    private int mTimerCount;
    /**
     * Created on the UI thread in a field initializer, so the countdown updates run on the main
     * looper even though MyTimerTask fires on the Timer thread.
     */
    Handler handler = new TimerHandler(Forgot.this);

    /**
     * Reaches the activity through a WeakReference, so pending countdown messages do not hold a
     * strong reference to it.
     */
    static class TimerHandler extends Handler {
        WeakReference<Forgot> mForgot;

        public TimerHandler(Forgot login) {
            mForgot = new WeakReference<Forgot>(login);
        }

        @Override
        public void handleMessage(Message message) {
            Forgot forgot = mForgot.get();
            // Tick 60 ends the countdown: the timer is cancelled, the idle label is restored, and
            // the button is re-enabled only if the phone field still holds a valid number.
            // Example: tick 0 shows 60, tick 59 shows 1, and tick 60, about 61 s after sending,
            // restores the label.
            if (60 == message.what) {
                forgot.timer.cancel();
                forgot.btn_reset_code.setText(forgot.getResources().getString(R.string.forgot_get_code));
                if (Valid.isTelNumber(forgot.et_reset_phone.getText().toString().trim())) {
                    forgot.btn_reset_code.setEnabled(true);
                }
            } else {
                forgot.btn_reset_code.setText("重新发送(" + (60 - forgot.mTimerCount) + ")");
            }

            super.handleMessage(message);
        }
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            // The current count is sent before it is incremented, so the first message carries 0.
            // The count is written on the Timer thread and read by TimerHandler on the main
            // thread.
            message.what = mTimerCount;
            handler.sendMessage(message);
            mTimerCount++;

        }
    }

    TextWatcher nextButtonTextWatcher = new TextWatcher() {
        //textview内容已经被修改后调用
        @Override
        public void afterTextChanged(Editable editable) {
            String reset_phone = et_reset_phone.getText().toString().trim();
            String input_code = et_reset_code.getText().toString().trim();
            if (Valid.isTelNumber(reset_phone)) {
                // The send button is re-enabled only while it shows the idle label, so typing
                // during a countdown cannot enable it early.
                if (btn_reset_code.getText().toString().equals(getString(R.string.forgot_get_code))) {
                    btn_reset_code.setEnabled(true);
                }
                // Next needs both a valid phone number and a non-empty code; an invalid number
                // disables both buttons.
                btn_reset_next.setEnabled(!TextUtils.isEmpty(input_code));

            } else {
                btn_reset_code.setEnabled(false);
                btn_reset_next.setEnabled(false);
            }

        }

        //textview内容改变之前调用
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        //textview内容改变之时调用
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    TextWatcher confrimButtonTextWatcher = new TextWatcher() {
        //textview内容已经被修改后调用
        @Override
        public void afterTextChanged(Editable editable) {
            String password_new = et_password_new.getText().toString().trim();
            String password_confirm = et_password_confirm.getText().toString().trim();

            // Confirm is enabled only when both trimmed passwords are non-empty and equal; for
            // example, "abc" and "abc " match after trimming.
            btn_reset_confirm.setEnabled(!TextUtils.isEmpty(password_new) && !TextUtils.isEmpty(password_confirm)
                    && password_confirm.equals(password_new));

        }

        //textview内容改变之前调用
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        //textview内容改变之时调用
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };
}
