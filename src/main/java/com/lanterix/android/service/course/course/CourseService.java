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
	List<CourseModel> getCourses(int type, int catId, int page, int pageSize);
	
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
	 * The tag argument is a long, unlike the int ids, and is passed as given.
	 */
	List<Homework> getHomeworks(int courseId, int unitId, long tag, int pageSize);
	
	List<User> getHomeworkUsers(
			int courseId,
			int examId,
			int unitId,
			int pSize);
	
	/**
	 * costMinute is the time spent on the submission, in minutes.
	 */
	HomeworkResult submitHomework(
			int courseId,
			int examId,
			int unitId,
			int examType,
			List<Answer> answers,
			int costMinute
			);
	
	HomeworkResult checkHomework(int hwId, int unitId);
	
	MemberRank getMembers(int id, int rank);
	
	
	/**
	 * 同步考试
	 */
	int syncExams(int courseId);
	
	List<Unit> getExamUnits();
	List<Unit> getHomeworkUnits();
	
	List<Exam> getExams(int courseId, int unitId, int eType, int userId, int pSize);
	
	CourseComment setCourseComment(int courseId, int rank);
	
	/**
	 * 按课程分类搜索课程列表
	 */
	CourseList searchCourses(int catId, int rring, int type, int page, String keyword);

	void refreshCourseCategory();
	
	void traceExamDownload(int examId, int unitId);

	ExerciseModel getExercise(int examId, int unitId);
	
	/**
	 * rrId identifies which answer record to load for the given exam and unit.
	 */
	ExerciseModel getAnswerInfo(int examId, int unitId, int examType, int rrId);
}
