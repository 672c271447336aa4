/*
 * Course circle entry read from a response: course id, title and icon, with getters only.
 */
package com.lanterix.android.service.circle.model;

/**
 * 课程圈子实体
 */
public class CourseCircle {
	private int courseId;
	private String title;//课程名
	private String icon;//图标

	public int getCourseId() {
		return courseId;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

}
