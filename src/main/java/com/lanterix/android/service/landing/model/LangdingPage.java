/*
 * Response model for the landing page call, carrying the image path and an optional user whose
 * fields are copied into the app-wide holder.
 */
package com.lanterix.android.service.landing.model;

import com.lanterix.android.app.model.User;

public class LangdingPage {

	private String langdingPage;
	private User user;
	
	public String getLangdingPage() {
		return langdingPage;
	}
	public void setLangdingPage(String langdingPage) {
		this.langdingPage = langdingPage;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	
}
