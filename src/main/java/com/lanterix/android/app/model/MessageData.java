/*
 * Holds one Message payload, and the getter hands back a new empty Message instead of null.
 */
package com.lanterix.android.app.model;

public class MessageData extends BaseObject {

	private Message data;

	public Message getData() {
		return data == null ? new Message() : data;
	}

	public void setData(Message data) {
		this.data = data;
	}

}
