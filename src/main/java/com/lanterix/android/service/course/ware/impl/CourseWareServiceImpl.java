/*
 * Serves courseware data for a course. On its first unfiltered page, getCourseWare fetches the
 * full list from the server, numbers it, caches it in the local CourseWare table and builds the
 * unit list; every call then pages from that table. getUnits hands back the unit list kept from
 * that fetch. Frame, exercise and praise calls build URLs under the "course" path and use the
 * inherited getObject, getList and getJson helpers, and submitExer writes the same cache key that
 * checkExer reads. getExerResult turns raw exercise JSON into an ExerResult that carries an error
 * message instead of being null.
 */
package com.lanterix.android.service.course.ware.impl;

import android.util.Log;

import com.lanterix.android.app.BaseDao;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.DBHelper;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.model.BaseData;
import com.lanterix.android.app.model.ErrorInfo;
import com.lanterix.android.service.course.course.model.Unit;
import com.lanterix.android.service.course.ware.CourseWareService;
import com.lanterix.android.service.course.ware.model.CourseWare;
import com.lanterix.android.service.course.ware.model.CourseWareModel;
import com.lanterix.android.service.course.ware.model.ExerModel;
import com.lanterix.android.service.course.ware.model.ExerResult;
import com.lanterix.android.service.course.ware.model.FrameInfo;
import com.lanterix.android.service.course.ware.model.Praise;

import java.util.HashSet;
import java.util.List;

public class CourseWareServiceImpl extends BaseService implements
		CourseWareService {
	private static CourseWareService instance = null;

	public CourseWareServiceImpl() {
	}

	/**
	 * Set only by getCourseWare when a first unfiltered page is fetched successfully. getUnits
	 * returns null until then, and afterwards returns the value from the last such fetch.
	 */
	private List<Unit> units = null;

	@Override
	public CourseWareModel getCourseWare(int rootCourseId, int page, int pageSize,
			int unitId) {
		CourseWareModel cw = new CourseWareModel();
		BaseDao<CourseWare, Integer> cwDao = DBHelper.singleInstance()
				.getBaseDao(CourseWare.class);
		// Only the first unfiltered page contacts the server; any other page or unit filter reads
		// what an earlier first-page call stored in the database.
		if (page == 1 && unitId == -1) {// 首次请求,同时取所有课件列表
			String url = getFullUrl(rootCourseId + "/coursewares");
			CourseWareModel cwm = getObject(url, CourseWareModel.class,
					unionInt(COURSEWARE_LIST, rootCourseId));
			Log.i("接口", "取课件信息：" + (cwm == null ? "失败" : "成功"));
			if (cwm != null) {
				// Progress and count are copied only here, so later pages return a model with just
				// the coursewares set.
				cw.setCoursewareProgress(cwm.getCoursewareProgress());// 总进度
				cw.setCoursewareCount(cwm.getCoursewareCount());// 课件总数
				List<CourseWare> cws = cwm.getCoursewares();
				// 在更新缓存前要先为课件赋访问序号,然后生成课件章节列表
				if (cws != null && cws.size() > 0) {
					HashSet<Integer> uids = new HashSet<Integer>();
					int maxUnit = 0;
					for (int i = 0; i < cws.size(); i++) {
						CourseWare c = cws.get(i);
						// The list position becomes ordno, which the later getPage calls order by.
						// Example: three coursewares in units 2, 1 and 2 get ordno 0, 1 and 2,
						// uids {1, 2} and maxUnit 2.
						c.setOrdno(i);
						int unit = c.getUnit();
						uids.add(unit);
						if (unit > maxUnit)
							maxUnit = unit;
					}
					units = getUnits(uids, maxUnit);// 生成章节
				} else {
					units = getUnits(null, 0);
				}
				//缓存到数据库
				cwDao.refreshAll(cws);
				Log.i("接口", "生成课件章节：" + (units == null ? -1 : units.size()));
			}
		}
		// 按要求取当前课件列表并设置
		List<CourseWare> cws;
		// With unitId -1 the page is filtered by course only; otherwise it is filtered by both
		// unit and course, still ordered by ordno.
		if (unitId == -1) {
			cws = cwDao.getPage(page, pageSize, "courseId", rootCourseId,
					"ordno", true);
		} else {
			cws = cwDao.getPage(page, pageSize, new String[] { "unit",
					"courseId" }, new Object[] { unitId, rootCourseId }, "ordno",
					true);
		}
		Log.i("接口", "取课件列表(章节" + unitId + ",页码" + page + ")："
				+ (cws == null ? -1 : cws.size()));
		cw.setCoursewares(cws);
		return cw;
	}

	@Override
	public List<Unit> getUnits() {
		Log.i("接口", "获取课件章节：" + (units == null ? -1 : units.size()));
		return units;
	}

	@Override
	public List<FrameInfo> getFrameInfo(int courseWareId) {
		String url = getFullUrl("courseware/" + courseWareId + "/frames");
		List<FrameInfo> fis = getList(url, FrameInfo.class,
				unionInt(COURSEWARE_FRAMEINFO, courseWareId));
		Log.i("接口", "取课件帧信息：" + (fis == null ? -1 : fis.size()));
		return fis;
	}

	@Override
	public ExerModel getExers(int courseId, int courseWareId) {
		String url = getFullUrl(courseId + "/courseware/" + courseWareId
				+ "/exercise/list");
		ExerModel re = getObject(url, ExerModel.class,
				unionInt(COURSEWARE_EXER, courseWareId));
		Log.i("接口", "取课件习题列表：" + (re == null ? "失败" : "成功"));
		return re;
	}

	@Override
	public ExerResult submitExer(int courseId, int courseWareId, int correct,
			int score, int type) {
		String url = getFullUrl(courseId + "/courseware/" + courseWareId
				+ "/exercise/submit?type=" + type + "&correct=" + correct
				+ "&score=" + score);
		String json = getJson(url);
		// The raw reply is stored under this courseware's COURSEWARE_EXER_RESULT key before
		// parsing. checkExer passes the same key to getJson.
		updateCache(unionInt(COURSEWARE_EXER_RESULT, courseWareId),
				json);
		ExerResult re = getExerResult(json);
		Log.i("接口", "提交习题：" + (re.getMessage() != null ? re.getMessage() : "成功"));
		return re;
	}

	@Override
	public ExerResult checkExer(int courseId, int courseWareId) {
		String url = getFullUrl(courseId + "/courseware/" + courseWareId
				+ "/exercise/result");
		String json = getJson(url, unionInt(
				COURSEWARE_EXER_RESULT, courseWareId));
		ExerResult re = getExerResult(json);
		Log.i("接口", "查看习题结果：" + (re.getMessage() != null ? re.getMessage() : "成功"));
		return re;
	}

	/**
	 * Never returns null: the result is either the parsed ExerResult or a new one whose message
	 * says what went wrong, and the log lines in submitExer and checkExer depend on that. Null or
	 * blank JSON gives "网络异常", an unparseable reply gives "数据异常", an unsuccessful reply gives the
	 * server's error message, and any other case with no result gives "结构异常".
	 */
	private ExerResult getExerResult(String json) {
		String error = null;
		ExerResult result = null;
		if (json == null || json.trim().length() == 0)
			error = "网络异常";
		else {
			BaseData data = null;
			try {
				data = g.fromJson(json, BaseData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (data == null)
				error = "数据异常";
			else if (!data.isSuccess()) {
				ErrorInfo ei = data.getError();
				if (ei != null)
					error = ei.getMessage();
			} else {
				try {
					// The data part is serialized back to JSON and parsed again, turning the
					// generic value into an ExerResult.
					result = g.fromJson(g.toJson(data.getData()),
							ExerResult.class);
				} catch (Exception e) {
					Log.e("接口", e.toString());
				}
			}
		}
		// This also covers a failed reply whose error info is missing or blank; such a reply ends
		// up with "结构异常".
		if (result == null) {
			if (error == null || error.trim().length() == 0)
				error = "结构异常";
			result = new ExerResult();
			result.setMessage(error);
		}
		return result;
	}

	@Override
	public void traceCoursewareDownload(int courseId, int courseWareId) {
		// The device value from StuApp.getMIEI is URL-encoded; the reply is fetched and discarded.
		String url = getTraceUrl("course/" + courseId + "/courseware/"
				+ courseWareId + "/download?device="
				+ toURL(StuApp.getMIEI()));
		getJson(url);
	}

	@Override
	public void traceCoursewareOpen(int courseId, int courseWareId) {
		String url = getTraceUrl("course/" + courseId + "/courseware/"
				+ courseWareId + "/open?device=" + toURL(StuApp.getMIEI()));
		getJson(url);
	}

	@Override
	public void deleteExer(int courseId, int courseWareId, int type) {
		String url = getFullUrl(courseId + "/courseware/" + courseWareId
				+ "/exercise/delete?type=" + type);
		getJson(url);
	}

	@Override
	public Praise praise(int courseId, int courseWareId) {
		String url = getFullUrl(courseId + "/courseware/" + courseWareId
				+ "/praise");
		// Passes key 0L, the same value the discussion service uses for pages after the first.
		return getObject(url, Praise.class, 0L);
	}

	/**
	 * Creates the instance on the first call and returns it afterwards, so the units field lives
	 * as long as that instance does.
	 */
	public static CourseWareService getInstance() {
		if (instance == null) {
			instance = new CourseWareServiceImpl();
		}
		return instance;
	}

	private final String REST_COURSE = "course";

	/**
	 * Example: getFullUrl("12/coursewares") becomes toFullUrl("course/12/coursewares").
	 */
	private String getFullUrl(String path) {
		return toFullUrl(REST_COURSE + "/" + path);
	}

}
