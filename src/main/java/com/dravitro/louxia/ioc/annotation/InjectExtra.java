/*
 * Field marker kept at runtime for reflection. It carries a required name and an optional default
 * value string.
 */
package com.dravitro.louxia.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p ClassName="InjectExtra">
 * <b>Description</b>
 * 上层页面参数注入到当前的filed
 * <p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectExtra {
	public String name();
	public String def() default "";
}
