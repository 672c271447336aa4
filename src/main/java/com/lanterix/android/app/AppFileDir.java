/*
 * Builds File paths for courseware, course material and two fixed picture files, all under the
 * root returned by StorageUtil.getFilesDir. No method creates a directory or file, so callers must
 * create them before writing. Instance methods use the stored application context; the static ones
 * take a context.
 */
package com.lanterix.android.app;

import android.content.Context;

import com.lanterix.android.util.StorageUtil;

import java.io.File;

/**
 * 应用文件目录
 * 根目录见StorageUtil.getFilesDir：首选外部存贮的.vkt目录，不可用时使用内部存贮
 */
public class AppFileDir {

	/**
	 * 资料目录名
	 */
	private static final String EXAM_DIR = "exam";

	/**
	 * 图库/拍照选取的图片
	 */
	private static final String INPUT_METHOD_HELPER_FILE = "input_picture.jpg";

	/**
	 * 头像拍照/裁剪的图片
	 */
	private static final String PERSONAL_FILE = "personal_picture.jpg";

	private Context context;

	public AppFileDir(Context context) {
		// The application context is kept, so holding this object does not keep an activity alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * 课件目录：根目录/课程id/课件id，不在这里创建
	 */
	public File getCoursewareDir(int courseId, int wareId) {
		// Example: courseId 12 and wareId 3 give root/12/3.
		return new File(StorageUtil.getFilesDir(context), courseId + File.separator + wareId);
	}

	/**
	 * 课程资料目录，不在这里创建
	 */
	public File getExamDir() {
		return new File(StorageUtil.getFilesDir(context), EXAM_DIR);
	}

	/**
	 * 拍照时相机写入的图片文件，每次都是同一个文件
	 */
	public static File getInputMethodHelperFile(Context context) {
		// Every call returns the same path, so a new photo overwrites the previous one.
		return new File(StorageUtil.getFilesDir(context), INPUT_METHOD_HELPER_FILE);
	}

	/**
	 * 头像拍照、裁剪时写入的图片文件，每次都是同一个文件
	 */
	public static File getPersonalperFile(Context context) {
		return new File(StorageUtil.getFilesDir(context), PERSONAL_FILE);
	}
}
