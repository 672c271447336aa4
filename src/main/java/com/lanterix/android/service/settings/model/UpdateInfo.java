/*
 * Read-only result of an update check, with getters only, that gives an upgrade flag, version
 * data, a description and a download link. getApkUrl returns the field named url.
 */
package com.lanterix.android.service.settings.model;

public class UpdateInfo {
	private int client;
	private String description;
	private int versionCode;
	private boolean hasUpgrade;
	private String url;

	public int getClient() {
		return client;
	}

	/**
	 * @return 版本更新描叙
	 */
	public String getDescription() {
		return description;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public boolean isHasUpgrade() {
		return hasUpgrade;
	}

	/**
	 * @return 下载安装包地址
	 */
	public String getApkUrl() {
		return url;
	}
}
