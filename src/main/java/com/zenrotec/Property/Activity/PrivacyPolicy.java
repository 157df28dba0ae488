/*
 * initView sets the layout and the header title, initEvent wires the back button, and onClick
 * finishes the activity. The policy text is not set in code; it comes from the layout itself.
 */
package com.zenrotec.Property.Activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;

/**
 * 隐私政策：opened from Login (link and consent text) and from Settings. Shows the policy text of
 * R.string.privacy_policy_content in a scroll view; the back button closes it.
 */
public class PrivacyPolicy extends DefaultBaseActivity {

    private ImageButton mIBtnBack;

    @Override
    public void initView() {
        setContentView(R.layout.activity_privacy_policy);
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.privacy_policy));
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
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
