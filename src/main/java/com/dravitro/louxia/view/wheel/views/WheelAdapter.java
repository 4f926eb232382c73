package com.dravitro.louxia.view.wheel.views;

/**
 * 滚轮组件接口
 *
 */
public interface WheelAdapter {
    
    /**
     * 滚轮组件项目数量
     * @return 项目的数量
     */
    public int getItemsCount();
    
    /**
     * 滚轮组件项目
     * @param index 项目在数据中的索引
     * @return 项
     */
    public String getItem(int index);
    
    /**
     * 假设项目的最大字符
     * @return 最大字符数
     */
    public int getMaximumLength();
}
