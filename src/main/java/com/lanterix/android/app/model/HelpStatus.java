/*
 * Keeps one int flag per help area and maps each numeric key to its flag. The keys are grouped by
 * their tens digit: 1x for topics, 2x for courses, 3x for homepages, 41 for news and 51 for
 * settings. setStatus(key) marks the matching flag as 1, and getStatus(key) reads it back. Every
 * flag starts at 0, and nothing here resets a flag once it is set, apart from calling the plain
 * setters directly.
 */
package com.lanterix.android.app.model;

public class HelpStatus {

	/**
	 * Keys accepted by getStatus and setStatus; each one corresponds to exactly one of the
	 * thirteen fields below.
	 */
	public final static int HELP_TOPIC_NEW = 11;
	public final static int HELP_TOPIC_ALL = 12;
	public final static int HELP_COURSE_MINE = 21;
	public final static int HELP_COURSE_LIST = 22;
	public final static int HELP_COURSE_WARE = 23;
	public final static int HELP_COURSE_WORK = 24;
	public final static int HELP_COURSE_EXAM = 25;
	public final static int HELP_COURSE_TOPIC = 26;
	public final static int HELP_COURSE_MEMBER = 27;
	public final static int HELP_HOMEPAGE_MINE = 31;
	public final static int HELP_HOMEPAGE_OTHER = 32;
	public final static int HELP_NEWS_NOTICE = 41;
	public final static int HELP_SETTINGS = 51;
	/**
	 * Flags are 0 until set; setStatus only ever writes 1, but the public setters accept any int.
	 */
	private int topicNew = 0;
	private int topicAll = 0;
	private int courseMine = 0;
	private int courseList = 0;
	private int courseWare = 0;
	private int courseWork = 0;
	private int courseExam = 0;
	private int courseTopic = 0;
	private int courseMember = 0;
	private int homepageMine = 0;
	private int homepageOther = 0;
	private int newsNotice = 0;
	private int settings = 0;

	public int getTopicNew() {
		return topicNew;
	}

	public void setTopicNew(int topicNew) {
		this.topicNew = topicNew;
	}

	public int getTopicAll() {
		return topicAll;
	}

	public void setTopicAll(int topicAll) {
		this.topicAll = topicAll;
	}

	public int getCourseMine() {
		return courseMine;
	}

	public void setCourseMine(int courseMine) {
		this.courseMine = courseMine;
	}

	public int getCourseList() {
		return courseList;
	}

	public void setCourseList(int courseList) {
		this.courseList = courseList;
	}

	public int getCourseWare() {
		return courseWare;
	}

	public void setCourseWare(int courseWare) {
		this.courseWare = courseWare;
	}

	public int getCourseWork() {
		return courseWork;
	}

	public void setCourseWork(int courseWork) {
		this.courseWork = courseWork;
	}

	public int getCourseExam() {
		return courseExam;
	}

	public void setCourseExam(int courseExam) {
		this.courseExam = courseExam;
	}

	public int getCourseTopic() {
		return courseTopic;
	}

	public void setCourseTopic(int courseTopic) {
		this.courseTopic = courseTopic;
	}

	public int getCourseMember() {
		return courseMember;
	}

	public void setCourseMember(int courseMember) {
		this.courseMember = courseMember;
	}

	public int getHomepageMine() {
		return homepageMine;
	}

	public void setHomepageMine(int homepageMine) {
		this.homepageMine = homepageMine;
	}

	public int getHomepageOther() {
		return homepageOther;
	}

	public void setHomepageOther(int homepageOther) {
		this.homepageOther = homepageOther;
	}

	public int getNewsNotice() {
		return newsNotice;
	}

	public void setNewsNotice(int newsNotice) {
		this.newsNotice = newsNotice;
	}

	public int getSettings() {
		return settings;
	}

	public void setSettings(int settings) {
		this.settings = settings;
	}

	/**
	 * Walks the key constants in order and returns the matching field, so getStatus(23) returns
	 * courseWare. Any unrecognised key, such as 99, yields 0, which is indistinguishable from a
	 * known key whose flag was never set.
	 */
	public int getStatus(int key) {
		return key == HelpStatus.HELP_TOPIC_NEW ? getTopicNew()
				: key == HelpStatus.HELP_TOPIC_ALL ? getTopicAll()
						: key == HelpStatus.HELP_COURSE_MINE ? getCourseMine()
								: key == HelpStatus.HELP_COURSE_LIST ? getCourseList()
										: key == HelpStatus.HELP_COURSE_WARE ? getCourseWare()
												: key == HelpStatus.HELP_COURSE_WORK ? getCourseWork()
														: key == HelpStatus.HELP_COURSE_EXAM ? getCourseExam()
																: key == HelpStatus.HELP_COURSE_TOPIC ? getCourseTopic()
																		: key == HelpStatus.HELP_COURSE_MEMBER ? getCourseMember()
																				: key == HelpStatus.HELP_HOMEPAGE_MINE ? getHomepageMine()
																						: key == HelpStatus.HELP_HOMEPAGE_OTHER ? getHomepageOther()
																								: key == HelpStatus.HELP_NEWS_NOTICE ? getNewsNotice()
																										: key == HelpStatus.HELP_SETTINGS ? getSettings()
																												: 0;
	}

	public int getResId(int key) {
		return 0;
	}

	/**
	 * Sets the flag for the given key to 1; calling it again for the same key leaves it at 1. An
	 * unknown key is silently ignored, so a later getStatus for that key still returns 0.
	 */
	public void setStatus(int key) {
		if (key == HelpStatus.HELP_TOPIC_NEW) {
			setTopicNew(1);
		} else if (key == HelpStatus.HELP_TOPIC_ALL) {
			setTopicAll(1);
		} else if (key == HelpStatus.HELP_COURSE_MINE) {
			setCourseMine(1);
		} else if (key == HelpStatus.HELP_COURSE_LIST) {
			setCourseList(1);
		} else if (key == HelpStatus.HELP_COURSE_WARE) {
			setCourseWare(1);
		} else if (key == HelpStatus.HELP_COURSE_WORK) {
			setCourseWork(1);
		} else if (key == HelpStatus.HELP_COURSE_EXAM) {
			setCourseExam(1);
		} else if (key == HelpStatus.HELP_COURSE_TOPIC) {
			setCourseTopic(1);
		} else if (key == HelpStatus.HELP_COURSE_MEMBER) {
			setCourseMember(1);
		} else if (key == HelpStatus.HELP_HOMEPAGE_MINE) {
			setHomepageMine(1);
		} else if (key == HelpStatus.HELP_HOMEPAGE_OTHER) {
			setHomepageOther(1);
		} else if (key == HelpStatus.HELP_NEWS_NOTICE) {
			setNewsNotice(1);
		} else if (key == HelpStatus.HELP_SETTINGS) {
			setSettings(1);
		}
	}

}
