/*
 * Keeps per-course progress in a local ORMLite table, with one CourseProgressModel row per course
 * id. Instances come from instantiate, which creates the table and the Dao. Each save loads the
 * course's row or starts a new one, records the item once and writes the row back. Lookups turn
 * SQL errors into null.
 */
package com.lanterix.android.service.course.course.impl;

import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.lanterix.android.app.DBHelper;
import com.lanterix.android.service.course.course.CourseFinishedServ;
import com.lanterix.android.service.course.course.model.CourseProgressModel;
import com.umeng.common.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CourseFinishedImpl implements CourseFinishedServ {
	
	private Dao<CourseProgressModel, Integer> dao;

	/**
	 * Any failure to get the Dao is logged and rethrown unchecked, so no instance exists without a
	 * Dao.
	 */
	static public CourseFinishedServ instantiate() {
		DBHelper.createTableIfNotExists(CourseProgressModel.class);
		
		CourseFinishedImpl impl = new CourseFinishedImpl();
		try {
			impl.dao = DBHelper.singleInstance().getDao(CourseProgressModel.class);
		} catch (Exception e) {
			Log.e("", e.getMessage());
			throw new RuntimeException(e);
		}
		
		return impl;
	}
	
	@Override
	public boolean saveCoursewareFinish(int courseId, int cwId) {
		return saveFinished(courseId, 1, cwId);
	}

	@Override
	public boolean saveHomeworkFinish(int courseId, int hwId) {
		return saveFinished(courseId, 2, hwId);
	}
	
	@Override
	public boolean saveExamFinish(int courseId, int examId) {
		return saveFinished(courseId, 3, examId);
	}
	
	@Override
	public CourseProgressModel queryFinished(int courseId) {
		List<CourseProgressModel> list;
		try {
			// Only the first row for the course is returned, and a SQL error also gives null, the
			// same as no row.
			list = dao.queryBuilder().where().eq("course_id", courseId).query();
		} catch (SQLException e) {
			return null;
		}
		
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<CourseProgressModel> queryFinished() {
		List<CourseProgressModel> list;
		try {
			list = dao.queryForAll();
			// An empty list means there are no rows, while null means the query failed.
			if (list == null) {
				list = new ArrayList<CourseProgressModel>();
			}
		} catch (SQLException e) {
			list = null;
		}
		
		return list;
	}
	
	// 类型：1 课件，2 作业，3 考试
	private boolean saveFinished(int courseId, int type, int finishedId) {
		CourseProgressModel m = queryFinished(courseId);
		if (m == null) {
			m = new CourseProgressModel();
			m.setCourseId(courseId);
		}
		
		switch (type) {
		case 1 :
			// An item already recorded returns true without writing, so saving the same id twice
			// costs only one query.
			if (m.hasWareFinished(finishedId)) return true;
			m.finishWare(finishedId);
			break;
		case 3 :
			if (m.hasExamFinished(finishedId)) return true;
			m.finishExam(finishedId);
			break;
		case 2 :
			if (m.hasHomeworkFinished(finishedId)) return true;
			m.finishHomework(finishedId);
			break;
		}
		
		return saveModel(m);
	}
	
	private boolean saveModel(CourseProgressModel model) {
		// Copying the stored row's id makes createOrUpdate update that row instead of inserting a
		// second one for the same course.
		CourseProgressModel localM = queryFinished(model.getCourseId());
		if (localM != null) {
			model.setId(localM.getId());
		}
		
		Dao.CreateOrUpdateStatus status;
		try {
			status = dao.createOrUpdate(model);
		} catch (SQLException e) {
			return false;
		}
		
		// Success is any create, any update or any changed line; a null status counts as failure.
		return status != null && (status.isCreated() || status.isUpdated() || status.getNumLinesChanged() > 0);
		
	}

	@Override
	public SparseArray<CourseProgressModel> queryFinishedByCourse() {
		SparseArray<CourseProgressModel> sa = new SparseArray<CourseProgressModel>();
		List<CourseProgressModel> list = queryFinished();
		if (list != null) {
			// If two rows share a course id, the later one in the list replaces the earlier in the
			// map. On a query error the map is empty.
			for (CourseProgressModel m : list) {
				sa.put(m.getCourseId(), m);
			}
		}
		
		return sa;
	}
}
