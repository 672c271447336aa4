/*
 * Checks for an app update by putting the current version code into the request path and mapping
 * the reply to UpdateInfo. For example, code 42 gives "upgrade/42/detection". Instances come only
 * from instantiate, which makes a new one each time.
 */
package com.lanterix.android.service.settings.impl;

import com.lanterix.android.app.BaseService;
import com.lanterix.android.service.settings.UpdateService;
import com.lanterix.android.service.settings.model.UpdateInfo;

public class UpdateSerImpl extends BaseService implements UpdateService {

	private UpdateSerImpl() {};

	public static UpdateSerImpl instantiate() {
		return new UpdateSerImpl();
	}

	@Override
	public UpdateInfo getUpdateInfo(int currentVersionCode) {
		String url = toFullUrl("upgrade/" + currentVersionCode + "/detection");

		// Cache id 0L is the value SquareServiceImpl passes for pages after the first.
		return getObject(url, UpdateInfo.class,
				0L);
	}
}
