package com.lanterix.android.service.square.model;

import com.lanterix.android.service.course.course.model.CourseModel;

import java.util.List;

/**
 * One page of courses related to a wwk album.
 */
public class WwkCourseList {
	/**
	 * Holds only the current page; no total count is carried.
	 */
	private List<CourseModel> pageData;

	public List<CourseModel> getPageData() {
		return pageData;
	}

}
