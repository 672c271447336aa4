/*
 * Shows a short toast from any thread. On the main looper's thread it shows at once; otherwise the
 * action is posted to StuApp.HANDLER_MAIN.
 */
package com.lanterix.android.util;

import android.content.Context;
import android.widget.Toast;

import com.lanterix.android.app.StuApp;

/**
 * Toast工具类，可在线程中使用
 * 
 */
public class ToastUI {
	private ToastUI() {
	}

	public static void toast(final Context con, final String msg) {
		// A null context, or a null or empty message, shows nothing.
		if (con == null || msg == null || msg.length() == 0)
			return;

		Runnable action = new Runnable() {

			@Override
			public void run() {
				Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
			}
		};

		if (Thread.currentThread() == con.getMainLooper().getThread()) {
			action.run();
		} else {
			StuApp.HANDLER_MAIN.post(action);
		}
	}
}
