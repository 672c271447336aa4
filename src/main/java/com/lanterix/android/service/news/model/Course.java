/*
 * Holds the id and the cover image of a course shared in a private message.
 */
package com.lanterix.android.service.news.model;

/**
 * 私信中分享的课程
 */
public class Course {
	private int courseId;
	private String courseBookCover;//课程封面

	public int getCourseId() {
		return courseId;
	}

	public String getCourseBookCover() {
		return courseBookCover;
	}

}
