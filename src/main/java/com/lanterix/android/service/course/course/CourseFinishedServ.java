/*
 * Declares local records of finished coursewares, homeworks and exams per course, with one save
 * per item kind and lookups for one course, for all courses, or keyed by course id.
 */
package com.lanterix.android.service.course.course;

import android.util.SparseArray;

import com.lanterix.android.service.course.course.model.CourseProgressModel;

import java.util.List;

public interface CourseFinishedServ {

	boolean saveCoursewareFinish(int courseId, int cwId);
	
	boolean saveHomeworkFinish(int courseId, int hwId);
	
	boolean saveExamFinish(int courseId, int examId);
	
	CourseProgressModel queryFinished(int courseId);
	
	List<CourseProgressModel> queryFinished();
	
	SparseArray<CourseProgressModel> queryFinishedByCourse();
}
