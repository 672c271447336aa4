/*
 * Keeps one local record per course and ware pair in an ORMLite table, and reads, writes and
 * deletes it by course id and ware id. instantiate creates the table if needed and fetches the
 * DAO. If getDao throws, dao stays null, and the query, write and delete methods then return null,
 * an empty list or false. query(courseId, wareId) is the lookup the others build on: queryFrame
 * decodes the frames of the found row, insertOrUpdate copies its id, and setReadCount edits and
 * saves it. SQL errors are swallowed and reported through those same empty results.
 */
package com.lanterix.android.service.course.ware.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.lanterix.android.app.DBHelper;
import com.lanterix.android.service.course.ware.WareLocalService;
import com.lanterix.android.service.course.ware.model.FrameLocal;
import com.lanterix.android.service.course.ware.model.WareLocalModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WareLocalImpl implements WareLocalService {
	private Dao<WareLocalModel, Integer> dao;

	private WareLocalImpl() {
	}

	public static WareLocalService instantiate() {
		// The table must exist before the DAO is used, so it is created first.
		DBHelper.createTableIfNotExists(WareLocalModel.class);
		WareLocalImpl impl = new WareLocalImpl();
		try {
			impl.dao = DBHelper.singleInstance()
					.getDao(WareLocalModel.class);

		} catch (SQLException ex) {
		}
		return impl;
	}

	@Override
	public WareLocalModel query(int courseId, int wareId) {
		WareLocalModel result = null;
		if (dao != null) {
			List<WareLocalModel> list;
			try {
				list = dao.queryBuilder().where()
						.eq("course_id", courseId).and()
						.eq("ware_id", wareId).query();
				if (list != null && !list.isEmpty()) {
					// Only the first match is returned; any further rows for the same pair are
					// ignored.
					result = list.get(0);
				}

			} catch (SQLException e) {
			}

		}

		return result;
	}

	@Override
	public List<FrameLocal> queryFrame(int courseId, int wareId) {
		List<FrameLocal> result = new ArrayList<FrameLocal>();
		if (dao != null) {
			WareLocalModel m = query(courseId, wareId);
			String frameJson = m != null ? m.getFrameJson() : null;
			// A missing row or a null or empty frame JSON gives the empty list, and getFrame is
			// never called.
			if (m != null && !(frameJson == null || frameJson.length() == 0)) {
				result = m.getFrame();
			}
		}
		return result;
	}

	@Override
	public boolean insertOrUpdate(WareLocalModel m) {
		boolean result = false;
		if (dao != null && m != null) {
			WareLocalModel localM = query(m.getCourseId(), m.getWareId());
			if (localM != null) {
				// Reusing the stored id makes createOrUpdate update that row; without it, a model
				// with a different id would add a second row for the same course and ware.
				m.setId(localM.getId());
			}
			Dao.CreateOrUpdateStatus s;
			try {
				s = dao.createOrUpdate(m);
			} catch (SQLException e) {
				// A failed write reports false.
				return result;
			}
			// Any of created, updated or at least one changed line counts as success.
			if (s != null
					&& (s.isCreated() || s.isUpdated() || s
							.getNumLinesChanged() > 0)) {
				result = true;
			}

		}
		return result;
	}

	@Override
	public List<WareLocalModel> query(int courseId) {
		List<WareLocalModel> result = new ArrayList<WareLocalModel>();
		if (dao != null) {
			List<WareLocalModel> list;
			try {
				list = dao.queryBuilder().where()
						.eq("course_id", courseId).query();
				// On an SQL error this assignment is skipped and the empty list is returned.
				result = list;

			} catch (SQLException e) {
			}

		}
		return result;
	}

	@Override
	public boolean delete(int courseId, int wareId) {
		boolean result = false;
		if (dao != null) {
			DeleteBuilder<WareLocalModel, Integer> deleteBuilder;
			try {
				deleteBuilder = dao.deleteBuilder();
				deleteBuilder.where().eq("course_id", courseId).and()
						.eq("ware_id", wareId);
				int i = deleteBuilder.delete();
				// Returns true only when at least one row matched.
				if (i > 0)
					result = true;
			} catch (SQLException e) {
			}
		}

		return result;
	}

	@Override
	public boolean setReadCount(int courseId, int wareId, int num) {
		boolean result = false;
		// With a null dao, query returns null, so this method returns false before dao is touched.
		WareLocalModel m = query(courseId, wareId);
		if (m != null) {
			m.setReadNum(num);
			try {
				int effectNumber = dao.update(m);
				if (effectNumber > 0) {
					result = true;
				}
			} catch (SQLException e) {
			}

		}
		return result;
	}

	@Override
	public boolean delete(int courseId) {
		boolean result = false;
		if (dao != null) {
			DeleteBuilder<WareLocalModel, Integer> deleteBuilder;
			try {
				deleteBuilder = dao.deleteBuilder();
				// Removes every ware row of the course.
				deleteBuilder.where().eq("course_id", courseId);
				int i = deleteBuilder.delete();
				if (i > 0)
					result = true;
			} catch (SQLException e) {
			}
		}

		return result;
	}

}
