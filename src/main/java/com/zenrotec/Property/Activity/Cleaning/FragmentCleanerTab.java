/*
 * Two-page tab fragment: a ViewPager holding FragmentCleanerTask and FragmentCleanerException
 * under two header texts. Tapping a header moves the pager to that page's index. The page-change
 * listener then recolours the headers, so taps and swipes share one highlight path. Each
 * recolouring first resets both headers to the unselected colour, then makes the selected one
 * green.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.MyViewPager;
import com.zenrotec.Property.Utils.adapter.MFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Tab holding two pages, the task list and the exception list. The header text of the current page
 * is shown in green.
 */
public class FragmentCleanerTab extends BaseFragment {
    /**
     * mTv_tasklist heads page 0 and mTv_exceptionlist heads page 1.
     */
    private TextView mTv_tasklist, mTv_exceptionlist;
    private MyViewPager mViewPager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching here would add it twice.
        View view = inflater.inflate(R.layout.module_fragment_tab1, container, false);
        initView(view);

        return view;
    }

    private void initView(View view) {
        // The lookup is made inside this fragment's view. If vp_viewpager or a header id is
        // missing from module_fragment_tab1, the next call on it throws NullPointerException.
        mViewPager = (MyViewPager) view.findViewById(R.id.vp_viewpager);
        // Swiping between the two pages is enabled.
        mViewPager.setScrollble(true);
        mTv_tasklist = (TextView) view.findViewById(R.id.tv_cleaning_cleaner_tasklist);//任务列表
        mTv_exceptionlist = (TextView) view.findViewById(R.id.tv_cleaning_cleaner_exceptionlist);//异常列表
        // The index passed must equal the page's position in fragmentsList below.
        mTv_tasklist.setOnClickListener(new MyOnClickListener(0));
        mTv_exceptionlist.setOnClickListener(new MyOnClickListener(1));
        // The pager starts on page 0, so the task list header is highlighted from the start.
        resetTextViewTextColor();
        mTv_tasklist.setTextColor(getResources().getColor(R.color.green_1));

        ArrayList<Fragment> fragmentsList = new ArrayList<>();
        fragmentsList.add(new FragmentCleanerTask());//任务列表
        fragmentsList.add(new FragmentCleanerException());//异常列表
        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentManager fm = getChildFragmentManager();
        // Page order follows the list order, so the list positions 0 and 1 are the indexes used by
        // the click and page listeners.
        mViewPager.setAdapter(new MFragmentPagerAdapter(fm, fragmentsList));
        // setOnPageChangeListener keeps only this single listener. Any listener set earlier is
        // replaced.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());


    }


    /**
     * Holds one fixed page index per header. setCurrentItem fires onPageSelected only when the
     * page actually changes, and onPageSelected does the recolouring. Tapping the header of the
     * page already shown therefore changes nothing.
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

        /**
         * The scroll callbacks are left empty because the highlight depends only on the settled
         * page, not on drag progress or scroll state.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Runs for swipes and for header taps alike, which keeps the green header in step with the
         * page however it was reached.
         */
        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist, matching the two fragments added to the list.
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

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    // 将两个TextView的字体颜色重置为未选中颜色
    private void resetTextViewTextColor() {
        // Both headers are reset on every change, so at most one header stays green.
        mTv_tasklist.setTextColor(getResources().getColor(R.color.transparent_1));
        mTv_exceptionlist.setTextColor(getResources().getColor(R.color.transparent_1));
    }

}
