package com.lanterix.android.service.friend.model;

import com.lanterix.android.app.model.User;

import java.util.List;

/**
 * Pending friend requests to the current user.
 */
public class FriendRequest {
	/**
	 * Users who sent a request to the current user, as received.
	 */
	private List<User> objects;

	public List<User> getObjects() {
		return objects;
	}

}
