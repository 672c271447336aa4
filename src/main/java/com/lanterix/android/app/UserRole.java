/*
 * Maps the user roles to the string codes "T"/"S" and the int codes 1/2. transformType reads any
 * other string, including null, as STUDENT.
 */
package com.lanterix.android.app;

/**
 * 用户角色枚举（教师：T 学生：S）
 */
public enum UserRole {
	TEACHER(TypeStr.TEACHER), STUDENT(TypeStr.STUDENT);
	private UserRole(String typeStr) {
		this.typeStr = typeStr;
	}

	private String typeStr = TypeStr.STUDENT;

	public static UserRole transformType(String typeStr) {
		// Checks the constants first, so a null argument is handled without an exception. Example:
		// "t" yields STUDENT because the match is case-sensitive.
		return TypeStr.TEACHER.equals(typeStr) ? TEACHER : (TypeStr.STUDENT.equals(typeStr) ? STUDENT : STUDENT);
	}

	@Override
	public String toString() {
		return this.getTypeString();
	}

	public String getTypeString() {
		return this.typeStr;
	}

	public int getTypeInt() {
		int typeInt = TypeInt.STUDENT;
		switch (this) {
		case TEACHER:
			typeInt = TypeInt.TEACHER;
			break;
		default:
			break;
		}
		return typeInt;
	}

	/**
	 * 用户类型String定义
	 */
	public interface TypeStr {
		String TEACHER = "T", STUDENT = "S";
	}

	/**
	 * 用户类型Int定义
	 */
	public interface TypeInt {
		int TEACHER = 1, STUDENT = 2;
	}

}
