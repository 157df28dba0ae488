/*
 * Shows a web page in a WebView from the URL and share details passed in the launching intent,
 * with a header whose title follows the page title, a progress bar and a share button. initView
 * reads the extras, enables JavaScript, installs a chrome client for title and progress and a view
 * client that keeps link navigation inside the WebView, then loads the URL. With network,
 * initWebView turns on DOM, database and app caches under the files directory and registers the
 * local_obj bridge; without it, cached copies are preferred. Back first walks the WebView history
 * before closing.
 */
package com.zenrotec.Property.Activity.Information;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BottomDialog;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.Property.Utils.WebBaseActivity;
import com.zenrotec.business.Services.Information_Services;

public class InformationDetails extends WebBaseActivity {
    private final static String TAG = InformationDetails.class.getSimpleName();

    private WebView wv_browser;
    /**
     * Filled from intent extras in initView; mShareUrl and mTitle serve sharing when opened from
     * home, while mUrl, mTitleOrgin, mImage and mDescriptionOrgin serve it otherwise.
     */
    private String mUrl, mTitle, mImage, mTitleOrgin, mDescriptionOrgin, mShareUrl;
    private TextView header_title;
    private ImageButton header_back;
    private ImageButton mHeaderShare;
    private Boolean mFromHome;
    private ProgressBar mProgressBar;
    private Information_Services services;
    /**
     * Appended to the absolute files-directory path in initWebView and used as both the database
     * path and the app cache path.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_industry_information_details);

        services = new Information_Services(this);

        header_title = (TextView) findViewById(R.id.header_title);
        header_back = (ImageButton) findViewById(R.id.header_back);
        mHeaderShare = (ImageButton) findViewById(R.id.header_edit1);
        mHeaderShare.setVisibility(View.VISIBLE);

        mUrl = this.getIntent().getStringExtra("url");
        mShareUrl = this.getIntent().getStringExtra("ShareURL");
        mTitle = this.getIntent().getStringExtra("Title");
        // Boolean.valueOf(String) gives true only for the text "true" in any letter case, so a
        // missing extra yields false and mFromHome is never null.
        mFromHome = Boolean.valueOf(this.getIntent().getStringExtra("from_home"));
        mImage = this.getIntent().getStringExtra("PAGE_IMAGE");
        mTitleOrgin = this.getIntent().getStringExtra("PAGE_TITLE_ORGIN");
        mDescriptionOrgin = this.getIntent().getStringExtra("PAGE_DESCRIPTION_ORGIN");

        wv_browser = (WebView) findViewById(R.id.wv_browser);
        WebSettings webSettings = wv_browser.getSettings();
        //设置是否支持JS
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_information);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //设置标题内容
                header_title.setText(title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if it was INVISIBLE and
                // updates its progress, so each new navigation brings the bar back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        wv_browser.setWebChromeClient(webChromeClient);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                webView.loadUrl(s);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                // Once a page finishes, this script wraps the html element's innerHTML in head
                // tags and hands it to showSource on the object registered as local_obj, which
                // initWebView registers only when the network is available.
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        };
        wv_browser.setWebViewClient(webViewClient);
        wv_browser.loadUrl(mUrl);

        // With network, initWebView sets LOAD_DEFAULT and enables storage; without,
        // LOAD_CACHE_ELSE_NETWORK lets previously cached pages be shown.
        if (isNetworkAvailable(this)) {
            initWebView();
        } else {
            wv_browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override
    public void initEvent() {
        header_back.setOnClickListener(this);
        mHeaderShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                this.finish();
                break;
            case R.id.header_edit1:
                // From home, the share dialog gets the ShareURL and Title extras; otherwise it
                // gets the page URL and original title, plus the image URL from
                // services.GetImageUrl and the description when PAGE_IMAGE is non-empty.
                if (mFromHome) {
                    new BottomDialog(this, mShareUrl, mTitle).uploadImageUI(InformationDetails.this);
                } else {
                    if (Valid.isNotNullOrEmpty(mImage)) {
                        new BottomDialog(this, mUrl, mTitleOrgin, services.GetImageUrl(mImage), mDescriptionOrgin).uploadImageUI(InformationDetails.this);
                    } else {
                        new BottomDialog(this, mUrl, mTitleOrgin).uploadImageUI(InformationDetails.this);
                    }
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in the WebView history and consumes the event when it can;
        // otherwise the activity finishes and false is returned, as for every other key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wv_browser.canGoBack()) {
                wv_browser.goBack();
                return true;
            }
            finish();
        }
        return false;
    }

    /**
     * The JavascriptInterface annotation exposes showSource to page script; it only prints the
     * received HTML to standard output.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            System.out.println("====>html=" + html);
        }
    }

    private void initWebView() {
        WebSettings settings = wv_browser.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The name must match window.local_obj used by the script in onPageFinished.
        wv_browser.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        wv_browser.getSettings().setDomStorageEnabled(true);
        // 开启 database storage API 功能
        wv_browser.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        Log.i(TAG, "cacheDirPath=" + cacheDirPath);
        wv_browser.getSettings().setDatabasePath(cacheDirPath);
        wv_browser.getSettings().setAppCachePath(cacheDirPath);
        wv_browser.getSettings().setAppCacheEnabled(true);
    }
}
