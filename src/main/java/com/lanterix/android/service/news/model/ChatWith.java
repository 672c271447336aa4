/*
 * Holds one private-message conversation, made of the friend, the current user, the list of
 * messages and a sync timestamp, as plain fields with accessors.
 */
package com.lanterix.android.service.news.model;

import com.lanterix.android.app.model.User;

import java.util.List;

public class ChatWith {
	private User friend;//好友
	private User me;//自己
	private List<Chat> chats;//私信记录集合
	private long timestamp;//同步时间戳
	
	/**
	 * Returns a fresh empty User when no friend is set, so callers never get null here; a change
	 * to that default is not stored. getMe works the same way, but getChats can return null.
	 */
	public User getFriend() {
		return friend == null ? new User() : friend;
	}
	public void setFriend(User friend) {
		this.friend = friend;
	}
	public User getMe() {
		return me == null ? new User() : me;
	}
	public void setMe(User me) {
		this.me = me;
	}
	public List<Chat> getChats() {
		return chats;
	}
	public void setChats(List<Chat> chats) {
		this.chats = chats;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
