/*
 * Declares a client error report that returns nothing about success.
 */
package com.lanterix.android.service.settings;

public interface ExceptionTraceService{
	
	/**
	 * 提交重大异常信息, 并不返回成功与否
	 */
	public void trace(int eventtype, String osversion, String classname, String message);
	
}
