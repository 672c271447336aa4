/*
 * Stand-in for a MultiRequestParams that loopj android-async-http 1.4.3 does not have:
 * RequestParams that always send a multipart body, files or not.
 */
package com.loopj.android.http;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;

public class MultiRequestParams extends RequestParams {

	@Override
	public HttpEntity getEntity() {
		if (!fileParams.isEmpty())
			return super.getEntity();
		SimpleMultipartEntity entity = new SimpleMultipartEntity();
		for (Map.Entry<String, String> e : urlParams.entrySet())
			entity.addPart(e.getKey(), e.getValue());
		for (Map.Entry<String, ArrayList<String>> e : urlParamsWithArray.entrySet())
			for (String v : e.getValue())
				entity.addPart(e.getKey(), v);
		entity.writeLastBoundaryIfNeeds();
		return entity;
	}
}
