package com.lanterix.android.service.square.model;

/**
 * 推荐实体（广场轮播）
 */
public class CourseRecommend {
	/**
	 * Values of type: a course opens the course detail, a web page opens linkUrl.
	 */
	public static final int TYPE_COURSE = 1;
	public static final int TYPE_WEB = 2;

	/**
	 * Only TYPE_COURSE and TYPE_WEB are defined; read courseId or linkUrl to match the type.
	 */
	private int type;//类型
	private String imgUrl;//图片
	private int courseId;//课程（TYPE_COURSE）
	private String linkUrl;//网页地址（TYPE_WEB）
	private String desc;//说明

	public int getType() {
		return type;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getCourseId() {
		return courseId;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getDesc() {
		return desc;
	}

}
