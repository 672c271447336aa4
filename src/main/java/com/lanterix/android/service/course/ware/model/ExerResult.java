package com.lanterix.android.service.course.ware.model;

import com.lanterix.android.app.model.User;

import java.util.List;

/**
 * Result of the exercises of one courseware. message is set by the client only, when no result
 * came back.
 */
public class ExerResult {
	/**
	 * Both neighbour ids are 0 when there is no such courseware, so check them before opening one.
	 */
	private int nextCoursewareId;//下一个课件（0为没有）
	private int previousCoursewareId;//上一个课件（0为没有）
	private int maxScoringAverage;//最高得分率
	private int correctCount;//答对题数
	private int exerciseCount;//总题数
	/**
	 * Sent by the server, not computed from correctCount and exerciseCount.
	 */
	private int scoringAverage;//得分率
	private int type;//课件类型
	private int version;//课件版本
	private List<User> friends;
	private String message;

	public int getNextCoursewareId() {
		return nextCoursewareId;
	}

	public int getPreviousCoursewareId() {
		return previousCoursewareId;
	}

	public int getMaxScoringAverage() {
		return maxScoringAverage;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public int getExerciseCount() {
		return exerciseCount;
	}

	public int getScoringAverage() {
		return scoringAverage;
	}

	public int getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	public List<User> getFriends() {
		return friends;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
