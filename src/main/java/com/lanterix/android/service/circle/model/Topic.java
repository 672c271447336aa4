/*
 * Discussion topic as read from a response, with getters only. DiscussHomeActivity shows it as the
 * list header: sender, date, content formatted with atUsers, picture and reply count.
 */
package com.lanterix.android.service.circle.model;

import com.lanterix.android.app.model.User;

import java.util.List;

/**
 * 话题实体
 */
public class Topic {
	private int id;
	private User sender;//发起人
	private String date;//发表时间
	private String content;//内容
	private List<User> atUsers;//@的用户
	/**
	 * A null, empty or blank value hides the picture on the topic header.
	 */
	private String resourceUrl;//图片
	private int replyCount;//回复数
	private int courseId;//所属课程
	private String courseName;//课程名

	public int getId() {
		return id;
	}

	public User getSender() {
		return sender;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public List<User> getAtUsers() {
		return atUsers;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public int getCourseId() {
		return courseId;
	}

	public String getCourseName() {
		return courseName;
	}

}
