package com.lanterix.android.service.circle.model;

/**
 * 圈子实体
 */
public class Circle {
	private int courseId;
	private String title;
	private String icon;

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
