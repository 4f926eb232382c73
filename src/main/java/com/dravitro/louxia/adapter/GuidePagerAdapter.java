/*
 * Backs the guide ViewPager with a fixed list of ready-made views, and uses each view itself as
 * the page key.
 */
package com.dravitro.louxia.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the guide screen: each page is one of the given views.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private final ArrayList<View> views;

    public GuidePagerAdapter(ArrayList<View> views, Activity activity) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A View can have only one parent, so destroyItem must remove the view before the pager
        // can add the same instance again here.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a page matches its object by
        // identity.
        return view == object;
    }
}
