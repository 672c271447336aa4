/*
 * Holds one conversation of the chat list: the other user, the last message with its time and a
 * flag for unread messages. All four are only read through getters.
 */
package com.lanterix.android.service.personal.model;

import com.lanterix.android.app.model.User;

/**
 * 私信分组实体（与一个用户的会话）
 */
public class ChatGroup {
	private User user;//对方
	private String content;//最后一条私信
	private String createtime;//最后一条私信的时间
	private int hasNew;//是否有未读（1为有）

	public User getUser() {
		return user;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public int getHasNew() {
		return hasNew;
	}

}
