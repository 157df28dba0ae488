/*
 * Approval list screen with a to-do tab and a done tab, both for the approval type given by the
 * Status extra. initView reads Status (default -1), sets the title from it and creates the two
 * fragments. It then posts a sticky ShenPiEvent carrying the status and sets up the ViewPager.
 * VpAdapter serves the pages from mFragments. The tab labels and the pager stay in step both ways:
 * tapping a label moves the pager, and a page change recolors the labels.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.Activity.eventbus.ShenPiEvent;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * my审批
 */
public class ShenPi extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle, mTv1, mTv2;

    private List<Fragment> mFragments;
    private ViewPager mViewPager;
    private int mStatus;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_shenpi);

        Intent intent = getIntent();
        mStatus = intent.getIntExtra("Status", -1);

        mFragments = new ArrayList<>();

        //头部
        mTvTitle = findViewById(R.id.header_title);
        mIBtnBack = findViewById(R.id.header_back);
        //viewpage
        mTv1 = findViewById(R.id.tv_daiban);
        mTv2 = findViewById(R.id.tv_yiban);
        mViewPager = findViewById(R.id.vp_viewpager);

        // 1 is item collection and 2 is purchase; every other value, including the -1 default,
        // gets the reimbursement title.
        if (mStatus == 1) {
            mTvTitle.setText("物品领用审批");
        } else if (mStatus == 2) {
            mTvTitle.setText("采购审批");
        } else {
            mTvTitle.setText("报销审批");
        }
        mFragments.add(new ShenPiFragmentDB());
        mFragments.add(new ShenPiFragmentYB());

        // The event is posted sticky, so a subscriber that registers after this call still
        // receives the status.
        EventBus.getDefault().postSticky(new ShenPiEvent(mStatus));

        //设置viewPage
        initViewPager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The repost uses the status read in initView; the new intent's extras are not read.
        EventBus.getDefault().postSticky(new ShenPiEvent(mStatus));
    }

    /**
     * 设置viewPage
     */
    private void initViewPager() {
        // The pager opens on page 0, so the to-do label starts highlighted; later color changes go
        // through resetTextColor.
        mTv1.setTextColor(getResources().getColor(R.color.status_3));
        VpAdapter adapter = new VpAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                resetTextColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.clear();
    }

    @Override
    public void initEvent() {
        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back: //返回
                finish();
                break;
            case R.id.tv_daiban: //待办
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_yiban: //已办
                mViewPager.setCurrentItem(1);
                break;
        }

    }

    /**
     * Pages map by index onto mFragments: 0 is the to-do fragment and 1 the done fragment, and
     * getCount follows the list size.
     */
    class VpAdapter extends FragmentPagerAdapter {

        public VpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    /**
     * 重置标签字体颜色
     */
    private void resetTextColor(int position) {
        // Both labels are first reset to status_5, and then the selected one gets status_3:
        // position 0 highlights mTv1, and any other position highlights mTv2.
        mTv1.setTextColor(getResources().getColor(R.color.status_5));
        mTv2.setTextColor(getResources().getColor(R.color.status_5));

        if (position == 0)
            mTv1.setTextColor(getResources().getColor(R.color.status_3));
        else
            mTv2.setTextColor(getResources().getColor(R.color.status_3));
    }

}
