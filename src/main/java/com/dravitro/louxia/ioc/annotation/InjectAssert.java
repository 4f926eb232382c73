/*
 * Field marker kept at runtime, readable by reflection. Both path and fileInjected are optional
 * strings that default to empty when left out.
 */
package com.dravitro.louxia.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p ClassName="InjectAssert">
 * <b>Description</b>
 * assets注入标记
 * 将assets中path所指的文件转换成byte[]，并赋予此变量
 * <p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectAssert {
	public String path() default "";
	public String fileInjected() default "";
}
