package com.dravitro.louxia.view.wheel.views;

/**
 * 为事件而滚动的接口
 */
public interface OnWheelScrollListener {
	/**
	 * 当滚动开始时调用
	 * @param wheel 滚动的滚轮
	 */
    void onScrollingStarted(WheelView wheel);
    
    /**
	 * 当滚动完成时调用
	 * @param wheel 滚动的滚轮
	 */
    void onScrollingFinished(WheelView wheel);
}
