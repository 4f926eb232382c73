package com.dravitro.louxia.view.wheel.views;

/**
 * 当项目被点击时的事件.
 */
public interface OnWheelClickedListener {

	/**
	 * 当一个项目上的滚轮被点击时被调用
	 * @param wheel 被点击时发生改变的滚轮
	 * @param itemIndex 被点击的项目索引
	 */
    void onItemClicked(WheelView wheel, int itemIndex);
}
