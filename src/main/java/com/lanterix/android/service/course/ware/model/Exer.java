package com.lanterix.android.service.course.ware.model;

import com.lanterix.android.service.course.course.model.Addition;
import com.lanterix.android.service.course.course.model.Answer;
import com.lanterix.android.service.course.course.model.ResourceUrl;

import java.util.List;

/**
 * One courseware exercise. Type 0 is radio, 1 check and 2 judgment.
 */
public class Exer {
	private int id;
	private int type;//题型
	private String title;//题目
	private int score;//分值
	private String explanation;//解析
	private ResourceUrl resourceUrl;//题目图片
	private List<Addition> addition;//选项
	private List<Answer> answer;//正确答案

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getScore() {
		return score;
	}

	public String getExplanation() {
		return explanation;
	}

	public ResourceUrl getResourceUrl() {
		return resourceUrl;
	}

	public List<Addition> getAddition() {
		return addition;
	}

	public List<Answer> getAnswer() {
		return answer;
	}

}
