/*
 * Holds one private message as it was sent: the sender id, the text, an optional picture, the send
 * time and a shared course. Every field is only read through getters.
 */
package com.lanterix.android.service.news.model;

/**
 * 私信实体
 */
public class Chat {
	private int id;
	private int senderId;//发送人
	private String content;//内容
	private String picUrl;//图片
	private String createtime;//发送时间
	/**
	 * This is the Course class of this same package, which holds only an id and a cover.
	 */
	private Course course;//分享的课程（可为空）

	public int getId() {
		return id;
	}

	public int getSenderId() {
		return senderId;
	}

	public String getContent() {
		return content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getCreatetime() {
		return createtime;
	}

	public Course getCourse() {
		return course;
	}

}
