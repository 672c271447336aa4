package com.lanterix.android.service.course.ware.model;

import com.lanterix.android.service.course.course.model.Exercise;

/**
 * One courseware exercise: a homework exercise with its explanation. Type 0 is radio, 1 check and
 * 2 judgment.
 */
public class Exer extends Exercise {
	/**
	 * Explanation of the correct answer; homework exercises do not have this field.
	 */
	private String explanation;//解析

	public String getExplanation() {
		return explanation;
	}

}
