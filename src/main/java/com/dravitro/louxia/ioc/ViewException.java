package com.dravitro.louxia.ioc;

/**
 * <p ClassName="ViewException">
 * <b>Description</b>
 * 视图异常类<br>
 * <p>
 */
public class ViewException extends RuntimeException {
	
	/**
	 * Fixed serialization version for this RuntimeException subclass.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 构造方法
	 * @param strExce
	 */
	public ViewException(String strExce){
		super(strExce);
	}
}
