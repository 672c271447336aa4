/*
 * User as read from responses or built locally. The role is stored as its type string and turned
 * back into a UserRole on each getRole call.
 */
package com.lanterix.android.app.model;

import com.lanterix.android.app.UserRole;

/**
 * 用户实体
 */
public class User {
	private int id;
	private String name;//姓名
	private String url;//头像
	private int gender;//性别（2为女）
	private String type;//用户类型（T教师，S学生）

	public User() {
	}

	public User(int id, String name, String url, UserRole role, int gender) {
		this.id = id;
		this.name = name;
		this.url = url;
		// A null role leaves type null.
		this.type = role == null ? null : role.getTypeString();
		this.gender = gender;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getGender() {
		return gender;
	}

	public String getType() {
		return type;
	}

	public UserRole getRole() {
		return UserRole.transformType(type);
	}

}
