/*
 * Sends the star rating to the server as a query parameter through BaseService helpers and logs
 * the integer result. Nothing is returned, and getInstance makes a new object on every call.
 */
package com.lanterix.android.service.settings.impl;

import android.util.Log;

import com.lanterix.android.app.BaseService;
import com.lanterix.android.service.settings.EvaluateService;

public class EvaluateSerImpl extends BaseService implements EvaluateService{
	public static EvaluateSerImpl getInstance() {
		return new EvaluateSerImpl();
	}
	@Override
	public void evaluate(int star) {
		String url ;
		url = toFullUrl("user/app/evaluate?star="+star);
		int result = getResult(url);
		Log.i("接口", "APP评价星级："+result);
	}
	

}
