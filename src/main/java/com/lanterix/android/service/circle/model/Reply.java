/*
 * Reply to a topic as read from a response, with getters only. DiscussHomeActivity shows the
 * sender, date and content of each reply.
 */
package com.lanterix.android.service.circle.model;

import com.lanterix.android.app.model.User;

/**
 * 回复实体
 */
public class Reply {
	private int id;
	private User sender;//回复人
	private String content;//内容
	private String date;//回复时间

	public int getId() {
		return id;
	}

	public User getSender() {
		return sender;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

}
