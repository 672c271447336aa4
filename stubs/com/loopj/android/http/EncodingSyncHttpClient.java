/*
 * Stand-in for an EncodingSyncHttpClient that loopj android-async-http 1.4.3 does not have,
 * built on its SyncHttpClient: post returns the body, or null when the request fails; after
 * setContentType() a form is sent with an explicit UTF-8 charset in its Content-Type.
 */
package com.loopj.android.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;

public class EncodingSyncHttpClient extends SyncHttpClient {

	private boolean charset;

	public void setContentType() {
		charset = true;
	}

	@Override
	public String onRequestFailed(Throwable error, String content) {
		return null;
	}

	@Override
	public String post(String url, RequestParams params) {
		if (!charset || params == null)
			return super.post(url, params);
		RequestParams form = new RequestParams() {
			@Override
			public HttpEntity getEntity() {
				HttpEntity entity = super.getEntity();
				if (fileParams.isEmpty())
					((AbstractHttpEntity) entity).setContentType("application/x-www-form-urlencoded; charset=UTF-8");
				return entity;
			}
		};
		form.urlParams.putAll(params.urlParams);
		form.fileParams.putAll(params.fileParams);
		form.urlParamsWithArray.putAll(params.urlParamsWithArray);
		return super.post(url, form);
	}
}
