/*
 * A User extended with profile details for a home page: heat, contact, school and class, images,
 * birthday, counts of topics, courses, friends and messages, area, friendship flag and privacy
 * settings. Fields are plain with plain accessors, except that the area and privacy getters fill
 * in a default.
 */
package com.lanterix.android.service.personal.model;

import com.lanterix.android.app.model.User;
import com.lanterix.android.app.model.UserArea;

/**
 * 个人主页实体
 */
public class HomePage extends User{
	private int heats;//热度
	private String phone;//手机
	private String schoolName;//学校
	private String className;//班级
	private String bigUrl;//大头像
	private String background;//背景
	private String birthdate;//生日
	private int topicCount;//话题数
	private int courseCount;//我选的课数
	private int friendCount;//朋友数
	private int privateMsgCount;//私信数
	private UserArea userArea;//地区实体
	/**
	 * An int flag rather than a boolean; no meaning beyond what the server sends is set here.
	 */
	private int isFriend;//是否是朋友
	private Privacy privacy;//隐私

	public int getHeats() {
		return heats;
	}

	public void setHeats(int heats) {
		this.heats = heats;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getBigUrl() {
		return bigUrl;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public int getTopicCount() {
		return topicCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	public int getCourseCount() {
		return courseCount;
	}

	public void setCourseCount(int courseCount) {
		this.courseCount = courseCount;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public int getPrivateMsgCount() {
		return privateMsgCount;
	}

	public void setPrivateMsgCount(int privateMsgCount) {
		this.privateMsgCount = privateMsgCount;
	}

	public UserArea getUserArea() {
		// Returns a new empty UserArea when none is set, so the result is never null. Changes made
		// to that default are not kept, because nothing stores it back.
		return userArea == null ? new UserArea() : userArea;
	}

	public void setUserArea(UserArea userArea) {
		this.userArea = userArea;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public Privacy getPrivacy() {
		// Like getUserArea, this returns a new Privacy when the field is null. That default has
		// canBeInvite 0, so its getCanBeInvite reads 1.
		return privacy == null ? new Privacy() : privacy;
	}

	public void setPrivacy(Privacy privacy) {
		this.privacy = privacy;
	}

}
