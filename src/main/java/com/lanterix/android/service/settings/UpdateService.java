/*
 * Declares an update check that takes a version number and returns UpdateInfo.
 */
package com.lanterix.android.service.settings;

import com.lanterix.android.service.settings.model.UpdateInfo;

public interface UpdateService {
	/*
	 * 升级检测
	 */
	public UpdateInfo getUpdateInfo(int verion);
}
