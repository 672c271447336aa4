/*
 * Asks the launcher to add a home-screen shortcut that starts MainActivity, at most once per
 * install, and keeps a flag in its own preferences file. The flag is set right after the broadcast
 * is sent, whether or not a launcher acts on it, so every later call returns early.
 */
package com.lanterix.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanterix.android.R;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.main.landing.MainActivity;

/**
 * 桌面快捷方式
 */
public class ShortcutUtil {

	/**
	 * 单独的配置文件：注销时清空的"com.lanterix.wkt"不影响这个标记
	 */
	private static final String SP_NAME = "com.lanterix.wkt.shortcut";
	private static final String KEY_CREATED = "shortcut_created";

	private ShortcutUtil() {
	}

	/**
	 * 首次运行时在桌面创建启动页的快捷方式
	 */
	public static void createShortcutOnFirst() {
		// The context comes from the application instance, so none is passed in; when that is null
		// the method does nothing.
		Context context = StuApp.instance();
		if (context == null)
			return;
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		if (sp.getBoolean(KEY_CREATED, false))
			return;

		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, MainActivity.class);

		// INSTALL_SHORTCUT is an action of the launcher, not a framework constant, so a launcher
		// that does not listen for it simply ignores the broadcast.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		// 不重复创建
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);

		// commit writes the flag synchronously before returning.
		sp.edit().putBoolean(KEY_CREATED, true).commit();
	}
}
