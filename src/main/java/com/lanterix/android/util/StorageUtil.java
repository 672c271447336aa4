/*
 * Picks a writable files directory and reports free bytes. It prefers a folder under the external
 * storage root and falls back to the app's internal files directory. External paths are used only
 * when the storage state is mounted. getExternalDir returns null when it cannot create its folder,
 * and that null is what triggers the internal fallback. The free-space methods return -1 when
 * there is nothing to measure.
 */
package com.lanterix.android.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * 存贮工具
 * 
 */
public class StorageUtil {
	/**
	 * 应用缓存求存放根目录
	 */
	private final static String appCacheRoot = ".vkt";

	private StorageUtil() {
	}

	/**
	 * 外部存贮设备是否可用
	 */
	public static boolean canUseExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 外部存贮设备剩余空间
	 * 
	 * @return 剩余字节数，外部存贮不可用时返回-1
	 */
	@SuppressWarnings("deprecation")
	public static long getExternalStorageFreeSpace() {
		long result;
		if (!canUseExternalStorage()) {
			result = -1;
		} else {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// Casting to long before multiplying keeps the product from overflowing int: 1,000,000
			// blocks of 4096 bytes give 4,096,000,000.
			result = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}

		return result;
	}
	
	@SuppressWarnings("deprecation")
	public static long getFilesDirFreeSize(Context con) {
        // Measures whichever directory getFilesDir(Context) picks, so the result is external space
        // when it is usable and internal space otherwise; a null context yields -1.
        long result = -1;
        if (con == null) return result;
        File folder = getFilesDir(con);
        if (folder != null) {
            StatFs statFs = new StatFs(folder.getPath());
            long available = statFs.getAvailableBlocks();
            long block = statFs.getBlockSize();
            result = available * block;
        }
        return result;
	}

	/**
	 * 首选外部存贮空间下的appCacheRoot目录，外部存贮不可用时，使用内部存贮。
	 * 
	 * @param context
	 * @return 首选外部存贮空间，外部存贮不存在，使用内部私有空间
	 */
	public static File getFilesDir(Context context) {
		File folder = null;
		if (canUseExternalStorage()) {
			folder = getExternalDir();
		}

		if (folder == null) {
			folder = context.getFilesDir();
		}
		return folder;
	}

	/**
	 * 获取appCacheRoot目录下yourDir目录，无法使用时返回内部私有空间
	 * @param context
	 * @param yourDir
	 */
	public static File getFilesDir(Context context, String yourDir) {
		File folder = null;
		if (canUseExternalStorage()) {
			folder = new File(getExternalDir(), yourDir);
		}

		// If the subfolder is missing and cannot be made, the internal files directory itself is
		// returned, not a yourDir folder inside it.
		if (folder == null || (!folder.exists() && !folder.mkdirs())) {
			folder = context.getFilesDir();
		}
		return folder;
	}

	/**
	 * 首选外部存贮根目录下的dir目录，无法使用时，使用内部存贮下的dir目录。
	 * 
	 * @param context
	 */
	public static File getOwnFilesDir(Context context, String dir) {
		File folder = null;
		if (canUseExternalStorage()) {
			folder = new File(Environment.getExternalStorageDirectory(), dir);
		}

		// This fallback is a dir subfolder of internal storage, and it is not created here.
		if (folder == null || (!folder.exists() && !folder.mkdirs())) {
			folder = new File(context.getFilesDir(), dir);
		}
		return folder;
	}

	private static File getExternalDir() {
		File folder = new File(Environment.getExternalStorageDirectory(),
				appCacheRoot);
		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				return null;

			} else {
				// The .nomedia marker, which makes the media scanner skip the folder, is written
				// only when the folder is first created; failing to write it is ignored.
				try {
					File f = new File(folder, ".nomedia");
					f.createNewFile();
				} catch (IOException e) {
				}
			}
		}
		return folder;
	}
}
