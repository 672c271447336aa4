/*
 * Declares the course operations: categories, course lists and search, joining and leaving a
 * course, homework and exam listings and syncing, homework submission and checking, member
 * ranking, course ratings and exercise answers. Paged calls take a page number together with
 * filter and order codes passed through as ints.
 */
package com.lanterix.android.service.course.course;

import com.lanterix.android.app.model.User;
import com.lanterix.android.service.course.course.model.Answer;
import com.lanterix.android.service.course.course.model.CourseCategory;
import com.lanterix.android.service.course.course.model.CourseComment;
import com.lanterix.android.service.course.course.model.CourseList;
import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.service.course.course.model.Exam;
import com.lanterix.android.service.course.course.model.ExerciseModel;
import com.lanterix.android.service.course.course.model.Homework;
import com.lanterix.android.service.course.course.model.HomeworkResult;
import com.lanterix.android.service.course.course.model.MemberRank;
import com.lanterix.android.service.course.course.model.Unit;

import java.util.List;

public interface CourseService {

	List<CourseCategory> getCategories();

	/**
	 * 获取课程列表
	 */
	List<CourseModel> getCourses(int category, int page, int order, int open);
	
	/**
	 * 获取课程
	 */
	CourseModel getCourse(int id);
	
	/**
	 * 加入课程
	 */
	int addCourse(int id);
	
	/**
	 * 删除课程
	 */
	int deleteCourse(int id);
	
	/**
	 * 同步作业
	 */
	int[] syncHomework(int courseId);
	
	/**
	 * pageSize is a long, unlike the other arguments, and is passed as given.
	 */
	List<Homework> getHomeworks(int courseId, int page, long pageSize, int unit);
	
	/**
	 * Returns users for one homework of a course, one page p at a time.
	 */
	List<User> getHomeworkUsers(
			int cid,
			int hwid,
			int hwt,
			int p);
	
	/**
	 * answerCount is the number of answers counted for this submission.
	 */
	HomeworkResult submitHomework(
			int cid,
			int hwid,
			int correctCount,
			int score,
			List<Answer> answer,
			int answerCount
			);
	
	/**
	 * Takes the same course and homework ids as submitHomework and returns the same HomeworkResult
	 * type, but sends no answers.
	 */
	HomeworkResult checkHomework(int cid, int hwid);
	
	MemberRank getMembers(int courseId, int p);
	
	
	/**
	 * 同步考试
	 */
	int syncExams(int courseId);
	
	List<Unit> getExamUnits();
	List<Unit> getHomeworkUnits();
	
	/**
	 * Unlike getHomeworks, the page size here is an int, and an extra orderby argument is taken.
	 */
	List<Exam> getExams(int courseId, int page, int pageSize, int unit, int orderby);
	
	CourseComment setCourseComment(int courseId, int star);
	
	/**
	 * 按课程分类搜索课程列表
	 */
	CourseList searchCourses(int category, int page, int order, int open, String search);

	void refreshCourseCategory();
	
	void traceExamDownload(int cid, int eid);

	ExerciseModel getExercise(int cid, int hwid);
	
	/**
	 * auid is the user whose answers are loaded, hwt the homework type.
	 */
	ExerciseModel getAnswerInfo(int cid, int hwid, int auid, int hwt);
}
