/*
 * Runs downloads on a single background thread. Each pass takes the first record marked
 * downloading, probes every URL with a GET to learn its size and how much of the local file
 * exists, then requests the remaining byte range and writes it into the file. The static isRunning
 * both blocks a second thread and tells the current one to stop, and currDi exposes the record in
 * progress to the service. Progress, completion and errors go to the observer registered for the
 * record's type.
 */
package com.lanterix.android.app.download;

import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Desc    : 工作中的下载
 */
class Downloader extends Thread {

	private static Downloader instance;
	private static DownloadInfo currDi;
	private static boolean isRunning = false;
	
	/**
	 * Holds one observer per download type; SparseArray.append replaces an earlier entry for the
	 * same key.
	 */
	private static SparseArray<DownloadObserver> lsnrs = new SparseArray<DownloadObserver>();

	public static void setDownloadObserver(int type, DownloadObserver lsnr) {
		lsnrs.append(type, lsnr);
	}
	
	public static synchronized void running() {
		// Set here, before the thread starts, so that a second call cannot launch a second worker.
		if(!isRunning) {
			isRunning = true;
			instance = new Downloader();
			instance.start();
		}
	}

	public static DownloadInfo getCurrDownloadInfo() {
		return instance==null || !isRunning ? null : Downloader.currDi;
	}

	/**
	 * Flips stored statuses to pause first, then clears isRunning, which the worker checks after
	 * each 1024-byte chunk, after each part and between records.
	 */
	public static void pauseAll() {
		int n = DownloadDao.pauseAll();
		Log.i("下载", "下载线程暂停，修改 " + n + " 个任务从下载中到暂停");
		if(isRunning) isRunning = false;
	}

	public static boolean isRunning() {
		return isRunning;
	}
	
	private Downloader() {
		setName("Downloader");
	}

	public void run() {
		Log.i("下载", "下载线程开始");
		isRunning = true;
		// A record still marked downloading after a partial pass is picked again and resumes from
		// its file's length; the loop ends when none are left, on pause, or on interrupt.
		while(true) {
			DownloadInfo di = DownloadDao.getFirstWaitingDownloadInfo();
			if(di!=null) {
				download(di);
			} else {
				break;
			}
			if(!isRunning) {
				break;
			}
			try {
				sleep(1);
			} catch (InterruptedException e) {
				break;
			}
		}
		isRunning = false;
		Log.i("下载", "下载线程结束");
	}
	
	private void download(DownloadInfo di) {
		Log.i("下载", "开始下载:"+di.getTitle());
		currDi = di;
		
		int status = di.getDownloadStatus();
		if(status!=DownloadService.STATUS_DOWNLOADING) return;
		
		// -1 is the mark left by reset(); checkFile then deletes existing files so the download
		// starts from zero.
		boolean reset = di.getDownloadSize()==-1;
		DownloadDetails[] dds = null;
		// ds sums bytes already on disk and as sums server lengths over all parts; files holding
		// 100 of 300 and 0 of 200 bytes give ds 100 and as 500.
		int ds = 0, as = 0;
				
		String dir = di.getDir();	
		if(!di.isMult()){
			String url = di.getUrl();
			DownloadDetails dd = new DownloadDetails(url, dir);
			String filename = di.getFilename();
			if(filename!=null && filename.trim().length()>0) {
				dd.setFilename(filename);
			}
			checkFile(dd, reset);
			int[] len = dd.getLen();
			if(len!=null && len.length==2) {
				ds = len[0];
				as = len[1];
			}
			dds = new DownloadDetails[] {dd};			
		} else {
			String[] urls = di.getUrls();
			String[] filenames = di.getFilenames();
			if(urls!=null && urls.length>=0) {
				dds = new DownloadDetails[urls.length];
				for (int i=0;i<urls.length;i++) {
					dds[i] = new DownloadDetails(urls[i], dir);
					if(filenames!=null && i<filenames.length) {
						String fn = filenames[i];
						if(fn!=null && fn.trim().length()>0) {
							dds[i].setFilename(fn);
						}
					}
					checkFile(dds[i], reset);
					int[] len = dds[i].getLen();
					if(len!=null && len.length==2) {
						ds+=len[0];
						as+=len[1];
					}
				}
			}
		}
		di.setTotalSize(as);
		di.setDownloadSize(ds);
		// A part whose probe failed adds nothing, so as is 0 only when every probe failed.
		if(as<=0 || dds==null || dds.length==0) {  //没有网络或总大小为0则退出
			Log.i("下载", di.getTitle()+"总长度为0，结束");
			di.setDownloadStatus(DownloadService.STATUS_ERROR);
			DownloadDao.createOrUpdateDownloadInfo(di);
			onError(di);
			return;
		}
		Log.i("下载", di.getTitle()+"总长："+as+"，已下载："+ds);
		// Everything already on disk finishes without a data request.
		if(ds>=as) { //检测是否完成
			onComplete(di);
			return;
		}
		if(!isRunning) return;
		for (DownloadDetails dd : dds) {
			String url = dd.getUrl();
			if(url==null || url.trim().length()==0) {
				continue;
			}
			int[] len = dd.getLen();
			if(len==null || len.length!=2) {
				continue;
			}
			// Each part resumes at its local length; a complete part has endPos equal to startPos
			// and is skipped.
			int startPos=len[0], endPos=len[1];
			if(startPos<0 || endPos<=startPos) {
				continue;
			}
			File saveFile = dd.getFile();
			if(saveFile==null) {
				continue;
			}
			String fn = saveFile.getName();
			if(di.getTotalSize()>0 && di.getDownloadSize()>=di.getTotalSize()){ //检测是否完成
				onComplete(di);
				break; //结束下载
			}
			// A failed connection yields null and skips the part without marking an error.
			InputStream inStream = getInputStream(url, startPos, endPos);
			if(inStream!=null){
				try {	
					byte[] buffer = new byte[1024];
					int offset = 0;
					Log.i("下载", fn + "开始下载位置："+startPos);
					// Seeking to the existing length appends, and "rwd" makes each write reach
					// storage synchronously.
					RandomAccessFile threadfile = new RandomAccessFile(saveFile, "rwd");
					threadfile.seek(startPos);
					while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
						threadfile.write(buffer, 0, offset);
						// ds counts across all parts, so observers see overall progress rather
						// than per-file progress.
						ds += offset;
						di.setDownloadSize(ds);
						onChange(di);
						if(!isRunning) {
							if(di.getDownloadStatus()==DownloadService.STATUS_DOWNLOADING) {
								di.setDownloadStatus(DownloadService.STATUS_PAUSE);
							}
							break;
						}
						// When this record is currDi, DownloadServiceImpl.pause changes this same
						// object, so a single-record pause is seen on the next chunk.
						if(di.getDownloadStatus()!=DownloadService.STATUS_DOWNLOADING) {
							break;
						}
					}
					threadfile.close();
					inStream.close();
				} catch (Exception e) {		
					Log.i("下载", fn + "下载出现异常：" + e);
				}
				Log.i("下载", fn + "下载结束，ds=" + ds+"，as="+as);
				di.setDownloadSize(ds);
				// Completion is judged against the total of all parts; a partial result is saved
				// so the next pass resumes from it.
				if(ds>=as) { //检测是否完成
					onComplete(di);
				} else {
					DownloadDao.createOrUpdateDownloadInfo(di);
					onChange(di);
				}
				if(!isRunning) break;
				try {
					sleep(1);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		Log.i("下载", di.getTitle() + "下载结束或暂停");
		currDi = null;
	}
	
	/**
	 * Working state for one URL; len is {bytes on disk, server length} and stays null if checkFile
	 * failed, which makes later steps skip the part.
	 */
	class DownloadDetails {
		private String url;
		private String dir;
		private File file;
		private String filename;
		private int[] len;
		DownloadDetails(String url, String dir) {
			this.url = url; 
			this.dir = dir; 
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getDir() {
			return dir;
		}
		public void setDir(String dir) {
			this.dir = dir;
		}
		public int[] getLen() {
			return len;
		}
		public void setLen(int[] len) {
			this.len = len;
		}
		public File getFile() {
			return file;
		}
		public void setFile(File file) {
			this.file = file;
		}
		public String getFilename() {
			return filename;
		}
		public void setFilename(String filename) {
			this.filename = filename;
		}
	}
	
	/**
	 * Probes the URL with a full GET only to read Content-Length and, when needed, the file name;
	 * a non-200 response, a missing length or an exception leaves len null.
	 */
	private void checkFile(DownloadDetails dd, boolean reset) {
		try {
			String downloadUrl = dd.getUrl();
			if(downloadUrl==null || downloadUrl.trim().length()==0) {
				return;
			}
			String dir = dd.getDir();
			if(dir==null || dir.trim().length()==0) {
				return;
			}
			URL url = new URL(downloadUrl);
			File fileSaveDir = new File(dir);
			if(!fileSaveDir.exists()){
				fileSaveDir.mkdirs();
			}
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Referer", downloadUrl);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			if (conn.getResponseCode() != 200) {
				Log.e("下载", "网络异常：" + downloadUrl);
				return;
			}
			int fileSize = conn.getContentLength();
			if (fileSize <= 0) {
				Log.e("下载", "文件长度非法(" + fileSize + "):" + downloadUrl);
				return;
			}
			
			String filename = dd.getFilename();
			if(filename==null || filename.trim().length()==0) {
				filename = getFileName(downloadUrl, conn);
				dd.setFilename(filename);
			}
			File saveFile = new File(fileSaveDir, filename);
			dd.setFile(saveFile);
			int downloadSize = 0;
			// With reset the existing file is deleted and counts as 0 bytes; otherwise its whole
			// length counts as already downloaded.
			if (saveFile.exists() && saveFile.isFile()) {
				if(reset) {
					saveFile.delete();
				} else {
					downloadSize = (int) saveFile.length();
				}
			}
			Log.i("下载", filename + "总长：" + fileSize + "，已下载："+downloadSize);
			dd.setLen(new int[]{downloadSize, fileSize});
		} catch (Exception e) {
			Log.e("下载", e.toString());
			return;
		}
	}
	
	private String getFileName(String downloadUrl, HttpURLConnection conn) {
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        if (filename == null || "".equals(filename.trim())) {// 如果获取不到文件名称
            String mine;
			for (int i = 0; (mine = conn.getHeaderField(i)) != null; i++) {
				String key = conn.getHeaderFieldKey(i);
				if (key != null && "content-disposition".equals(key.toLowerCase(Locale.getDefault()))) {
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase(Locale.getDefault()));
					if (m.find()) {
						filename = baseName(m.group(1));
						if (filename.trim().length() > 0 && !".".equals(filename.trim()) && !"..".equals(filename.trim())) {
							return filename;
						}
					}
				}
			}
			filename = UUID.randomUUID() + ".tmp";// 无法从响应头得到文件名时使用临时文件名
        }
        return filename;
    }

	/**
	 * Keeps the text after the last '/' or '\', e.g. "x/y\z.pdf" gives "z.pdf".
	 */
	private static String baseName(String name) {
		int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(i + 1);
	}

	/**
	 * Requests bytes startPos through endPos, where endPos is the full length; any failure returns
	 * null rather than throwing.
	 */
	private InputStream getInputStream(String url, int startPos, int endPos) {
		InputStream stream = null;
		try {
			URL downUrl = new URL(url);
			HttpURLConnection http = (HttpURLConnection) downUrl.openConnection();
			http.setConnectTimeout(5 * 1000);
			http.setRequestMethod("GET");
			http.setRequestProperty("Referer", downUrl.toString());
			http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			http.setRequestProperty("Connection", "Keep-Alive");
			stream = http.getInputStream();
		} catch (Exception e) {
		}
		return stream;
	}

	private void onChange(DownloadInfo di) {
		int type = di.getType();
		DownloadObserver lsnr = lsnrs.get(type);
		if(lsnr!=null) {
			lsnr.onChanged(di.getObjId());
		}
	}
	
	private void onError(DownloadInfo di) {
		int type = di.getType();
		DownloadObserver lsnr = lsnrs.get(type);
		if(lsnr!=null) {
			lsnr.onError(di.getObjId());
		}
	}
	
	/**
	 * Stores STATUS_COMPLETE before notifying, so an observer that queries the status sees the
	 * finished state.
	 */
	private void onComplete(DownloadInfo di) {
		//存入数据库
		di.setDownloadStatus(DownloadService.STATUS_COMPLETE);
		DownloadDao.createOrUpdateDownloadInfo(di);
		
		int type = di.getType();
		DownloadObserver lsnr = lsnrs.get(type);
		if(lsnr!=null) {
			lsnr.onCompleted(di.getObjId());
		}
	}
}
