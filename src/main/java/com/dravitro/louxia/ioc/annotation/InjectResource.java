/*
 * Field marker kept at runtime that holds resource ids for a string, dimension, drawable or color.
 * It is readable by reflection.
 */
package com.dravitro.louxia.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p ClassName="InjectResource">
 * <b>Description</b>
 * 资源文件注入<br>
 * 标记资源文件id，会将其解析的实体赋予到匹配的类成员变量<br>
 * 例如：拥有InjectResource(string=R.string.mystring)标记的String mystring类成员变量，
 * 会被解析为Context类中的getString(R.string.mystring)的值<br>
 * <p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectResource {
	/**
	 * Each id defaults to 0, so any kind left out reads back as 0.
	 */
	public int string() default 0;
	public int dimen() default 0;
	public int drawable() default 0;
	public int color() default 0;
}
