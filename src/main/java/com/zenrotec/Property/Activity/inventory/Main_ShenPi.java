/*
 * Approval menu that routes to the approval lists for items, purchases, quick repairs or
 * reimbursements. It receives the community list in the CommunityData extra and passes it on to
 * the repair and reimbursement screens. The item and purchase entries instead open ShenPi with a
 * Status of 1 or 2. ShenPi uses that status to pick its title and the ShenPiEvent it posts.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrotec.Property.Activity.NewPolling.KX_ShenPi;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FeeQuery;

import java.io.Serializable;
import java.util.List;

/**
 * 我的审批
 */
public class Main_ShenPi extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle, mTv1, mTv2, mTv3, mTv4;

    private List<FeeQuery> mCommunityDatas;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenpi_main);

        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra is absent, which is why the repair
        // entry checks for null before checking for empty.
        mCommunityDatas = (List<FeeQuery>) intent.getSerializableExtra("CommunityData");

        //头部
        mTvTitle = findViewById(R.id.header_title);
        mTv1 = findViewById(R.id.tv1);
        mTv2 = findViewById(R.id.tv2);
        mTv3 = findViewById(R.id.tv3);
        mTv4 = findViewById(R.id.tv4);
        mIBtnBack = findViewById(R.id.header_back);
        mTvTitle.setText("我的审批");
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
            case R.id.tv1: //物品领用审批
                Intent intent = new Intent(this, ShenPi.class);
                // Status 1 makes ShenPi show the item-collection title; the 2 below gives the
                // purchase title.
                intent.putExtra("Status", 1);
                startActivity(intent);
                break;
            case R.id.tv2: //采购
                Intent intent1 = new Intent(this, ShenPi.class);
                intent1.putExtra("Status", 2);
                startActivity(intent1);
                break;
            case R.id.tv3://快修
                // The repair approval list needs at least one community; with a null or empty list
                // only the no-permission tip is shown.
                if (mCommunityDatas != null && !mCommunityDatas.isEmpty()) {
                    Intent intent2 = new Intent(this, KX_ShenPi.class);
                    intent2.putExtra("CommunityData", (Serializable) mCommunityDatas);
                    startActivity(intent2);
                } else {
                    showTip("当前账号没有任何小区权限");
                }
                break;
            case R.id.tv4: //报销
                Intent intent4 = new Intent(this, BX_ShenPi.class);
                // Here the list is passed on unchecked, so BX_ShenPi can receive null or an empty
                // list.
                intent4.putExtra("CommunityData", (Serializable) mCommunityDatas);
                startActivity(intent4);
                break;
        }

    }

}
