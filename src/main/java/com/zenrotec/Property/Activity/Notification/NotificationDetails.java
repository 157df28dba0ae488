package com.zenrotec.Property.Activity.Notification;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;

/**
 * 通知详情：opened from the Notification list (extras Title, URL, ShareURL) and from a Home banner
 * of type "N" (extras id, Title, URL, ShareURL, from_home). The notice's title is shown above its
 * page, which is loaded from URL.
 */
public class NotificationDetails extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private WebView mWvContent;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_notification_details);
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.notification_details));
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);

        String title = getIntent().getStringExtra("Title");
        String url = getIntent().getStringExtra("URL");

        ((TextView) findViewById(R.id.tv_notification_details_title)).setText(title);

        mWvContent = (WebView) findViewById(R.id.wv_notification_details);
        // Links inside the notice stay in this page instead of opening a browser.
        mWvContent.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            mWvContent.loadUrl(url);
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
