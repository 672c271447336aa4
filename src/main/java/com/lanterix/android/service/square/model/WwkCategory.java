package com.lanterix.android.service.square.model;

/**
 * A wwk album (category).
 */
public class WwkCategory {
	private int id;
	private String title;
	private String bookCover;//封面
	private String intro;//简介

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBookCover() {
		return bookCover;
	}

	public String getIntro() {
		return intro;
	}

}
