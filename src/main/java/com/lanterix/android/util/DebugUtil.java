/*
 * Sends an error string, encoded by BaseService.toURL, as the "e" query parameter of a fixed
 * logging URL, using a synchronous client on a new thread whose failure callback discards
 * failures.
 */
package com.lanterix.android.util;

import com.loopj.android.http.SyncHttpClient;
import com.lanterix.android.app.BaseService;

public class DebugUtil {
	private static final String URL = "http://errlog.example/iface/err.html";

	public static void e(String e) {
		final String url = URL + "?e=" + BaseService.toURL(e);
		new Thread() {
			@Override
			public void run() {
				SyncHttpClient client = new SyncHttpClient() {
					@Override
					public String onRequestFailed(Throwable error, String content) {
						return null;
					}
				};
				client.get(url);
			}
		}.start();
	}
}
