/*
 * Reads and writes persisted download records through one BaseDao, fetched lazily on first use and
 * shared by every method. Records are keyed by objId*100 + type, so type 3 with objId 42 reads key
 * 4203. Both status queries match only rows whose downloadStatus is STATUS_DOWNLOADING: one
 * returns the first such row, and the other switches them all to STATUS_PAUSE and returns the
 * update's result.
 */
package com.lanterix.android.app.download;

import com.lanterix.android.app.BaseDao;
import com.lanterix.android.app.DBHelper;

class DownloadDao {
	
	private static BaseDao<DownloadInfo, Integer> instance = null;
	
	private static BaseDao<DownloadInfo, Integer> getDownloadDao() {
		if (instance == null) {
			instance = DBHelper.singleInstance().getBaseDao(DownloadInfo.class);
		}
		return instance;
	}

	private static DownloadInfo getDownloadInfo(int id) {
		BaseDao<DownloadInfo, Integer> dao = getDownloadDao();
		return dao.find(id);
	}

	public static DownloadInfo getDownloadInfo(int type, int objId) {
		return getDownloadInfo(objId * 100 + type);
	}

	public static void createOrUpdateDownloadInfo(DownloadInfo di) {
		BaseDao<DownloadInfo, Integer> dao = getDownloadDao();
		dao.createOrUpdate(di);
	}

	public static DownloadInfo getFirstWaitingDownloadInfo() {
		BaseDao<DownloadInfo, Integer> dao = getDownloadDao();
		return dao.getFirst("downloadStatus", DownloadService.STATUS_DOWNLOADING);
	}

	public static int pauseAll() {
		BaseDao<DownloadInfo, Integer> dao = getDownloadDao();
		return dao.update("downloadStatus", DownloadService.STATUS_DOWNLOADING, DownloadService.STATUS_PAUSE);
	}

}
