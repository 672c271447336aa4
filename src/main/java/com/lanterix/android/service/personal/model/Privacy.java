/*
 * Holds a user's privacy switches as int fields. Every accessor passes its value through
 * unchanged, except the invite getter, which reports the opposite of the stored value.
 */
package com.lanterix.android.service.personal.model;

/**
 * 隐私实体
 */
public class Privacy {
	private int id;	//主键
	private int canDisplayTimeLine;	//可见朋友圈（0可见，1...权限）
	private int canDisplayProfile;	//可见个人资料（0可见，1...权限）
	private int canBeInvite;	//可加邀请译员（0否，1是）
	private int displayMenu;	//可见菜单（0否，1是）
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCanDisplayTimeLine() {
		return canDisplayTimeLine;
	}
	public void setCanDisplayTimeLine(int canDisplayTimeLine) {
		this.canDisplayTimeLine = canDisplayTimeLine;
	}
	public int getCanDisplayProfile() {
		return canDisplayProfile;
	}
	public void setCanDisplayProfile(int canDisplayProfile) {
		this.canDisplayProfile = canDisplayProfile;
	}
	public int getCanBeInvite() {//服务端的值与UI开关定义的刚好相反！
		// Stored 0 reads as 1 and stored 1 reads as 0. Any other stored value, such as 2, reads as
		// -1, and setCanBeInvite stores its argument without inverting it.
		return 1 - canBeInvite;
	}
	public void setCanBeInvite(int canBeInvite) {
		this.canBeInvite = canBeInvite;
	}
	public int getDisplayMenu() {
		return displayMenu;
	}
	public void setDisplayMenu(int displayMenu) {
		this.displayMenu = displayMenu;
	}
	
}
