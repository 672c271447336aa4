/*
 * Response model for the config call, holding only the landing page URL.
 */
package com.lanterix.android.service.landing.model;

public class UserConfig {

	private String landingPageUrl;

	public String getLandingPageUrl() {
		return landingPageUrl;
	}

	public void setLandingPageUrl(String landingPageUrl) {
		this.landingPageUrl = landingPageUrl;
	}
	
}
