package com.lanterix.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class ImageUtil {

	/**
	 * 预览图的最大边长(dp)
	 */
	private static final int SCALE_SIZE_DP = 120;

	private ImageUtil() {
	}

	/**
	 * 非content类的uri(如file://)直接取文件路径
	 *
	 * @return 文件路径，不是文件uri时返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Context context, Uri uri) {
		if (uri == null)
			return null;
		// Only a file Uri carries its path in itself; content and other schemes give null here,
		// and the context argument is not used.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		return null;
	}

	/**
	 * 通过媒体库查询content://图片uri的文件路径
	 *
	 * @return 文件路径，查询失败时返回null
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		if (context == null || uri == null)
			return null;
		String path = null;
		Cursor cursor = null;
		try {
			// Asks the media provider for the DATA column only; a Uri it cannot serve gives a null
			// cursor or an exception, and both end in a null path.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the column is absent, and the catch below
				// turns that into a null result.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	/**
	 * 按比例缩小的预览图
	 *
	 * @return 路径为空、文件不存在或解码失败时返回null
	 */
	public static Bitmap getScaleBitmap(Context context, String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists())
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight and allocates no pixels; for an
		// unreadable file both are -1, the loop below never runs and sample stays 1.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int max = Math.max(opts.outWidth, opts.outHeight);
		int target = ContextUtil.dipToPixels(context, SCALE_SIZE_DP);
		int sample = 1;
		// 取2的幂，缩到最长边不小于target
		while (target > 0 && max / (sample * 2) >= target) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			// decodeFile can still return null for a file it cannot decode. Catching
			// OutOfMemoryError turns a too-large image into a null result.
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET请求图片地址，返回响应内容的输入流
	 */
	public static InputStream getHttpInputStram(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits 10 s to connect and 30 s between reads; getInputStream throws IOException on a
		// timeout or on an HTTP error status.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		return conn.getInputStream();
	}

	/**
	 * 把输入流保存到文件(覆盖)，完成后关闭输入流
	 *
	 * @return 是否保存成功
	 */
	public static boolean savaHttpImg(File file, InputStream in) {
		if (file == null || in == null)
			return false;
		OutputStream out = null;
		try {
			// append = false truncates an existing file, so the saved image replaces the old one.
			out = new FileOutputStream(file, false);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			IOUtil.flush(out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A read or write error can leave the file partly written, since nothing removes it
			// here.
			return false;
		} finally {
			// The input stream is closed here as well, so the caller must not use it after this
			// call.
			IOUtil.release(in);
			IOUtil.release(out);
		}
	}
}
