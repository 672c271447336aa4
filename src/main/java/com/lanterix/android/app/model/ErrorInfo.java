package com.lanterix.android.app.model;

/**
 * Error part of a failed response.
 */
public class ErrorInfo {

	/**
	 * Null when the error carries no message.
	 */
	private String message;//出错信息

	public String getMessage() {
		return message;
	}

}
