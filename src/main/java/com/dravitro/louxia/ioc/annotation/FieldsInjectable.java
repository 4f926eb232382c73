package com.dravitro.louxia.ioc.annotation;

/**
 * <p ClassName="FieldsInjectable">
 * <b>Description</b>
 * Filed注入接口<br>
 * 实现此接口的类，在Filed注入完成之后会被调用
 * <p>
 */
public interface FieldsInjectable {
	/**
	 * Filed注入完成后调用
	 */
	public void injected();
}
