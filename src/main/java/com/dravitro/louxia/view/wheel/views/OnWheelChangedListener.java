package com.dravitro.louxia.view.wheel.views;

/**
 * 当滚轮的值改变时的事件.
 */
public interface OnWheelChangedListener {

	/**
	 * 当当前项更新时被调用了，当滚轮滚动，并经过下一个值时
	 *
	 * @param wheel   当前滚轮发生变化
	 * @param oldValue 即已过时的Item索引
	 * @param newValue 新的Item索引
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
