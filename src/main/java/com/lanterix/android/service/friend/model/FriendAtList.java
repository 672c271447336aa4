package com.lanterix.android.service.friend.model;

import com.lanterix.android.app.model.User;

import java.util.List;

/**
 * Users that can be @-mentioned in a course: the friends and the course teachers.
 */
public class FriendAtList {
	private List<User> friends;//好友
	private List<User> teachers;//课程老师

	public List<User> getFriends() {
		return friends;
	}

	public List<User> getTeachers() {
		return teachers;
	}

}
