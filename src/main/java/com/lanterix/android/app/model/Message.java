/*
 * Holds one message string read from a response; it has no setter.
 */
package com.lanterix.android.app.model;

public class Message {

	private String message;

	public String getMessage() {
		return message;
	}

}
