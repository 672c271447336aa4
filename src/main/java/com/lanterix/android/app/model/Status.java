package com.lanterix.android.app.model;

/**
 * Result of a call: whether it succeeded and the message to show.
 */
public class Status {

	private final boolean success;
	private final String message;

	/**
	 * Both fields are final, so a Status never changes after it is built.
	 */
	public Status(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// Status(false, "timeout") prints as false,timeout. A null message prints as null.
		return success + "," + message;
	}

}
