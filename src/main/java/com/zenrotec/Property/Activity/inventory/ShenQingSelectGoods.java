/*
 * Hosts a two-page picker: a ViewPager with ShenQingSelectGZ first and ShenQingSelectYHP second,
 * plus two tab labels that switch pages and mark the current one. initView unpacks the campus id,
 * cart entries, per-label quantity and price maps, and the chosen assets from the Intent. It posts
 * them as one sticky ShenQingGZ event before the pager adapter is set, so each page receives the
 * event whenever it subscribes.
 */
package com.zenrotec.Property.Activity.inventory;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.Activity.eventbus.ShenQingGZ;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.Inventory_Asset_List;
import com.zenrotec.business.Entities.ShenQingSpCar2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择资管
 */

public class ShenQingSelectGoods extends DefaultBaseActivity {
    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private ViewPager mViewPager;

    private TextView mTv1, mTv2;

    private List<Fragment> mFragments;
    //接收上一个页面传过来的数据
    private String mCurCid;

    //标签的ID，以及数量
    private HashMap<String, Integer> mHashMap;
    //每一个标签的单价
    private HashMap<String, Double> mHashMapDouble;
    private List<ShenQingSpCar2> mSp;
    private List<Inventory_Asset_List> mSelectedGoods;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_select_goods);
        mCurCid = getIntent().getStringExtra("CID");
        // The Serializable extras are cast unchecked; a missing extra yields null, which goes into
        // the event as is.
        mSp = (List<ShenQingSpCar2>) getIntent().getSerializableExtra("SP");
        mHashMap = (HashMap<String, Integer>) getIntent().getSerializableExtra("HashMap");
        mHashMapDouble = (HashMap<String, Double>) getIntent().getSerializableExtra("HashMap2");
        //选中的产品
        mSelectedGoods = (List<Inventory_Asset_List>) getIntent().getSerializableExtra("SelectedGoods");
        mFragments = new ArrayList<>();
        mTvTitle = findViewById(R.id.header_title);
        mIBtnBack = findViewById(R.id.header_back);
        mViewPager = findViewById(R.id.vp_viewpager);
        mTv1 = findViewById(R.id.tv_guzi);
        mTv2 = findViewById(R.id.tv_yihaopin);
        mTvTitle.setText("选择种类");
        if (mFragments.isEmpty()) {
            mFragments.add(new ShenQingSelectGZ());
            mFragments.add(new ShenQingSelectYHP());
        }
        //发送事件
        EventBus.getDefault().postSticky(new ShenQingGZ(mCurCid, mHashMap, mHashMapDouble, mSp, mSelectedGoods));
        initViewPager();
    }

    private void initViewPager() {
        // The first tab is coloured up front because onPageSelected does not fire for the initial
        // page 0.
        mTv1.setTextColor(getResources().getColor(R.color.status_3));
        mViewPager.setAdapter(new VpAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                resetTxtColor(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Both labels are first reset to the inactive colour, then only the one for position is
     * highlighted; any position other than 0 highlights the second label.
     */
    private void resetTxtColor(int position) {
        mTv1.setTextColor(getResources().getColor(R.color.status_5));
        mTv2.setTextColor(getResources().getColor(R.color.status_5));
        if (position == 0) {
            mTv1.setTextColor(getResources().getColor(R.color.status_3));
        } else {
            mTv2.setTextColor(getResources().getColor(R.color.status_3));
        }
    }


    @Override
    public void initEvent() {
        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_guzi:
                // When the page actually changes, the pager fires onPageSelected, which recolours
                // the labels.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_yihaopin:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.header_back:
                Log.e("uiouio", "返回==" + mSelectedGoods.size());
                finish();
                break;
        }
    }

    /**
     * Pages come straight from mFragments, so the pager shows the two fragments added in initView,
     * in that order.
     */
    class VpAdapter extends FragmentPagerAdapter {
        public VpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
