/*
 * Front end for one download type: each instance fixes a type code and addresses records by object
 * ID alone. Calls write status changes to the database, and download and running also start the
 * shared Downloader thread, which picks up records marked downloading. Reads go through
 * getDownloadInfo, so the record the thread is working on is seen with its live progress.
 */
package com.lanterix.android.app.download;

import android.util.Log;

import com.lanterix.android.app.eventbus.EventBusProvider;
import com.lanterix.android.app.eventbus.NetChangeEvent;
import com.squareup.otto.Subscribe;

public class DownloadServiceImpl implements DownloadService {


	/**
	 * Builds a new instance on every call, and each one registers another network-change
	 * subscriber on the event bus.
	 */
	public static DownloadService getInstance(int type) {
		return new DownloadServiceImpl(type);
	}
	
	private int type;
	private DownloadServiceImpl(int type) {
		EventBusProvider.register(new OnNetChange());
		this.type = type;
	}

	public void create(int objId, String url, String filename, String title, String dir, int version) {
		// A null filename becomes {null}, which setFilenames skips, leaving the stored name empty
		// so Downloader derives one.
		create(objId, new String[] {url}, new String[] {filename}, title, dir, version);
	}
	
	@Override
	public void create(int objId, String[] urls, String title, String dir, int version) {
		create(objId, urls, null, title, dir, version);
	}
	
	@Override
	public void create(int objId, String[] urls, String[] filenames, String title, String dir, int version) {
		
		// An existing record is reused and overwritten, including a return to STATUS_WAITING,
		// which the worker does not pick up until download is called.
		DownloadInfo di = getDownloadInfo(objId);
		if(di==null) {
			di = new DownloadInfo();
			di.setId(type, objId);
		}
		di.setUrls(urls);
		di.setFilenames(filenames);
		di.setTitle(title);
		di.setDir(dir);
		di.setVersion(version);
		di.setDownloadStatus(DownloadService.STATUS_WAITING);
		DownloadDao.createOrUpdateDownloadInfo(di);
	}

	
	/**
	 * Only existing records are started; marking them downloading before running() lets the
	 * worker's database query find them.
	 */
	public void download(int objId) {
		DownloadInfo di = getDownloadInfo(objId);
		if(di!=null) {
			di.setDownloadStatus(DownloadService.STATUS_DOWNLOADING);
			DownloadDao.createOrUpdateDownloadInfo(di);
			Downloader.running();
		}
	}
	
	public void pause(int objId) {
		DownloadInfo di = getDownloadInfo(objId);
		if(di!=null) {
			di.setDownloadStatus(DownloadService.STATUS_PAUSE);
			DownloadDao.createOrUpdateDownloadInfo(di);
		}
	}
	
	public void resume(int objId) {
		download(objId);
	}

	/*
	 * 标记为需重新下载：已下载大小置为-1，下次下载时删除已有文件
	 * */
	public void reset(int objId, int version) {
		DownloadInfo di = getDownloadInfo(objId);
		if(di!=null) {
			di.setDownloadSize(-1);
			di.setDownloadStatus(DownloadService.STATUS_NEW_VERSION);
			// A version of zero or less keeps the stored one.
			if(version>0) {
				di.setVersion(version);
			}
			DownloadDao.createOrUpdateDownloadInfo(di);
		}
	}
	
	public int queryStatus(int objId) {
		DownloadInfo di = getDownloadInfo(objId);
		return di==null ? DownloadService.STATUS_NONE : di.getDownloadStatus();
	}

	public int[] queryProgress(int objId) {
		DownloadInfo di = getDownloadInfo(objId);
		return di==null ? new int[] {0, 0} : new int[] {di.getDownloadSize(), di.getTotalSize()};
	}

	public int queryVersion(int objId) {
		DownloadInfo di = getDownloadInfo(objId);
		return di==null ? 0 : di.getVersion();
	}
	
	public DownloadInfo query(int objId) {
		return getDownloadInfo(objId);
	}

	public void setObserver(DownloadObserver downloadObserver) {
		Downloader.setDownloadObserver(type, downloadObserver);
	}
	
	/**
	 * Prefers the worker's in-memory record when it matches this type and objId, so pause and
	 * status changes act on the object being downloaded rather than on a separate database copy.
	 */
	private DownloadInfo getDownloadInfo(int objId) {
		DownloadInfo di = Downloader.getCurrDownloadInfo();
		if(di==null || di.getType()!=type || di.getObjId()!=objId) {
			di = DownloadDao.getDownloadInfo(type, objId);
		}
		return di;
	}

	@Override
	public void running() {
		Downloader.running();
		Log.i("下载", "如果线程未启则启之");
	}

	@Override
	public boolean isRunning() {
		return Downloader.isRunning();
	}
	
	public static void pauseAll() {
		Downloader.pauseAll();
	}
	
	/**
	 * Any network change pauses every download, whatever its type.
	 */
	private static class OnNetChange {
		@Subscribe
		public void onChange(NetChangeEvent e) {
			pauseAll();
		}
	}
}
