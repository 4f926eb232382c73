package com.dravitro.louxia.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮组件视图的适配器
 *
 */
public interface WheelViewAdapter {
	
	/**
     * 得到在特定位置上的column的Item
     * @param index 在column中的项的索引
     * @param cachedView 更早之前的view
     * @param parent 这个view扩大的父亲
     * @return Item的view
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * 得到column里的Item数
     * @return data中的项的数目
     */
    int getItemsCount();
    
    /**
     * 在空项中得到view
     * @param cachedView the old view
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item view or null
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 注册一个数据集观察者
     * @param observer 注册的观察者
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册数据集观察者
     * @param observer 要取消注册的观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
