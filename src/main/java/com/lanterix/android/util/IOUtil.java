/*
 * Moves a directory tree into another directory through the inner CopyDir, and offers flush and
 * release helpers that accept null and swallow errors; ImageUtil uses them too. A CopyDir comes
 * from getCopyDir on an IOUtil instance. setDirFrom and setDirTo must both be called before
 * listFileInDir, which otherwise returns at once. Each file is renamed to its new place when
 * possible, or else copied and then deleted.
 */
package com.lanterix.android.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流和文件操作
 */
public class IOUtil {

	public IOUtil() {
	}

	public CopyDir getCopyDir() {
		return new CopyDir();
	}

	/**
	 * 把dirFrom目录下的文件移动到dirTo目录下，保持相对路径
	 */
	public class CopyDir {
		private File dirFrom;
		private File dirTo;

		public void setDirFrom(File dirFrom) {
			this.dirFrom = dirFrom;
		}

		public void setDirTo(File dirTo) {
			this.dirTo = dirTo;
		}

		/**
		 * 遍历dir(dirFrom或其子目录)，逐个移动文件，移空的目录随后删除
		 */
		public void listFileInDir(File dir) {
			if (dir == null || dirFrom == null || dirTo == null)
				return;
			String from;
			try {
				// Canonical paths resolve links and relative parts, so the equality test and the
				// later prefix test compare real locations.
				from = dirFrom.getCanonicalPath();
				// 源目录和目标目录相同(如外部存贮不可用时)，不能复制到自身
				if (from.equals(dirTo.getCanonicalPath()))
					return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// listFiles returns null when dir is not a directory or cannot be read, and that ends
			// this level of the walk.
			File[] files = dir.listFiles();
			if (files == null)
				return;
			for (File f : files) {
				if (f.isDirectory()) {
					listFileInDir(f);
					// 只有空目录才会被删除
					f.delete();
				} else {
					try {
						String path = f.getCanonicalPath();
						// Skips a file whose real path lies outside dirFrom, for example one
						// reached through a link, since no relative part can be cut off for it.
						if (!path.startsWith(from))
							continue;
						// Cuts the dirFrom prefix off to get the relative path: with dirFrom /a
						// and file /a/b/c.jpg the rest is /b/c.jpg, which File resolves under
						// dirTo as dirTo/b/c.jpg.
						File to = new File(dirTo, path.substring(from.length()));
						File parent = to.getParentFile();
						if (parent != null && !parent.exists())
							parent.mkdirs();
						// 同一存贮上直接改名，否则复制后删除
						if (!f.renameTo(to)) {
							// copyFile overwrites any existing target. If it throws, the catch
							// below is reached before f.delete, so the source file is kept.
							copyFile(f, to);
							f.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		private void copyFile(File from, File to) throws IOException {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(from);
				out = new FileOutputStream(to);
				byte[] buffer = new byte[8192];
				int count;
				// read returns -1 only at the end of the stream; count may be smaller than the
				// buffer, so only that many bytes are written.
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				flush(out);
			} finally {
				// Both streams are closed even when the copy throws, and release accepts the null
				// left when an open failed.
				release(in);
				release(out);
			}
		}
	}

	/**
	 * 刷新输出流，忽略异常
	 */
	public static void flush(OutputStream out) {
		if (out == null)
			return;
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭流，可以为null，忽略异常
	 */
	public static void release(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
