/*
 * Supplies the home screen's tab fragments to a ViewPager from a caller-owned list, whose order
 * sets the tab order.
 */
package com.dravitro.louxia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the home screen's tabs, one fragment each, in list order.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
        // this position yet; after that it reuses the one it has.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
