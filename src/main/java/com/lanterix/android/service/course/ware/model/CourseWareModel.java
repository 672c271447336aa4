/*
 * Holds a list of CourseWare together with a count and a progress value. Nothing ties the count to
 * the list size, so each must be set on its own.
 */
package com.lanterix.android.service.course.ware.model;

import java.util.List;

public class CourseWareModel {
	private int coursewareCount; // 阅读课件的个数
	private int coursewareProgress; // 阅读课件课件习题完成进度
	/**
	 * May be null until set; the getter returns it unchanged.
	 */
	private List<CourseWare> coursewares;

	public int getCoursewareCount() {
		return coursewareCount;
	}

	public void setCoursewareCount(int coursewareCount) {
		this.coursewareCount = coursewareCount;
	}

	public int getCoursewareProgress() {
		return coursewareProgress;
	}

	public void setCoursewareProgress(int coursewareProgress) {
		this.coursewareProgress = coursewareProgress;
	}

	public List<CourseWare> getCoursewares() {
		return coursewares;
	}

	public void setCoursewares(List<CourseWare> coursewares) {
		this.coursewares = coursewares;
	}

}
