/*
 * Application menu that takes the community list from the CommunityData extra and opens the
 * item-collection, purchase, quick-repair or reimbursement application screen with that same list.
 * initView reads the extra and binds the header and the four entries. initEvent makes this
 * activity the click listener, and onClick maps each view id to its target screen.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.Activity.NewPolling.KX_ShenQing;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FeeQuery;

import java.io.Serializable;
import java.util.List;

/**
 * 我的申请
 */
public class Main_ShenQing extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle, mTv1, mTv2, mTv3, mTv4;

    private List<FeeQuery> mCommunityDatas;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenqing_main);
        Intent intent = getIntent();
        // This is null when the extra is absent, and each entry below forwards the value as it is,
        // with no null or empty check.
        mCommunityDatas = (List<FeeQuery>) intent.getSerializableExtra("CommunityData");
        //头部
        mTvTitle = findViewById(R.id.header_title);
        mTv1 = findViewById(R.id.tv1);
        mTv2 = findViewById(R.id.tv2);
        mTv3 = findViewById(R.id.tv3);
        mTv4 = findViewById(R.id.tv4);
        mIBtnBack = findViewById(R.id.header_back);
        mTvTitle.setText("我的申请");
    }

    @Override
    public void initEvent() {
        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        mTv3.setOnClickListener(this);
        mTv4.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back: //返回
                finish();
                break;
            case R.id.tv1: //物品领用
                // Casting to Serializable picks the putExtra overload that stores the list as a
                // serializable extra, which matches how this menu reads it with
                // getSerializableExtra.
                startActivity(new Intent(this, ShenQing.class).putExtra("CommunityData", (Serializable) mCommunityDatas));
                break;
            case R.id.tv2: //采购
                startActivity(new Intent(this, CaiGou.class).putExtra("CommunityData", (Serializable) mCommunityDatas));
                break;
            case R.id.tv3://快修
                startActivity(new Intent(this, KX_ShenQing.class).putExtra("CommunityData", (Serializable) mCommunityDatas));
                break;
            case R.id.tv4: //报销
                startActivity(new Intent(this, BaoXiao.class).putExtra("CommunityData", (Serializable) mCommunityDatas));
                break;
        }

    }

}
