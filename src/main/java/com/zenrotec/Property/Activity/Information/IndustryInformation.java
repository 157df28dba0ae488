/*
 * Builds one InformationsFragment per TABS entry, passing the entry as its "Tab" argument, and
 * shows the fragments in a ViewPager. The page titles are read back from the same array by
 * position, so TABS fixes both page order and page titles. initEvent wires the header back button
 * to onClick, which finishes the activity.
 */
package com.zenrotec.Property.Activity.Information;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.adapter.MFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业资讯: one InformationsFragment page for each type the fragment names (行业动态 100 ...
 * 求职招聘 106), the page's title above it.
 */
public class IndustryInformation extends DefaultBaseActivity {

    private static final String[] TABS = {"行业动态", "法律法规", "案例分析", "工程设备", "客户服务", "求职招聘"};

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_information_tabs);
        List<Fragment> pages = new ArrayList<>();
        for (String tab : TABS) {
            Bundle bundle = new Bundle();
            // The fragment receives the tab's title text, not a number, under "Tab";
            // InformationsFragment must accept exactly these strings.
            bundle.putString("Tab", tab);
            pages.add(InformationsFragment.getInstanse(bundle));
        }
        ViewPager pager = (ViewPager) findViewById(R.id.vp_information);
        pager.setAdapter(new MFragmentPagerAdapter(getSupportFragmentManager(), pages) {
            @Override
            public CharSequence getPageTitle(int position) {
                // pages was built with exactly one entry per TABS element, so every page position
                // has a title here.
                return TABS[position];
            }
        });
    }

    @Override
    public void initEvent() {
        findViewById(R.id.header_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back) {
            finish();
        }
    }
}
