/*
 * Field marker kept at runtime for reflection. It pairs a view id or layout id with the names of
 * methods for click, long-click, item-click and item-long-click.
 */
package com.dravitro.louxia.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p ClassName="InjectView">
 * <b>Description</b>
 * View对象注入<br>
 * layout标注布局文件id，会根据此id获取布局视图<br>
 * click表示View的OnClick方法指向的方法名称
 * <p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	/**
	 * Both int ids default to 0, and each string member defaults to empty when not given.
	 */
	public int id() default 0;
	public int layout() default 0;
	public String click() default "";
	public String longClick() default "";
	public String itemClick() default "";
	public String itemLongClick() default "";
	public String inView() default "";
}
