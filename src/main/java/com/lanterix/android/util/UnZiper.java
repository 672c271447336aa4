/*
 * Extracts a zip file into a destination folder and reports the outcome as a State code. unzip
 * walks the entries in order. Each entry is checked against the destination folder and the
 * subclass's hasSpace answer. Existing files are resolved through the conflict flags or the
 * OnFileExist listener before bytes are copied through one shared buffer. The override, skip and
 * cancel flags live on the instance, so a listener answer or a cancle call affects the rest of the
 * run. Only the cancel flag is reset, just before unzip returns CANCLE.
 */
package com.lanterix.android.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 解压zip包
 */
public abstract class UnZiper {
	public interface State {
		static final int CANCLE = 4;
		static final int OK = 5;
		static final int BAD_ZIP = 6;
		static final int FAILED = 7;
		static final int EMPTY_ZIP = 8;

		/**
		 * 空间不足
		 */
		static final int NO_SPACE = 9;
	}

	public static interface OnFileExist {
		static final int SKIP = 0;
		static final int SKIP_ALL = 1;
		static final int OVERRIDE = 2;
		static final int OVERRIDE_ALL = 3;
		static final int CANCLE = 4;

		/**
		 * 解压时文件已存在回调
		 *
		 * @param file
		 *            已存在文件
		 * @return 要执行的操作
		 */
		int onFileExist(File file);
	}

	/**
	 * When null, a conflicting file is overwritten unless skipAll is set.
	 */
	public OnFileExist onFileExistListener;

	private boolean overrideAll = false;
	private boolean skipAll = false;
	private boolean cancle = false;

	/**
	 * One 4 KiB copy buffer, reused by every writeFile call on this instance.
	 */
	private byte[] buf = new byte[1024 * 4];

	public void cancle() {
		cancle = true;
	}

	/**
	 * 覆盖所有冲突的文件
	 * 
	 * @param b
	 */
	public void setOverrideAll(boolean b) {
		// Override-all and skip-all exclude each other: turning one on clears the other.
		overrideAll = b;
		if (overrideAll)
			skipAll = false;
	}

	/**
	 * 忽略所有冲突的文件
	 * 
	 * @param b
	 */
	public void setSkipAll(boolean b) {
		skipAll = b;
		if (skipAll)
			overrideAll = false;
	}

	/**
	 * 检测是否有足够的空间来解压zip中的文件
	 * 
	 * @param folder
	 *            解压到该文件夹
	 * @param zipLen
	 *            要解压文件的原始大小
	 * @return true 有足够空间; false 空间不足
	 */
	public abstract boolean hasSpace(String folder, long zipLen);

	public int unzip(File zip, String dest) {
		if (!prepared(zip, dest))
			return State.FAILED;

		ZipFile zz = null;
		try {
			zz = new ZipFile(zip);
		} catch (ZipException e) {
			return State.BAD_ZIP;
		} catch (IOException e) {
			return State.FAILED;
		}

		Enumeration<? extends ZipEntry> es = zz.entries();
		if (es == null || !es.hasMoreElements()) {
			closeZip(zz);
			return State.EMPTY_ZIP;
		}

		// The trailing separator lets entry names be appended directly, so "/sdcard/out" plus
		// "a/b.txt" becomes "/sdcard/out/a/b.txt".
		if (!dest.endsWith(File.separator))
			dest = dest + File.separator;

		// Entered once more after a cancel during the last entry, so that cancel is reported too.
		while (es.hasMoreElements() || cancle) {
			if (cancle) {
				// Reset, so the next unzip on this instance runs.
				cancle = false;
				closeZip(zz);
				return State.CANCLE;
			}

			ZipEntry e = es.nextElement();
			String ename = dest + e.getName();
			// 拒绝解压到目标目录之外的条目
			if (!isInside(dest, ename)) {
				closeZip(zz);
				return State.FAILED;
			}
			if (e.isDirectory()) {
				if (!mkdir4Unzip(ename)) {
					closeZip(zz);
					return State.FAILED;
				}
			} else {
				// ZipEntry.getSize returns -1 when the archive does not record the size, and
				// hasSpace then receives that -1.
				if (!hasSpace(dest, e.getSize())) {
					closeZip(zz);
					return State.NO_SPACE;
				}

				InputStream in = getEntryInput(zz, e);
				if (in == null) {
					closeZip(zz);
					return State.FAILED;
				}

				// writeFile closes the entry stream itself on its write paths, so these closeIO
				// calls close it a second time, or for the first time after a skip.
				if (!unzipFile(in, ename)) {
					closeZip(zz);
					closeIO(in);
					return State.FAILED;
				}
				closeIO(in);
			}
		}

		closeZip(zz);
		return State.OK;
	}

	/**
	 * Compares canonical paths so that .. segments are resolved. With dest "/sdcard/out/", an
	 * entry "../x" resolves to "/sdcard/x" and is rejected. The separator appended to base keeps
	 * "/sdcard/outside" from matching "/sdcard/out". An I/O error counts as outside.
	 */
	private boolean isInside(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private InputStream getEntryInput(ZipFile zip, ZipEntry e) {
		InputStream in = null;

		if (e != null) {
			try {
				in = zip.getInputStream(e);
			} catch (IOException e2) {
			}
		}

		return in;
	}

	/**
	 * 解压单个zip中的文件
	 * 
	 * @param in
	 *            zip文件中获取到的输入流
	 * @param dest
	 * @return true 解压成功； false 解压失败
	 */
	private boolean unzipFile(InputStream in, String dest) {
		boolean ok = true;
		File f = new File(dest);
		File folder = f.getParentFile();
		if (!folder.exists() && !folder.mkdirs())
			ok = false;
		else {
			if (!f.exists()) {
				ok = writeFile(in, f);
			} else if (skipAll) {

			} else if (overrideAll) {
				ok = delete4Cpoy(in, f);
			} else if (onFileExistListener == null) {
				ok = delete4Cpoy(in, f);
			} else {
				// The listener is asked once per conflict. SKIP_ALL and OVERRIDE_ALL set the
				// instance flags, so later conflicts bypass it. CANCLE only sets the cancel flag
				// and leaves ok true, so unzip stops on its next loop pass. Unknown answers
				// overwrite.
				int ope = onFileExistListener.onFileExist(f);
				switch (ope) {
				case OnFileExist.SKIP:
					break;
				case OnFileExist.SKIP_ALL:
					setSkipAll(true);
					break;
				case OnFileExist.OVERRIDE:
					ok = delete4Cpoy(in, f);
					break;
				case OnFileExist.OVERRIDE_ALL:
					setOverrideAll(true);
					ok = delete4Cpoy(in, f);
					break;
				case OnFileExist.CANCLE:
					cancle();
					break;
				default:
					ok = delete4Cpoy(in, f);
					break;
				}
			}
		}

		return ok;
	}

	private boolean delete4Cpoy(InputStream in, File f) {
		// If the old file cannot be deleted, nothing is written and the entry counts as failed.
		if (f.exists()) {
			if (!f.delete())
				return false;
			return writeFile(in, f);
		} else {
			return writeFile(in, f);
		}
	}

	private boolean writeFile(InputStream in, File dest) {
		FileOutputStream out = null;
		boolean ok = true;

		try {
			out = new FileOutputStream(dest, false);
			int n = -1;
			while ((n = in.read(buf)) != -1) {
				// A cancel during copying ends the loop with ok still true. The partly written
				// file stays, and unzip returns CANCLE on its next pass.
				if (cancle)
					break;
				out.write(buf, 0, n);
			}
		} catch (FileNotFoundException e) {
			ok = false;
		} catch (IOException e) {
			ok = false;
		}
		closeIO(in, out);

		return ok;
	}

	private void closeIO(Closeable... c) {
		for (Closeable s : c) {
			try {
				if (s == null)
					continue;
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void closeZip(ZipFile zip) {
		try {
			if (zip == null)
				return;
			zip.close();
		} catch (IOException e) {
		}
	}

	private boolean mkdir4Unzip(String path) {
		File folder = new File(path);
		if (folder.exists())
			return true;
		return folder.mkdirs();
	}

	private boolean prepared(File zip, String dest) {
		// Only checks that the zip exists and that the destination string is non-empty; folders
		// are created later, per entry.
		if (zip == null || !zip.exists())
			return false;
		if (dest == null || dest.length() == 0)
			return false;

		return true;
	}
}
