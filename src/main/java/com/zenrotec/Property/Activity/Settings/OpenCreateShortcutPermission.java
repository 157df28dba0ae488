/*
 * Shows a static screen of steps for enabling the shortcut-creation permission, with a fixed
 * header title and a back button that finishes the activity.
 */
package com.zenrotec.Property.Activity.Settings;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;

public class OpenCreateShortcutPermission extends DefaultBaseActivity {
    private TextView mTvTitle;
    private ImageButton mIBtnBack;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_shortcut_permission);
        mTvTitle = (TextView)findViewById(R.id.header_title);
        mTvTitle.setText("权限开启步骤");
        mIBtnBack = (ImageButton)findViewById(R.id.header_back);
        // The back click is routed to onClick below, which finishes the activity.
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
