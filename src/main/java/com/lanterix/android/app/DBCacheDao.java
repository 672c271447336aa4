/*
 * Gives static access to cached JSON rows keyed by a long id, through one lazily created BaseDao.
 * Writes replace the whole row, and an id of 0 is ignored for writes and deletes.
 */
package com.lanterix.android.app;

import java.util.Date;

public class DBCacheDao {

	private static BaseDao<DBCache, Long> instance;

	private static BaseDao<DBCache, Long> getCacheDao() {
		if (instance == null) {
			instance = DBHelper.singleInstance().getBaseDao(DBCache.class);
		}
		return instance;
	}

	public static DBCache getDBCache(long id) {
		BaseDao<DBCache, Long> dao = getCacheDao();
		return dao.find(id);
	}

	public static String getJsonFromCache(long id) {
		BaseDao<DBCache, Long> dao = getCacheDao();
		DBCache c = dao.find(id);
		return c == null ? null : c.getJson();
	}

	public static void updateCache(long id, String json) {
		updateCache(id, json, null);
	}

	public static void updateCache(long id, String json, Date updatetime) {
		if (id != 0) {
			BaseDao<DBCache, Long> dao = getCacheDao();
			// Each write builds a fresh row, so updatetime is null unless the caller passes one.
			DBCache c = new DBCache();
			c.setId(id);
			c.setJson(json);
			c.setUpdatetime(updatetime);
			dao.createOrUpdate(c);
		}
	}

	public static void deleteCache(long id) {
		if (id != 0) {
			BaseDao<DBCache, Long> dao = getCacheDao();
			dao.delete(id);
		}
	}
}
