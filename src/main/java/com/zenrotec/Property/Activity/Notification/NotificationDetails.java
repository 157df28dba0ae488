/*
 * initView reads the title and URLs from the intent and marks the notice read only for Home
 * launches that carry an id. It then loads URL into a WebView. initEvent wires the back and share
 * buttons to onClick, which either finishes or opens the share dialog.
 */
package com.zenrotec.Property.Activity.Notification;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BottomDialog;
import com.zenrotec.Property.Utils.DbManater.ReadInfoIDs;
import com.zenrotec.Property.Utils.WebBaseActivity;

/**
 * 通知详情：opened from the Notification list (extras Title, URL, ShareURL) and from a Home banner
 * of type "N" (extras id, Title, URL, ShareURL, from_home "true"). The notice's title is shown above
 * its page, which is loaded from URL; the share button offers ShareURL (URL when there is none).
 * The list marks a notice read when it is tapped; opened from Home, this page marks the notice id
 * read (category 2, as the list reads it).
 */
public class NotificationDetails extends WebBaseActivity {

    private ImageButton mIBtnBack;
    private ImageButton mIBtnShare;
    private WebView mWvContent;
    private String mTitle;
    private String mUrl;
    private String mShareUrl;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_notification_details);
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.notification_details));
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIBtnShare = (ImageButton) findViewById(R.id.header_edit1);

        // A missing extra comes back as null; a null title leaves the title view empty.
        mTitle = getIntent().getStringExtra("Title");
        mUrl = getIntent().getStringExtra("URL");
        mShareUrl = getIntent().getStringExtra("ShareURL");
        String id = getIntent().getStringExtra("id");
        // Boolean.valueOf returns true only for the text "true", in any letter case. An absent
        // from_home gives false, so list launches never mark the notice read here.
        if (Boolean.valueOf(getIntent().getStringExtra("from_home")) && !TextUtils.isEmpty(id)) {
            ReadInfoIDs.getInstance().setRead(id, 2);
        }

        ((TextView) findViewById(R.id.tv_notification_details_title)).setText(mTitle);

        mWvContent = (WebView) findViewById(R.id.wv_notification_details);
        // Links inside the notice stay in this page instead of opening a browser.
        mWvContent.setWebViewClient(new WebViewClient());
        // Without a URL the WebView is left blank instead of loading a null address.
        if (!TextUtils.isEmpty(mUrl)) {
            mWvContent.loadUrl(mUrl);
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIBtnShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit1:
                // TextUtils.isEmpty treats null and "" alike, so either one falls back to mUrl,
                // which may itself be null.
                new BottomDialog(this, TextUtils.isEmpty(mShareUrl) ? mUrl : mShareUrl, mTitle).uploadImageUI(this);
                break;
        }
    }
}
