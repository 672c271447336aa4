/*
 * Wipes the app's storage by passing each directory to delDir, which deletes children before their
 * parent because File.delete only removes empty directories. Only static methods are offered, and
 * the private constructor keeps the class from being built.
 */
package com.lanterix.android.util;

import android.content.Context;

import java.io.File;

/**
 * 清除应用数据
 */
public class DataCleanManager {

	private DataCleanManager() {
	}

	/**
	 * 清除本应用的缓存、数据库、文件目录和外部缓存
	 * SharedPreferences由各holder自己清空(clearShaed)
	 */
	public static void cleanApplicationData(Context context) {
		// 内部缓存 /data/data/包名/cache
		delDir(context.getCacheDir());
		// 数据库 /data/data/包名/databases
		delDir(context.getDatabasePath("x").getParentFile());
		// 文件 /data/data/包名/files
		delDir(context.getFilesDir());
		// 外部缓存 /mnt/sdcard/Android/data/包名/cache
		if (StorageUtil.canUseExternalStorage()) {
			delDir(context.getExternalCacheDir());
		}
	}

	/**
	 * 删除目录及其下所有文件，dir为null或不存在时不处理
	 */
	public static void delDir(File dir) {
		if (dir == null || !dir.exists())
			return;
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					delDir(f);
				}
			}
		}
		// This runs after the children are gone, since a directory with entries left in it cannot
		// be deleted; the boolean result is ignored, so a failed delete goes unreported.
		dir.delete();
	}
}
