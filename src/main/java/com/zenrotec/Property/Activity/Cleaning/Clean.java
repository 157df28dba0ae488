/*
 * Asks the cleaning service for the logged-in staff member's status and then builds one of three
 * tabbed pagers to match it. initView binds the shared header views and calls obtainStaffStatus.
 * That call either shows the no-network text or sends a request whose reply arrives in
 * HandlerGetStaffStatus. The handler stores the status in mStatus and runs the init method for
 * that status. The activity is the click listener for every tab and the page-change listener for
 * whichever pager was built, and mStatus tells resetTextViewTextColor which set of tabs to
 * recolour.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.hjq.permissions.Permission;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 保洁管理
 */
public class Clean extends DefaultBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds the status read from the reply. -1 shows only the no-data text, 0 builds the task
     * pager, 1 builds the inspection pager and 2 builds the combined pager with the header hidden.
     * Any other value builds nothing.
     */
    private int mStatus;//-1,0,1,2
    /**
     * Only the tab views belonging to the status that was received are looked up, so the tabs of
     * the other statuses stay null.
     */
    private TextView mTvStatus0Tab1, mTvStatus0Tab2, mTvStatus1Tab1, mTvStatus1Tab2, mTvStatus1Tab3, mTvStatus2Tab1, mTvStatus2Tab2, mTvTitle, mTvNoNet, mTvNoData;
    private LinearLayout mLinearStatus0, mLinearStatus1;
    private ViewPager mViewPager0, mViewPager1, mViewPager2;
    private View mView;
    private CleaningServices mServices;

    /**
     * 获取保洁工的状态
     */
    Handler HandlerGetStaffStatus = new Handler() {
        // Hides the loading indicator first, so it goes away whether the request succeeded or
        // failed.
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // On success msg.obj is expected to hold a boxed Integer, and the cast unboxes
                    // it into mStatus before the branch below reads it.
                    mStatus = (int) msg.obj;

                    // Each branch makes one container visible and binds only that status's tabs
                    // and pager. This is why resetTextViewTextColor must branch on the same
                    // mStatus value.
                    switch (mStatus) {
                        case -1:
                            mTvNoData.setVisibility(View.VISIBLE);
                            break;
                        case 0:
                            mStatus = 0;
                            mTvTitle.setText("任务");
                            mLinearStatus0.setVisibility(View.VISIBLE);
                            initStatusView0();
                            break;
                        case 1:
                            mStatus = 1;
                            mTvTitle.setText("巡视");
                            mLinearStatus1.setVisibility(View.VISIBLE);
                            initStatusView1();
                            break;
                        case 2:
                            mStatus = 2;
                            // Status 2 hides the whole action header instead of setting a title.
                            mView.setVisibility(View.GONE);
                            initStatusView2();
                            break;
                    }
                    break;
                // Any other result code only shows a tip, and every content view stays hidden.
                default:
                    showTip("当前登陆者身份状态获取失败");
                    break;
            }
        }
    };

    @Override
    public void initView() {
        // The layout must be set before any findViewById call, or those lookups find nothing.
        setContentView(R.layout.module_activity_cleaning_main);
        mServices = new CleaningServices(this);
        mView = findViewById(R.id.action_header);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvNoNet = (TextView) findViewById(R.id.tv_no_net);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);

        ImageButton iBtnback = (ImageButton) findViewById(R.id.header_back);
        ImageButton iBtnback2 = (ImageButton) findViewById(R.id.header_back2);
        // Both back buttons go to this activity's onClick, which finishes the activity.
        iBtnback.setOnClickListener(this);
        iBtnback2.setOnClickListener(this);

        mLinearStatus0 = (LinearLayout) findViewById(R.id.ll_status0);
        mLinearStatus1 = (LinearLayout) findViewById(R.id.ll_status1);
        // The request starts only after the header and container views are bound, because the
        // handler writes to them.
        obtainStaffStatus();
    }

    private void obtainStaffStatus() {
        // iSInternetState and the credentials used below are inherited. Without a connection no
        // request is sent, so mStatus keeps its default of 0 and no pager is built.
        if (iSInternetState) {
            showLoading();
            // The reply is posted to HandlerGetStaffStatus, which does all view setup after this
            // method returns.
            mServices.getCleanTaskPermmission(mTel, mToken, mSid, HandlerGetStaffStatus);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // Each tab maps to a fixed page index. For example, tv_status1_tab3 selects page 2 of
        // mViewPager1. A tab only gets this listener inside its own init method, so its pager
        // already exists when it is clicked.
        switch (v.getId()) {
            case R.id.header_back:
            case R.id.header_back2:
                finish();
                break;
            case R.id.tv_status0_tab1:
                mViewPager0.setCurrentItem(0);
                break;
            case R.id.tv_status0_tab2:
                mViewPager0.setCurrentItem(1);
                break;
            case R.id.tv_status1_tab1:
                mViewPager1.setCurrentItem(0);
                break;
            case R.id.tv_status1_tab2:
                mViewPager1.setCurrentItem(1);
                break;
            case R.id.tv_status1_tab3:
                mViewPager1.setCurrentItem(2);
                break;
            case R.id.tv_status2_tab1:
                mViewPager2.setCurrentItem(0);
                break;
            case R.id.tv_status2_tab2:
                mViewPager2.setCurrentItem(1);
                break;
        }
    }

    /**
     * 未开启定位权限时提示
     */
    private void locationTip() {
        // Only shows a tip; it does not request the permission. Statuses 0 and 1 call it, and
        // status 2 does not.
        if (!isHasPermission(this, Permission.Group.LOCATION)) {
            showTip("请到设置中打开当前应用定位权限");
        }
    }

    /**
     * Builds the two-page task view: page 0 is the task list and page 1 is the exception list, in
     * the same order as tabs 1 and 2.
     */
    private void initStatusView0() {
        locationTip();
        mTvStatus0Tab1 = (TextView) findViewById(R.id.tv_status0_tab1);
        mTvStatus0Tab2 = (TextView) findViewById(R.id.tv_status0_tab2);
        mViewPager0 = (ViewPager) findViewById(R.id.vp_viewpager1);

        mTvStatus0Tab1.setOnClickListener(this);
        mTvStatus0Tab2.setOnClickListener(this);

        // Swipes reach onPageSelected, which keeps the tab colours in step with the page.
        mViewPager0.addOnPageChangeListener(this);

        // The first tab is highlighted up front to match page 0, which is shown first.
        mTvStatus0Tab1.setTextColor(getResources().getColor(R.color.status_3));
        // The adapter reads this captured list, so the order in which fragments are added sets the
        // page index for each one.
        final List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.clear();
        fragmentList.add(new FragmentCleanerTask());
        fragmentList.add(new FragmentCleanerException());
        mViewPager0.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        });
    }

    /**
     * Builds the three-page inspection view. Page order matches tabs 1, 2 and 3, which onClick and
     * resetTextViewTextColor both rely on.
     */
    private void initStatusView1() {
        locationTip();
        mTvStatus1Tab1 = (TextView) findViewById(R.id.tv_status1_tab1);
        mTvStatus1Tab2 = (TextView) findViewById(R.id.tv_status1_tab2);
        mTvStatus1Tab3 = (TextView) findViewById(R.id.tv_status1_tab3);
        mViewPager1 = (ViewPager) findViewById(R.id.vp_viewpager2);

        mTvStatus1Tab1.setOnClickListener(this);
        mTvStatus1Tab2.setOnClickListener(this);
        mTvStatus1Tab3.setOnClickListener(this);

        mViewPager1.addOnPageChangeListener(this);

        mTvStatus1Tab1.setTextColor(getResources().getColor(R.color.status_3));
        final List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.clear();
        fragmentList.add(new FragmentInspectorChecking());
        fragmentList.add(new FragmentInspectorChecked());
        fragmentList.add(new FragmentInspectorException());
        mViewPager1.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        });
    }

    /**
     * Builds the combined view for status 2. It has no location tip, and no tab is coloured here,
     * so the starting look of the tabs comes from the layout.
     */
    private void initStatusView2() {
        mTvStatus2Tab1 = (TextView) findViewById(R.id.tv_status2_tab1);
        mTvStatus2Tab2 = (TextView) findViewById(R.id.tv_status2_tab2);
        mViewPager2 = (ViewPager) findViewById(R.id.vp_viewpager3);

        mTvStatus2Tab1.setOnClickListener(this);
        mTvStatus2Tab2.setOnClickListener(this);

        mViewPager2.addOnPageChangeListener(this);
        final List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.clear();
        fragmentList.add(new FragmentCleanerTab());
        fragmentList.add(new FragmentInspectorTab());
        mViewPager2.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        resetTextViewTextColor(position);
    }

    /**
     * Clears every tab of the current status to transparent_1, then highlights the one at position
     * and moves that status's pager to it. For example, with mStatus 1 and position 2, all three
     * tabs are cleared and the else branch highlights tab 3.
     */
    private void resetTextViewTextColor(int position) {
        if (mStatus == 0) {
            mTvStatus0Tab1.setTextColor(getResources().getColor(R.color.transparent_1));
            mTvStatus0Tab2.setTextColor(getResources().getColor(R.color.transparent_1));
            if (position == 0) {
                mTvStatus0Tab1.setTextColor(getResources().getColor(R.color.status_3));
            } else {
                mTvStatus0Tab2.setTextColor(getResources().getColor(R.color.status_3));
            }
            mViewPager0.setCurrentItem(position);
        } else if (mStatus == 1) {
            mTvStatus1Tab1.setTextColor(getResources().getColor(R.color.transparent_1));
            mTvStatus1Tab2.setTextColor(getResources().getColor(R.color.transparent_1));
            mTvStatus1Tab3.setTextColor(getResources().getColor(R.color.transparent_1));
            if (position == 0) {
                mTvStatus1Tab1.setTextColor(getResources().getColor(R.color.status_3));
            } else if (position == 1) {
                mTvStatus1Tab2.setTextColor(getResources().getColor(R.color.status_3));
            } else {
                mTvStatus1Tab3.setTextColor(getResources().getColor(R.color.status_3));
            }
            mViewPager1.setCurrentItem(position);
        } else if (mStatus == 2) {
            mTvStatus2Tab1.setTextColor(getResources().getColor(R.color.transparent_1));
            mTvStatus2Tab2.setTextColor(getResources().getColor(R.color.transparent_1));

            // For status 2, both branches set both text colour and background on both tabs, so the
            // transparent_1 reset above is always overwritten. Page 0 pairs border43 with
            // border46, and page 1 pairs border44 with border45.
            if (position == 0) {
                mTvStatus2Tab1.setTextColor(getResources().getColor(R.color.status_3));
                mTvStatus2Tab2.setTextColor(getResources().getColor(R.color.white));
                mTvStatus2Tab1.setBackgroundResource(R.drawable.border43);
                mTvStatus2Tab2.setBackgroundResource(R.drawable.border46);
            } else {
                mTvStatus2Tab1.setTextColor(getResources().getColor(R.color.white));
                mTvStatus2Tab2.setTextColor(getResources().getColor(R.color.status_3));
                mTvStatus2Tab1.setBackgroundResource(R.drawable.border44);
                mTvStatus2Tab2.setBackgroundResource(R.drawable.border45);
            }
            mViewPager2.setCurrentItem(position);
        }

    }

}
