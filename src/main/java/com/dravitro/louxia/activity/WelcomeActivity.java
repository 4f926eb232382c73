/*
 * Builds the welcome guide from three inflated layouts, each given its own background drawable.
 * The three pages go into a GuidePagerAdapter that drives the ViewPager, and their order in the
 * list is the order in which they are shown. The click, listener, request and page-change
 * callbacks are all empty, so paging is left entirely to the ViewPager.
 */
package com.dravitro.louxia.activity;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.GuidePagerAdapter;

import java.util.ArrayList;

/**
 * 新手帮助
 * 
 */
public class WelcomeActivity extends com.dravitro.louxia.BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	/**
	 * 引导页适配器
	 */
	private GuidePagerAdapter mPagerAdapter;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_welcome);
		mViewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		// viewpage
		LayoutInflater mLi = LayoutInflater.from(this);
		// Inflated with a null parent, so the ViewPager adapter is the one that attaches each
		// page.
		View view1 = mLi.inflate(R.layout.weclome_gallery1, null);
		view1.setBackgroundResource(R.drawable.welcome_1);
		View view2 = mLi.inflate(R.layout.weclome_gallery2, null);
		view2.setBackgroundResource(R.drawable.welcome_2);
		View view3 = mLi.inflate(R.layout.weclome_gallery3, null);
		view3.setBackgroundResource(R.drawable.welcome_3);
		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		mPagerAdapter = new GuidePagerAdapter(views, this);
		mViewPager.setAdapter(mPagerAdapter);
	}

	@Override
	public void executeClickListener(View v) {

	}

	@Override
	public void executeOtherListener() {
	}

	@Override
	public void executeHttpRequest(int actionId) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

}
