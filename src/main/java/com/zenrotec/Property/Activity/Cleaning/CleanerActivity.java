/*
 * Shows the cleaner's task list and exception list as two pages of a MyViewPager, with one text
 * tab for each page. initView builds the pager with the task tab highlighted, and initEvent
 * attaches the listeners. A tab click only changes the page, and MyOnPageChangeListener then
 * recolours the tabs, so both swipes and clicks take the same recolouring path.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.MyViewPager;
import com.zenrotec.Property.Utils.adapter.MFragmentPagerAdapter;

import java.util.ArrayList;

public class CleanerActivity extends DefaultBaseActivity {

    private MyViewPager mViewPager;
    private TextView mTv_tasklist;
    private TextView mTv_exceptionlist;
    private ImageButton mIBtn_back;

    @Override
    public void initView() {
        this.setContentView(R.layout.module_activity_clean_cleaner_tasklist);

        mIBtn_back = (ImageButton) findViewById(R.id.header_back);
        mIBtn_back.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.header_title);
        tv_title.setText(R.string.cleaning_cleaner);

        mTv_tasklist = (TextView) findViewById(R.id.tv_cleaning_cleaner_tasklist);
        mTv_exceptionlist = (TextView) findViewById(R.id.tv_cleaning_cleaner_exceptionlist);

        mViewPager = (MyViewPager) findViewById(R.id.vp_viewpager);
        mViewPager.setScrollble(true);

        // Both tabs are cleared and then the task tab is highlighted, because page 0 is shown
        // first.
        resetTextViewTextColor();
        mTv_tasklist.setTextColor(getResources().getColor(R.color.green_1));
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        list.add(new FragmentCleanerTask());
        list.add(new FragmentCleanerException());
        // The list order sets the page indices: 0 is tasks and 1 is exceptions. These match the
        // indices given to MyOnClickListener in initEvent.
        mViewPager.setAdapter(new MFragmentPagerAdapter(getSupportFragmentManager(), list));
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

    }

    @Override
    public void initEvent() {
        // The back button is handled in onClick. The tabs get their own listeners carrying fixed
        // page indices.
        mIBtn_back.setOnClickListener(this);
        mTv_tasklist.setOnClickListener(new MyOnClickListener(0));
        mTv_exceptionlist.setOnClickListener(new MyOnClickListener(1));
    }

    @Override
    public void onClick(View v) {
        // The inherited onClick runs first, then this method finishes the activity when the back
        // button was clicked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                this.finish();
                break;
        }
    }

    private void resetTextViewTextColor() {
        mTv_tasklist.setTextColor(getResources().getColor(R.color.transparent_1));
        mTv_exceptionlist.setTextColor(getResources().getColor(R.color.transparent_1));
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // With only two pages, positions 0 and 1 cover every case. Each case clears both tabs
            // before highlighting the selected one.
            switch (position) {
                case 0:
                    resetTextViewTextColor();
                    mTv_tasklist.setTextColor(getResources().getColor(R.color.green_1));
                    break;
                case 1:
                    resetTextViewTextColor();
                    mTv_exceptionlist.setTextColor(getResources().getColor(R.color.green_1));
                    break;
            }
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Holds one fixed page index and, when clicked, moves the pager to it. Recolouring is left to
     * the page-change listener.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int index;

        public MyOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }
}
