/*
 * Office menu screen that loads the communities the account has permission for and opens the
 * application, approval or asset screens with that list. When online, initView inflates the
 * layout, shows a loading indicator and asks InventoryServices for the permitted communities. It
 * passes the inherited mTel, mToken and mSid, with HandlerGetCommunity as the callback. The
 * handler stores the result in mCommunityDatas, and onClick forwards that same list as the
 * CommunityData extra to the chosen screen.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 我的办公
 */
public class Main_SelectType extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle, mTv1, mTv2, mTv3;

    private List<FeeQuery> mCommunityDatas;

    private InventoryServices mServices;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_select_type);
        mCommunityDatas = new ArrayList<>();
        mServices = new InventoryServices(this);
        //头部
        mTvTitle = findViewById(R.id.header_title);
        mTvTitle.setText("我的办公");
        mIBtnBack = findViewById(R.id.header_back);
        mTv1 = findViewById(R.id.tv1);
        mTv2 = findViewById(R.id.tv2);
        mTv3 = findViewById(R.id.tv3);
        if (iSInternetState) {
            showLoading();
            //获取权限小区
            mServices.getPermissionCommunity(mTel, mToken, mSid, HandlerGetCommunity);
        }
    }

    Handler HandlerGetCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The indicator closes on every reply, whether it succeeded or not, so a failed
            // request does not leave it showing.
            closeLoading();
            if (msg.what == BaseServices.DATA_SUCCESS && msg.obj != null) {
                mCommunityDatas.clear();
                // Until a successful reply arrives, or when offline, mCommunityDatas stays empty,
                // so tv1 and tv3 only show the no-permission tip.
                mCommunityDatas.addAll((Collection<FeeQuery>) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initEvent() {
        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        mTv3.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back: //返回
                finish();
                break;
            case R.id.tv1:
                if (!mCommunityDatas.isEmpty()) {
                    // ArrayList implements Serializable, so the cast lets the list travel as an
                    // intent extra.
                    startActivity(new Intent(this, Main_ShenQing.class).putExtra("CommunityData", (Serializable) mCommunityDatas));
                } else {
                    showTip("当前账号没有任何小区权限");
                }
                break;
            case R.id.tv2:
                // This entry opens the approval menu without checking the list, so the menu can
                // receive an empty list.
                startActivity(new Intent(this, Main_ShenPi.class).putExtra("CommunityData", (Serializable) mCommunityDatas));
                break;
            case R.id.tv3:
                if (!mCommunityDatas.isEmpty()) {
                    startActivity(new Intent(this,ZiChan.class).putExtra("CommunityData", (Serializable) mCommunityDatas));
                } else {
                    showTip("当前账号没有任何小区权限");
                }
                break;
        }

    }

}
