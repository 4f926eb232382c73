/*
 * Marks a method as the handler for a named event, with flags that choose its thread, automatic
 * unregistering and delivery of earlier events.
 */
package com.dravitro.louxia.eventbus.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps the annotation readable by reflection, and it can be placed only on
 * methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEvent {

    /**
     * 定义返回事件名
     * @return
     */
    public String name();
    /**
     * 是否在UI线程执行
     * @return
     */
    boolean ui() default true;
    /**
     * 是否在新线程执行
     * @return
     */
    boolean newThread() default true;
    /**
     * 是否自动反注册
     * @return
     */
    boolean autoUnRegist() default true;
    /**
     * 是否接受之前的事件（如果在MainActivity发送一个事件，当前页面未加载，在跳转到当前页面的Activity的onCreate中注册，会收到这个事件）
     * @return
     */
    boolean onBefore() default true;
}
