/*
 * Fetches square data: each method builds a relative URL, passes it with a cache key to
 * BaseService's getList or getObject, logs the outcome and returns the result or null. One lazily
 * created instance is shared. Page 1 of the paged calls gets a unionInt key and later pages get
 * 0L.
 */
package com.lanterix.android.service.square.impl;

import android.util.Log;

import com.lanterix.android.app.BaseService;
import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.service.square.SquareService;
import com.lanterix.android.service.square.model.CourseRecommend;
import com.lanterix.android.service.square.model.WwkCategory;
import com.lanterix.android.service.square.model.WwkCourse;
import com.lanterix.android.service.square.model.WwkList;

import java.sql.Timestamp;
import java.util.List;

public class SquareServiceImpl extends BaseService implements SquareService {
	private static SquareService instance = null;

	private SquareServiceImpl() {
	}

	/**
	 * The first call creates the instance and every later call returns it; the private constructor
	 * leaves this as the only way in.
	 */
	public static SquareService getInstance() {
		if (instance == null) {
			instance = new SquareServiceImpl();
		}
		return instance;
	}

	@Override
	public List<CourseRecommend> getCourseRecommend() {
		String url = toFullUrl("course/recommend");
		Timestamp t = new Timestamp(0);
		List<CourseRecommend> re = getList(url, CourseRecommend.class,
				COURSE_RECOMMAND, t);
		// t starts at 0 and is handed to getList before it is read, so 0 is recorded unless
		// getList changes it.
		nofity.setTimeOfCourseRecommend(t.getTime());
		// A null result is logged as -1, which sets it apart from an empty list's 0.
		Log.i("接口", "取推荐课程：" + (re == null ? -1 : re.size()));
		return re;
	}

	@Override
	public List<WwkCategory> getWwkCategories() {
		String url = toFullUrl("wwk/categories");
		List<WwkCategory> re = getList(url, WwkCategory.class,
				WWK_CATEGORIES);
		Log.i("接口", "取微微课分类列表：" + (re == null ? -1 : re.size()));
		return re;
	}

	@Override
	public WwkList getWwkList(int category, int p) {
		String url = toFullUrl("wwk/list?category=" + category + "&p=" + p);
		// 只缓存第一页
		long cacheId = p == 1 ? unionInt(WWK_LIST, category)
				: 0L;
		WwkList re = getObject(url, WwkList.class, cacheId);
		Log.i("接口", "取微微课每日练习列表：" + (re == null ? "失败" : "成功"));
		return re;
	}

	// 取微微课课程
	@Override
	public List<CourseModel> getWwkCourse(int wwkc, int p) {
		String url = toFullUrl("wwk/related/courses/c0?p=" + p + "&wwkc=" + wwkc);
		// Page 1 key combines WWK_COURSE with wwkc; this prefix must differ from the list key so entries
		// do not collide.
		long cacheId = p == 1 ? unionInt(WWK_COURSE, wwkc)
				: 0L;
		WwkCourse re = getObject(url, WwkCourse.class, cacheId);
		Log.i("接口", "取微微课课程列表：" + (re == null ? "失败" : "成功"));
		// A null response gives null rather than an empty list; otherwise the courses are
		// unwrapped from the response's page data.
		return re == null ? null : re.getPageData();
	}

}
