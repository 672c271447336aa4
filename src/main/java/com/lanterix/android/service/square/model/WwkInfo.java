package com.lanterix.android.service.square.model;

/**
 * One wwk item: a titled article with a cover, shown in a web view.
 */
public class WwkInfo {
	private String title;
	private String bookCover;//封面
	private String intro;//简介
	/**
	 * url is what the web view opens; the other fields describe the entry.
	 */
	private String url;//网页地址

	public String getTitle() {
		return title;
	}

	public String getBookCover() {
		return bookCover;
	}

	public String getIntro() {
		return intro;
	}

	public String getUrl() {
		return url;
	}

}
