package com.lanterix.android.service.square.model;

import com.lanterix.android.service.course.course.model.CourseModel;

import java.util.List;

/**
 * Response wrapper for related courses: the category plus a paged course list.
 */
public class WwkCourse {
	private WwkCategory category;
	private WwkCourseList list;

	/**
	 * @return the category
	 */
	public WwkCategory getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(WwkCategory category) {
		this.category = category;
	}

	/**
	 * @return the list
	 */
	public WwkCourseList getList() {
		return list;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(WwkCourseList list) {
		this.list = list;
	}

	// 每页有多条相关课程
	public List<CourseModel> getPageData() {
		return list == null ? null : list.getPageData();
	}

}
