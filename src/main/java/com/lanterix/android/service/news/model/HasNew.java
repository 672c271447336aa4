/*
 * Holds the unread counts for each kind of notice, such as friend-feed notices, topics, private
 * messages, friend requests, course reminders and new releases, as plain int fields with getters
 * and setters. Nothing here adds them up or checks them.
 */
package com.lanterix.android.service.news.model;

/**
 * 新消息统计类
 */
public class HasNew {
	/**
	 * Every count starts at 0 until a setter runs, and the setters accept any int, including a
	 * negative one.
	 */
	private int notice;//朋友圈通知
	private int topic;//话题通知
	private int topic4me;//与我相关的话题通知
	
	private int chat;//新的私信数
	private int friendRequest;//新的好友请求数
	
	private int course;//新的课程提醒数
	private int schedule;//课程日程提醒
	private int release;//新的发布提醒
	
	public int getNotice() {
		return notice;
	}
	public void setNotice(int notice) {
		this.notice = notice;
	}
	public int getTopic() {
		return topic;
	}
	public void setTopic(int topic) {
		this.topic = topic;
	}
	public int getTopic4me() {
		return topic4me;
	}
	public void setTopic4me(int topic4me) {
		this.topic4me = topic4me;
	}
	public int getChat() {
		return chat;
	}
	public void setChat(int chat) {
		this.chat = chat;
	}
	public int getFriendRequest() {
		return friendRequest;
	}
	public void setFriendRequest(int friendRequest) {
		this.friendRequest = friendRequest;
	}
	public int getCourse() {
		return course;
	}
	public void setCourse(int course) {
		this.course = course;
	}
	public int getSchedule() {
		return schedule;
	}
	public void setSchedule(int schedule) {
		this.schedule = schedule;
	}
	public int getRelease() {
		return release;
	}
	public void setRelease(int release) {
		this.release = release;
	}
	
}
