/*
 * Startup screen that goes full screen, points the HTTP clients at the API hosts for the stored
 * area type, and then sends the user to Login or Home. An incomplete stored login goes straight to
 * Login. Without a network connection a complete login goes straight to Home. With a connection,
 * getToken replies to token_handler. On success that handler calls Login, whose reply to
 * login_handler saves the returned user info and opens Home. Every failure path ends at Login.
 */
package com.zenrotec.Property.Activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.Login_Info;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.business.httpset.HttpIPSet;

public class Splash extends DefaultBaseActivity {

    /**
     * 账号相关的 Service
     */
    private Account_Services services;

    /**
     * 重新验证账号后的操作 Handler
     */
    Handler token_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Logs in again with the stored phone number, the application label and the
                    // stored token. The result goes to login_handler.
                    services.Login(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Token, login_handler);
                    break;
                case BaseServices.DATA_FAILURE:
                    // Both a data failure and a request failure send the user back to Login.
                    gotoActivityAndFinish(Login.class.getName(), null);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    gotoActivityAndFinish(Login.class.getName(), null);
                    break;
            }
            // Handlers are called only after this activity's own routing is done.
            super.handleMessage(msg);
        }
    };

    /**
     * 登录后操作 Handler
     */
    Handler login_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case BaseServices.DATA_SUCCESS:

                    // 成功后保存登录信息，并跳转到主页
                    UserInformation.setUserInfo((Login_Info) msg.obj);

                    gotoActivityAndFinish(Home.class.getName(), null);
                    break;
                case BaseServices.DATA_FAILURE:
                    // Both failure cases show a tip and then return to Login.
                    showTip("用户名或密码不正确");

                    gotoActivityAndFinish(Login.class.getName(), null);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip("登录失败");

                    gotoActivityAndFinish(Login.class.getName(), null);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        // The window feature is requested before setContentView, because window features must be
        // set before the content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Splash.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        // 加载地域类型，并据此设定 IP
        GSApplication.getInstance().areaType = UserInformation.getAreaType();
        // AsyncHttpClient and BaseServices both take their host from the same area type. This
        // happens before the service is created and before any request is sent.
        AsyncHttpClient.mHost = HttpIPSet.getWYAPIHost(UserInformation.getAreaType());
        BaseServices.mHost = com.zenrotec.business.httpset.HttpIPSet.getWYAPIHost(UserInformation.getAreaType());
        BaseServices.mCommunicationUrl = com.zenrotec.business.httpset.HttpIPSet.getmCommunicationUrl(UserInformation.getAreaType());

        // 连接数据
        services = new Account_Services(this);

        // 自动登录
        if (!ValidLoginStatus()) {
            // A true result means navigation is already under way, either done directly or waiting
            // on the token callback.
            gotoActivityAndFinish(Login.class.getName(), null);
        }
    }

    /**
     * 验证用户是否已经登陆,如果已经登陆,重新验证或直接跳转到主页,否则返回 false
     *
     * @return true or false
     */
    private Boolean ValidLoginStatus() {
        Login_Info user_info = UserInformation.getUserInfo();
        // A null user or an empty Id, Pid, Token or Tel counts as not logged in, and returns
        // false.
        if (user_info == null || TextUtils.isEmpty(user_info.Id) || TextUtils.isEmpty(user_info.Pid)
                || TextUtils.isEmpty(user_info.Token) || TextUtils.isEmpty(user_info.Tel)) {
            return false;
        }

        // 如果有网，那么重新获取账号信息，否则直接转入相应页面
        if (isNetworkAvailable(this)) {
            // Only the stored phone number is sent. The reply starts the handler chain that ends
            // at Home or Login.
            services.getToken(UserInformation.getUserInfo().Tel, token_handler);
        } else {
            gotoActivityAndFinish(Home.class.getName(), null);
        }
        // Returns true for both the online and the offline path, because each one has already
        // handled navigation.
        return true;
    }
}
