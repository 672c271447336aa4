/*
 * Reports a client error by posting the event type, OS version, class name and message to a REST
 * endpoint. The values are added to the parameter set from getRPWithUserInfo, and the post's
 * result is discarded.
 */
package com.lanterix.android.service.settings.impl;

import com.loopj.android.http.RequestParams;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.service.settings.ExceptionTraceService;

public class ExceptionTraceSerImpl extends BaseService implements ExceptionTraceService {
	/**
	 * Each call builds a new instance, so no instance is shared between callers.
	 */
	public static ExceptionTraceService getInstance() {
		return new ExceptionTraceSerImpl();
	}
	
	@Override
	public void trace(int eventtype, String osversion, String classname,
			String message) {
		final String url = toRestUrl("exceptioin/client/log/save");
		RequestParams rp = getRPWithUserInfo();
		rp.put("eventtype", String.valueOf(eventtype));
		rp.put("osversion", osversion);
		rp.put("classname", classname);
		rp.put("message", message);
		
		getResult4Post(url, rp);
	}
}
