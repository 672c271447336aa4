package com.lanterix.android.app.model;

/**
 * Common part of every response: the success flag, the error and the server time. The data field
 * is declared by each subclass with its own type, so it is not declared here.
 */
public class BaseObject {

	private boolean success;
	private ErrorInfo error;
	/**
	 * Zero when the response has no timestamp, as the field is a primitive.
	 */
	private long timestamp;//服务器时间

	public boolean isSuccess() {
		return success;
	}

	public ErrorInfo getError() {
		return error;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
