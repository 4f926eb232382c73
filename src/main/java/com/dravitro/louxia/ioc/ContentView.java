package com.dravitro.louxia.ioc;

import android.view.View;

/**
 * <p ClassName="ContentView">
 * <b>Description</b>
 * <b>内容视图接口</b>
 * <p>
 */
public interface ContentView {
	/**
	 * 获取内容视图接口
	 * @return
	 */
	public View getContentView();
}
