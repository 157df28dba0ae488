/*
 * Login screen that also chooses one of two server areas and requires consent to a privacy policy
 * before logging in. On first run it shows a consent panel with a clickable policy link; agreeing
 * stores the flag, and disagreeing closes the screen. Every click first points the shared HTTP
 * host fields at the selected area. If the consent box is ticked and the password and phone number
 * pass their checks, the login button requests a token, and that token's handler calls Login; a
 * successful login stores the user info and area and opens Home. Pressing Back twice within two
 * seconds kills the process.
 */
package com.zenrotec.Property.Activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.AreaInformation;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.PhoneNumFormatUtils;
import com.zenrotec.Property.Utils.SQLiteDBHelp.SysInformation;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Entities.Login_Info;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.business.httpset.HttpIPSet;

public class Login extends DefaultBaseActivity implements TextWatcher, RadioGroup.OnCheckedChangeListener {

    private Account_Services mServices;
    private Button mBtnLogin;
    private EditText mEtPassword, mEtUsername;
    private TextView mTvFreeTrial, mTvForgotPassword, mTvPrivacyPolicies;
    private long mExitTime = 0;
    private RadioGroup mRg;
    private static final String TAG = "Login";
    /**
     * Holds 1 or 2. It is loaded from AreaInformation in initView, changed by the radio group, and
     * stored only on a login attempt or a successful login.
     */
    private int areaType = 1;
    /**
     * Mirrors the consent checkbox and starts false, so login shows the consent tip until the box
     * is ticked.
     */
    private boolean isAgree = false;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_login);

        mServices = new Account_Services(this);
        // getFirstOpen stays false until the agree button calls setFirstOpen(true), so the panel
        // appears on every start until then.
        if (!SysInformation.getFirstOpen()) {
            showFirstTip();
        }
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtUsername = (EditText) findViewById(R.id.et_username);
        mTvFreeTrial = (TextView) findViewById(R.id.tv_account_apply);
        mTvForgotPassword = (TextView) findViewById(R.id.tv_login_forgot);
        mTvPrivacyPolicies = (TextView) findViewById(R.id.tv_privacy_policies);
        mRg = (RadioGroup) findViewById(R.id.rg_area);

        areaType = AreaInformation.getAreaInformation();

        // Any stored value other than 1 selects the second radio button.
        if (areaType == 1) {
            mRg.check(R.id.rb_one);
        } else {
            mRg.check(R.id.rb_two);
        }
    }

    private LinearLayout ll;

    private void showFirstTip() {
        TextView tv_context = (TextView) findViewById(R.id.tv_context);
        tv_context.setText(getContext());
        // LinkMovementMethod is needed for the ClickableSpan to respond to taps.
        tv_context.setMovementMethod(LinkMovementMethod.getInstance());
        ll = (LinearLayout) findViewById(R.id.ll_context);
        ll.setVisibility(View.VISIBLE);

        View btn_agree = findViewById(R.id.btn_agree);
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SysInformation.setFirstOpen(true);
                ll.setVisibility(View.GONE);
            }
        });

        View btn_disagree = findViewById(R.id.btn_disagree);
        btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private SpannableString getContext() {
        String input = "关于您个人信息的相关问题，请详见《隐私政策》全文，请您认真阅读并充分理解" +
                "，感谢您的理解与信任，我们会保护您的个人信息。";
        SpannableString msp = new SpannableString(input);

        // Indices 16 to 22, end exclusive, cover the six characters of the bracketed policy title,
        // brackets included. Both the click handler and the red colour therefore apply to exactly
        // that link, and any edit to the text means moving these offsets.
        msp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                gotoActivity(PrivacyPolicy.class.getName(), null);
            }
        }, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置文字的前景色
        msp.setSpan(new ForegroundColorSpan(Color.RED), 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;

    }

    @Override
    public void initEvent() {
        mBtnLogin.setOnClickListener(this);
        mTvFreeTrial.setOnClickListener(this);
        mTvForgotPassword.setOnClickListener(this);
        mTvPrivacyPolicies.setOnClickListener(this);
        mEtUsername.addTextChangedListener(this);
        mEtPassword.addTextChangedListener(this);
        mRg.setOnCheckedChangeListener(this);
        CheckBox checkBox = (CheckBox) findViewById(R.id.rb_agree);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAgree = b;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        checkButtonStatus();
    }

    private void checkButtonStatus() {
        String username = mEtUsername.getText().toString().trim();
        PhoneNumFormatUtils.onTextChanged344(mEtUsername, username);
        // Login is enabled only when the trimmed, formatted text is exactly 13 characters long.
        // The password is not checked here; it is checked on tap.
        if (username.length() == 13) {
            mBtnLogin.setEnabled(true);
            return;
        }
        mBtnLogin.setEnabled(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                long BACK_INTEVAL = 2000;

                // Example: a first Back at t shows the tip and records t. Another at t+1500 ms
                // exits, while one at t+2500 ms only shows the tip again and restarts the window.
                if (System.currentTimeMillis() - mExitTime > BACK_INTEVAL) {
                    showTip(getString(R.string.home_exit_app));
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                return true;

            // Enter key-downs are consumed here, so they never reach the focused view.
            case KeyEvent.KEYCODE_ENTER:
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Runs for every click, including the navigation links, so the area chosen on the radio
        // group is applied to the global hosts before any request or screen change.
        GSApplication.getInstance().areaType = areaType;
        AsyncHttpClient.mHost = HttpIPSet.getWYAPIHost(areaType);
        BaseServices.mHost = com.zenrotec.business.httpset.HttpIPSet.getWYAPIHost(areaType);
        BaseServices.mCommunicationUrl = com.zenrotec.business.httpset.HttpIPSet.getmCommunicationUrl(areaType);

        switch (view.getId()) {
            case R.id.btn_login:
                // The area and agree flag are stored as soon as consent is given, even if the
                // password or phone check below then fails.
                if (isAgree) {
                    UserInformation.setAreaType(areaType);
                    AreaInformation.setAreaInformation(areaType);
                    UserInformation.setAgree(1);
                    String userName = PhoneNumFormatUtils.getPhoneNumber(mEtUsername);
                    // The empty-password check comes first, then phone validity; only when both
                    // pass is the loading dialog shown and the token requested.
                    if (mEtPassword.getText().toString().length() == 0) {
                        showTip("请输入登录密码");
                        return;
                    } else if (Valid.isTelNumber(userName)) {
                        showLoading("登录中");
                        mServices.getToken(userName, token_handler);
                        break;
                    } else {
                        showTip("请输入有效电话号码");
                        return;
                    }
                } else {
                    showTip("请您认真阅读《物业隐私政策》的内容，并同意后可开始使用我们的服务。", 5);
                }
                break;

            case R.id.tv_account_apply:
                gotoActivity(FreeTrial.class.getName(), null);
                break;

            case R.id.tv_login_forgot:
                gotoActivity(Forgot.class.getName(), null);
                break;

            case R.id.tv_privacy_policies:
                gotoActivity(PrivacyPolicy.class.getName(), null);
                break;
        }

    }

    Handler token_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    // The phone number is read again from the field when the token arrives, and it
                    // is passed in two argument positions.
                    String phone = PhoneNumFormatUtils.getPhoneNumber(mEtUsername);
                    mServices.Login(phone, gsApplication.getLabel(),
                     phone, mEtPassword.getText().toString(),
                            login_handler);
                    break;

                // A token failure closes the loading dialog here, because login_handler is never
                // reached in that case.
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(message.obj.toString());
                    break;
            }
            super.handleMessage(message);
        }
    };

    Handler login_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Closing the dialog first removes it on every outcome of the login call.
            closeLoading();

            switch (message.what) {
                case BaseServices.DATA_SUCCESS:
                    Login_Info loginInfo = (Login_Info) message.obj;
                    Log.e(TAG, "handleMessage: ==" + loginInfo.toString());
                    // The area is written again on success, so the stored value matches the
                    // session just opened.
                    UserInformation.setUserInfo(loginInfo);
                    //region 设置小区地标
                    UserInformation.setAreaType(areaType);
                    AreaInformation.setAreaInformation(areaType);
                    //endregion
                    gotoActivityAndFinish(Home.class.getName(), null);
                    break;

                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("登录失败");
                    break;

                case BaseServices.DATA_FAILURE:
                    showTip("用户名或密码不正确");
                    break;

            }
            super.handleMessage(message);
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any checked id other than rb_one, including -1 when the group is cleared, maps to area
        // 2.
        if (i == R.id.rb_one) {
            areaType = 1;
        } else {
            areaType = 2;
        }

    }
}
