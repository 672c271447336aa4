/*
 * Contract for managing downloads of one type, addressed by object ID. The type codes become the
 * low two digits of a record ID, and the status codes are the values a record's downloadStatus
 * takes as it is created, started, paused, reset, finished or fails.
 */
package com.lanterix.android.app.download;

/**
 * 服务名称：DownloadService
 * 功能：下载服务
 */
public interface DownloadService {

	//下载类型
	public static final int
	TYPE_WARE = 1, //课件下载
	TYPE_EXAM = 3;//考试下载

	//下载状态
	public static final int
	STATUS_NONE = -1,
	STATUS_WAITING = 0,
	STATUS_DOWNLOADING = 1,
	STATUS_PAUSE = 2,
	STATUS_COMPLETE = 3,
	STATUS_NEW_VERSION = 4,
	STATUS_ERROR = 5;

	void create(int objId, String url, String filename, String title, String dir, int version); 
	void create(int objId, String[] urls, String title, String dir, int version); 
	void create(int objId, String[] urls, String[] filenames, String title, String dir, int version); 
	void pause(int objId);
	void resume(int objId);
	void download(int objId);
	void reset(int objId, int version);
	int queryStatus(int objId);
	int[] queryProgress(int objId);
	int queryVersion(int objId);
	
	void running();
	boolean isRunning();
	
	DownloadInfo query(int objId);
	void setObserver(DownloadObserver downloadObserver);
	
}
