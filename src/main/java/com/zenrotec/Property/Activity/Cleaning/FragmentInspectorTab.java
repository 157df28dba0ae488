/*
 * Three-page tab fragment: a ViewPager holding FragmentInspectorChecking, FragmentInspectorChecked
 * and FragmentInspectorException under the headers mTv1 to mTv3. A header tap sets the pager's
 * page by index. The page-change listener then recolours the headers: all three are reset to the
 * unselected colour before the selected one turns green. Taps and swipes therefore share one
 * highlight path, and onPageSelected is the single place where the highlight changes.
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
 * Tab holding three pages: in patrol, finished, and patrol exceptions. The header of the selected
 * page is highlighted in green.
 */
public class FragmentInspectorTab extends BaseFragment{
    /**
     * mTv1, mTv2 and mTv3 head pages 0, 1 and 2 in that order.
     */
    private TextView mTv1,mTv2,mTv3;
    private MyViewPager mViewPager;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent passed, the root's layout_ attributes from the XML are not applied.
        View view = inflater.inflate(R.layout.module_fragment_tab2,null);
        initView(view);
        return view;
    }

    private void initView(View view) {

        // Looked up inside the inflated view. If module_fragment_tab2 lacks vp_viewpager or tv1 to
        // tv3, the next call on that view throws NullPointerException.
        mViewPager = (MyViewPager) view.findViewById(R.id.vp_viewpager);
        // Swiping between the three pages is enabled.
        mViewPager.setScrollble(true);
        mTv1= (TextView) view.findViewById(R.id.tv1);
        mTv2= (TextView) view.findViewById(R.id.tv2);
        mTv3= (TextView) view.findViewById(R.id.tv3);
        // The click indexes 0 to 2 must follow the order in which the fragments are added below.
        mTv1.setOnClickListener(new MyOnClickListener(0));
        mTv2.setOnClickListener(new MyOnClickListener(1));
        mTv3.setOnClickListener(new MyOnClickListener(2));
        // The pager opens on page 0, so mTv1 is highlighted from the start.
        resetTextViewTextColor();
        mTv1.setTextColor(getResources().getColor(R.color.green_1));

        ArrayList<Fragment> fragmentsList=new ArrayList<>();
        fragmentsList.add(new FragmentInspectorChecking());//巡查中
        fragmentsList.add(new FragmentInspectorChecked());//已结束
        fragmentsList.add(new FragmentInspectorException());//巡查异常
        // The child fragment manager is used because the pages live inside this fragment.
        FragmentManager fm=getChildFragmentManager();
        // The adapter is built on the child fragment manager, so the three page fragments belong
        // to this fragment and go away with it.
        mViewPager.setAdapter(new MFragmentPagerAdapter(fm,fragmentsList));
        // addOnPageChangeListener adds this listener alongside any others instead of replacing
        // them.
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());


    }

    /**
     * Only onPageSelected does work. Positions outside 0 to 2 match no case and leave the colours
     * unchanged.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Drag progress is not needed; the highlight changes only once a page is selected.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each position maps to the header at the same index as the fragment list. A new page
            // needs a new case here.
            switch (position)
            {
                case 0:
                    resetTextViewTextColor();
                    mTv1.setTextColor(getResources().getColor(R.color.green_1));
                    break;
                case 1:
                    resetTextViewTextColor();
                    mTv2.setTextColor(getResources().getColor(R.color.green_1));
                    break;

                case 2:
                    resetTextViewTextColor();
                    mTv3.setTextColor(getResources().getColor(R.color.green_1));
                    break;

            }
            mViewPager.setCurrentItem(position);
        }

        /**
         * Scroll state changes (idle, dragging, settling) are not used.
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Holds one fixed page index per header. setCurrentItem fires onPageSelected, which recolours
     * the headers, only when the page actually changes. A tap on the current page's header does
     * nothing.
     */
    public class MyOnClickListener implements View.OnClickListener{
        private   int index=0;

        public MyOnClickListener(int i){
            index=i;
        }
        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);

        }
    }
    // 将三个TextView的字体颜色重置为未选中颜色
    private  void resetTextViewTextColor(){
        // Called before every highlight so that only one header stays green.
        mTv1.setTextColor(getResources().getColor(R.color.transparent_1));
        mTv2.setTextColor(getResources().getColor(R.color.transparent_1));
        mTv3.setTextColor(getResources().getColor(R.color.transparent_1));
    }


}
