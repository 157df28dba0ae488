/*
 * Shows an invitation web page whose address is fetched from the server. initView sets up the
 * WebView, then asks Account_Services for the resident record using the user's phone and the app
 * label. Invite_handler receives the reply and loads the returned Url into the WebView. Page
 * titles replace the header text, links open in the same WebView, and the back key steps back
 * through web history before closing the screen.
 */
package com.zenrotec.Property.Activity.Settings;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.WebBaseActivity;
import com.zenrotec.business.Entities.Resident;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;

public class Invite extends WebBaseActivity {

    private TextView header_title;
    private ImageButton header_back;
    private WebView wv_browser;
    public Account_Services services;
    private GSApplication gsApplication;
    /**
     * Called with the results of services.GetResident; on success msg.obj holds a Resident whose
     * Url is loaded, and nothing is loaded if obj is null.
     */
    private Handler Invite_handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        Resident _resident = (Resident) msg.obj;
                        wv_browser.loadUrl(_resident.Url);
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    //请求服务无响应
                    showTip(getString(R.string.network_error),0);
                    break;
                case BaseServices.DATA_FAILURE:
                    // On a data failure, the message object's text is shown as the tip.
                    showTip(msg.obj.toString(),0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        this.setContentView(R.layout.module_activity_invite);
        // The cast requires the application object to be a GSApplication; its label is sent with
        // the resident request below.
        gsApplication = (GSApplication) getApplication();
        services = new Account_Services(this);
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getString(R.string.invite));
        header_back = (ImageButton) findViewById(R.id.header_back);

        WebSettings webSettings;
        wv_browser = findViewById(R.id.wv_browser);
        webSettings = wv_browser.getSettings();
        // 支持Javascript,这一行一定要放在前面，否则loadUrl放在前面没有效果。
        webSettings.setJavaScriptEnabled(true);
        // 不允许webpage屏蔽弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);


        //网页标题
        wv_browser.setWebChromeClient(new WebChromeClient() {
            // Each loaded page's title overwrites the header, so the invite string shows only
            // until the first title arrives.
            public void onReceivedTitle(WebView view, String title) {
                header_title.setText(title);
                super.onReceivedTitle(view, title);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress != 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        wv_browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("uiouio", "111url==" + url);
                view.loadUrl(url);//在当前的webview中跳转到新的url
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("uiouio", "222url==" + url);
                super.onPageFinished(view, url);
            }
        });
        // Issued last, after the WebView clients are set, so the page loaded from the reply is
        // handled by them; the phone number is passed as two separate arguments.
        services.GetResident(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),UserInformation.getUserInfo().Tel,Invite_handler);

    }

    @Override
    public void initEvent() {
        header_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Back first walks the WebView history; once none is left, it clicks the header back button,
     * whose handler finishes the activity. Back is consumed in both cases, and other keys get
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_browser.canGoBack()) {
            wv_browser.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && wv_browser.canGoBack() == false) {
            ImageButton header_back = (ImageButton) findViewById(R.id.header_back);
            if (header_back != null) header_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
