/*
 * Wraps an invitation's Message payload; the getter returns a new Message instead of null when
 * none was set.
 */
package com.lanterix.android.service.friend.model;

import com.lanterix.android.app.model.BaseObject;
import com.lanterix.android.app.model.Message;

public class FriendInvitation extends BaseObject {

	private Message data;

	public Message getData() {
		return data==null?new Message():data;
	}

	public void setData(Message data) {
		this.data = data;
	}
	
}
