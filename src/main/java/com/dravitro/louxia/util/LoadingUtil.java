/*
 * Shows and hides one LoadingFragment held in a static field and reused across calls. show must
 * receive a FragmentActivity, since the context is cast to one; dismiss acts on the manager the
 * fragment was last added to.
 */
package com.dravitro.louxia.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dravitro.louxia.fragment.LoadingFragment;

/**
 * 这个工具类：在activity显示数据的时候，总有这样的情况，在界面出来前会有一个加载的过程，然后显示界面的时候要设置有什么数据出来，但是会闪现一下没有数据处理前的界面，
 * 如果有很多这样的情况会导致这个闪现比较明显。界面的形成并不是从上往下渲染的。而是到处都渲染，由内到往外渲染的。所以先等待，数据完全处理好了再显示界面。
 * 
 * 使用方法：在onCreate方法中调用LoadingUtil.show(this);
 * 
 * dismiss()在数据加载完了后就调用
 * 
 */
public class LoadingUtil {

	private static LoadingFragment loading;

	public static void show(Context context) {
		if (loading == null) {
			loading = new LoadingFragment();
		}
		FragmentActivity activity = (FragmentActivity) context;
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// An instance not yet added is added under a fixed tag; one already added is just shown
		// again.
		if (!loading.isAdded()) {
			ft.remove(loading);
			ft.add(loading, "fragment_name");
		} else {
			ft.show(loading);
		}
		// commitAllowingStateLoss lets the commit go through even after the activity has saved its
		// state.
		ft.commitAllowingStateLoss();
	}

	public static void dismiss() {
		if (loading != null && loading.isAdded()) {
			loading.dismissAllowingStateLoss();
		} else if (loading != null && loading.getFragmentManager() != null) {
			// Shown a moment ago and not added yet: it is removed right after its adding.
			loading.getFragmentManager().beginTransaction().remove(loading).commitAllowingStateLoss();
		}
	}

}
