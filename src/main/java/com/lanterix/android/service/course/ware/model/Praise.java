/*
 * Holds a praise flag and a praise amount. Unlike CourseWare.getPraiseAmount, this getter returns
 * the stored value as is, null included.
 */
package com.lanterix.android.service.course.ware.model;

public class Praise {
	private int praise;
	private String praiseAmount;

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public String getPraiseAmount() {
		return praiseAmount;
	}

	public void setPraiseAmount(String praiseAmount) {
		this.praiseAmount = praiseAmount;
	}

}
