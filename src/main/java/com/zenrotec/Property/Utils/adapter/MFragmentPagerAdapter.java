/*
 * Serves the pager from a fixed list of fragments, one page per entry.
 */
package com.zenrotec.Property.Utils.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面就是给定的 Fragment 列表，按列表顺序排页。
 */
public class MFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList;

    /**
     * Keeps the pager's classic behaviour: every page the pager holds is resumed (their onResume
     * work runs for neighbouring pages too) and pages get setUserVisibleHint as they show.
     */
    @SuppressWarnings("deprecation")
    public MFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // The list is held by reference and read on each call, so after changing it the caller
        // must notify the adapter.
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance. The pager asks for it only when no fragment for that
        // position is already attached.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
