/*
 * Holds the exercises of one courseware together with its version, course name and type; all four
 * are only read through getters.
 */
package com.lanterix.android.service.course.ware.model;

import java.util.List;

/**
 * Exercises of one courseware.
 */
public class ExerModel {
	private int version;//课件版本
	private String courseName;//课程名
	private int type;//课件类型
	/**
	 * Each item is an Exer, so it carries an explanation on top of the Exercise fields.
	 */
	private List<Exer> exercises;

	public int getVersion() {
		return version;
	}

	public String getCourseName() {
		return courseName;
	}

	public int getType() {
		return type;
	}

	public List<Exer> getExercises() {
		return exercises;
	}

}
