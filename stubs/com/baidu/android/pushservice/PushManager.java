/*
 * Stand-in for the Baidu push SDK's PushManager (a push service that cannot be had here).
 * startWork binds the app as the push service would: it hands the app's receiver a
 * registration broadcast (action RECEIVE, "content" = JSON with response_params.user_id and
 * channel_id), with ids made from the app's package and the key.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	/**
	 * loginType is ignored here; the real SDK uses it.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		String id = Integer.toHexString((context.getPackageName() + apiKey).hashCode());
		String content = "{\"response_params\":{\"user_id\":\"u" + id + "\",\"channel_id\":\"c" + id + "\"}}";
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}
}
