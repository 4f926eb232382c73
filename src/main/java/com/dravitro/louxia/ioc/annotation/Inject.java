/*
 * Field marker kept at runtime so reflection can read it. Both name and tag default to the empty
 * string, so a bare @Inject sets neither.
 */
package com.dravitro.louxia.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p ClassName="Inject">
 * <b>Description</b>
 * Filed注入<br>
 * 单独使用 则注入shared中的相应实例
 * 参数name用于获取相应参数数据
 * 使用参数tag则获取对应tag的shared实例
 * <p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {
	public String name() default "";
	public String tag() default "";
}
