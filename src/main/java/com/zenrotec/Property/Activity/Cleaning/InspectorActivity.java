/*
 * Shows the cleaning inspector's task screen as three swipeable pages (pending inspection,
 * inspected, exception list) with a row of tab labels above them. initView builds the pager and
 * its fragments, and initEvent wires the back button and the labels. A label tap moves the pager
 * to its page. Every page change then goes through MyOnPageChangeListener, which greys all labels
 * and turns the selected one green, so the highlight always follows the visible page.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.MyViewPager;
import com.zenrotec.Property.Utils.adapter.MFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 清洁模块 - 巡视员  首页任务（我的任务）
 */

public class InspectorActivity extends DefaultBaseActivity {

    private ImageButton mIBtn_back;
    /**
     * One label per pager page, in order 0, 1, 2; the current page's label uses green_1 and the
     * others transparent_1.
     */
    private TextView mTv_checking,mTv_checked,mTv_exceptionlist;
    private MyViewPager mViewPager;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inspector_task);
        mIBtn_back=findViewById(R.id.header_back);
        mIBtn_back.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.header_title)).setText(R.string.cleaning_inspector);
        mTv_checking=findViewById(R.id.tv_cleaning_inspector_checking);
        mTv_checked=findViewById(R.id.tv_cleaning_inspector_checked);
        mTv_exceptionlist=findViewById(R.id.tv_cleaning_inspector_exceptionlist);
        mViewPager=findViewById(R.id.vp_viewpager);
        mViewPager.setScrollble(true);
        resetTextViewTextColor();
        // The pager opens on page 0 and the listener only recolours on a page change, so the first
        // label has to be highlighted here by hand.
        mTv_checking.setTextColor(getResources().getColor(R.color.green_1));
        // The order of adds fixes the page indices: 0 pending, 1 inspected, 2 exceptions. The
        // label listeners and the switch in onPageSelected depend on this order.
        ArrayList<Fragment> fragments=new ArrayList<>();
        fragments.add(new FragmentInspectorChecking());
        fragments.add(new FragmentInspectorChecked());
        fragments.add(new FragmentInspectorException());
        FragmentManager fragmentManager=getSupportFragmentManager();
        MFragmentPagerAdapter mFragmentPagerAdapter=new MFragmentPagerAdapter(fragmentManager,fragments);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void initEvent() {
        mIBtn_back.setOnClickListener(this);
        // Each index passed here must match the position of that label's fragment in the list
        // built in initView.
        mTv_checking.setOnClickListener(new MyOnClickListener(0));
        mTv_checked.setOnClickListener(new MyOnClickListener(1));
        mTv_exceptionlist.setOnClickListener(new MyOnClickListener(2));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.header_back){
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 重置颜色
     */
    private void resetTextViewTextColor() {
        mTv_checking.setTextColor(getResources().getColor(R.color.transparent_1));
        mTv_checked.setTextColor(getResources().getColor(R.color.transparent_1));
        mTv_exceptionlist.setTextColor(getResources().getColor(R.color.transparent_1));
    }
    /**
     * Recolours the tab labels whenever the pager settles on a new page, whether the user swiped
     * or tapped a label.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each case greys all three labels before colouring one, so exactly one stays green. A
            // position outside 0–2 leaves the colours unchanged.
            switch (position) {
                case 0:
                    resetTextViewTextColor();
                    mTv_checking.setTextColor(getResources().getColor(R.color.green_1));
                    break;
                case 1:
                    resetTextViewTextColor();
                    mTv_checked.setTextColor(getResources().getColor(R.color.green_1));
                    break;
                case 2:
                    resetTextViewTextColor();
                    mTv_exceptionlist.setTextColor(getResources().getColor(R.color.green_1));
                    break;
            }
            mViewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Moves the pager to a fixed page index. The label colour is then updated by onPageSelected,
     * not by this listener.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private final int index;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }
}
