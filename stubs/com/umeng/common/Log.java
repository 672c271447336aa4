/*
 * Stand-in for the Umeng SDK's Log helper: hands on to android.util.Log.
 */
package com.umeng.common;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
