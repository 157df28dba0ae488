/*
 * Two-tab fee history page for one parking lot, with temporary cars on the first page and fixed
 * cars on the second, each a fragment built from the ParkingID in the intent. initFragment fills
 * mFragmentLists before initViewPager installs an adapter that reads that list. Tab taps and page
 * swipes both go through resetTextViewTextColor, so the highlighted tab follows the visible page.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收费历史
 */
public class FeeHistory extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private TextView mTvTabOne;
    private TextView mTvTabTwo;
    private ViewPager mViewPager;
    private List<Fragment> mFragmentLists;
    private FragmentTemporaryCars mTemporaryCars;
    private FragmentFixedCars mFixedCars;
    /**
     * Static, so it is shared by every instance of this page; each initView overwrites it with its
     * own intent value.
     */
    private static String mParkingId;
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_vehicle_management_fee_history);
        mParkingId = this.getIntent().getStringExtra("ParkingID");
        mFragmentLists = new ArrayList<>();
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText("收费历史");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTabOne = (TextView) findViewById(R.id.tv_temporary_car);
        mTvTabTwo = (TextView) findViewById(R.id.tv_fixed_car);
        mViewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        initFragment();
        initViewPager();
    }
    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Clearing first keeps the list at exactly two entries if this runs again; list order
        // fixes the page index, 0 for temporary cars and 1 for fixed cars, which onClick and
        // resetTextViewTextColor rely on.
        mFragmentLists.clear();
        // Each fragment is created only once per activity instance and kept in its field.
        if (mTemporaryCars == null) {
            mTemporaryCars = FragmentTemporaryCars.getInstance(mParkingId);
        }
        if (mFixedCars == null) {
            mFixedCars = FragmentFixedCars.getInstance(mParkingId);
        }
        mFragmentLists.add(mTemporaryCars);
        mFragmentLists.add(mFixedCars);
        // The pager starts on page 0, so the first tab starts highlighted.
        mTvTabOne.setTextColor(Color.parseColor("#FF1FB79F"));
    }
    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances instead of creating new fragments.
                return mFragmentLists.get(position);
            }
            @Override
            public int getCount() {
                return mFragmentLists.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab colours in step when the user swipes between pages.
                resetTextViewTextColor(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Override
    public void initEvent() {
        mTvTabOne.setOnClickListener(this);
        mTvTabTwo.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_temporary_car :
                // The colour is set here as well; setCurrentItem also triggers onPageSelected when
                // the page actually changes.
                resetTextViewTextColor(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_fixed_car :
                resetTextViewTextColor(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.header_back :
                this.finish();
                break;
        }
    }
    /**
     * 重置TextView字体颜色状态
     */
    private void resetTextViewTextColor(int position) {
        // Both tabs are reset first, then one is highlighted; any position other than 0 highlights
        // the second tab.
        mTvTabOne.setTextColor(Color.parseColor("#FF595959"));
        mTvTabTwo.setTextColor(Color.parseColor("#FF595959"));
        if (position == 0) {
            mTvTabOne.setTextColor(Color.parseColor("#FF1FB79F"));
        } else {
            mTvTabTwo.setTextColor(Color.parseColor("#FF1FB79F"));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is cleared and dropped only when it holds fragments; an empty list is left in
        // place.
        if (mFragmentLists.size() > 0) {
            mFragmentLists.clear();
            mFragmentLists= null;
        }
        if (mViewPager != null) {
            mViewPager = null;
        }
    }
}
