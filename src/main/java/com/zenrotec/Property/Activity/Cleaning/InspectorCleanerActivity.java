/*
 * Hosts two swipeable pages, a cleaner task tab and an inspector tab, and keeps two radio-button
 * headers in step with the visible page. Tapping a header moves the pager to that header's index.
 * Every page change, whether from a swipe or a tap, goes through onPageSelected, which resets both
 * headers and then highlights the one for the new page. The order of fragmentList fixes the index
 * of each page: 0 is the cleaner tab and 1 is the inspector tab.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.MyViewPager;
import com.zenrotec.Property.Utils.adapter.MFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 任务列表2
 */
public class InspectorCleanerActivity extends DefaultBaseActivity {

    private ImageButton mIbtn_back;
    private RadioButton mRb_tasklist;
    private RadioButton mRb_inspectlist;
    private MyViewPager mViewPager;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_clean_cleaner_inspector_tasklist);
        mIbtn_back = (ImageButton) findViewById(R.id.header_back);
        mRb_tasklist = (RadioButton) findViewById(R.id.rb_tasklist);
        mRb_inspectlist = (RadioButton) findViewById(R.id.rb_inspectlist);
        // Starts with both headers in the normal style and then highlights the first one, because
        // page 0 is shown first and no page-selected event fires for it.
        resetTextColor();
        mRb_tasklist.setTextColor(getResources().getColor(R.color.green_1));
        mRb_tasklist.setBackgroundResource(R.drawable.cleaning_selected_bg);
        mViewPager = (MyViewPager) findViewById(R.id.vp_viewpager);
        mViewPager.setScrollble(true);
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        FragmentCleanerTab fragment1 = new FragmentCleanerTab();
        FragmentInspectorTab fragment2 = new FragmentInspectorTab();
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        FragmentManager fm = getSupportFragmentManager();

        // The adapter shows the fragments in list order, so the indices 0 and 1 used by the click
        // listeners and onPageSelected depend on this order.
        MFragmentPagerAdapter fragmentAdapter = new MFragmentPagerAdapter(fm, fragmentList);
        mViewPager.setAdapter(fragmentAdapter);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

    }

    @Override
    public void initEvent() {
        mIbtn_back.setOnClickListener(this);
        mRb_tasklist.setOnClickListener(new MyOnClickListener(0));
        mRb_inspectlist.setOnClickListener(new MyOnClickListener(1));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.header_back) {
            finish();
        }
    }

    /**
     * Each header gets its own instance with a fixed page index. Restyling happens later, when the
     * pager reports the page change to MyOnPageChangeListener.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Only indices 0 and 1 restyle the headers, which matches the two pages in the
            // adapter.
            switch (arg0) {
                case 0:
                    resetTextColor();
                    mRb_tasklist.setTextColor(getResources().getColor(R.color.green_1));
                    mRb_tasklist.setBackground(getResources().getDrawable(R.drawable.cleaning_selected_bg));
                    break;
                case 1:
                    resetTextColor();
                    mRb_inspectlist.setTextColor(getResources().getColor(R.color.green_1));
                    mRb_inspectlist.setBackground(getResources().getDrawable(R.drawable.cleaning_selected_bg));
                    break;
            }
            mViewPager.setCurrentItem(arg0);
        }
    }

    /**
     * Puts both headers back to the unselected style, with the normal background and white text,
     * so only one header is ever highlighted after a highlight call.
     */
    private void resetTextColor() {
        mRb_tasklist.setBackground(getResources().getDrawable(R.drawable.cleaning_normal_bg));
        mRb_inspectlist.setBackground(getResources().getDrawable(R.drawable.cleaning_normal_bg));
        mRb_tasklist.setTextColor(getResources().getColor(R.color.white));
        mRb_inspectlist.setTextColor(getResources().getColor(R.color.white));
    }
}
