/*
 * Wraps the course web API for the app: each public method builds a URL from its arguments,
 * fetches and converts the response through the inherited BaseService helpers, logs the outcome
 * and returns the model. Some results are cached under ids derived from the request, and first
 * pages get their own cache id. The two sync methods store homework and exam lists in the local
 * database and also keep the unit lists in fields, which the unit getters return later. Category
 * data is read only from the cache that refreshCourseCategory fills, so a refresh must run before
 * getCategories can show more than the "全部" entry.
 */
package com.lanterix.android.service.course.course.impl;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lanterix.android.app.BaseDao;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.DBCache;
import com.lanterix.android.app.DBCacheDao;
import com.lanterix.android.app.DBHelper;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.model.BaseData;
import com.lanterix.android.app.model.ErrorInfo;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.model.Answer;
import com.lanterix.android.service.course.course.model.CourseCategory;
import com.lanterix.android.service.course.course.model.CourseComment;
import com.lanterix.android.service.course.course.model.CourseList;
import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.service.course.course.model.Exam;
import com.lanterix.android.service.course.course.model.ExamModel;
import com.lanterix.android.service.course.course.model.ExerciseModel;
import com.lanterix.android.service.course.course.model.Homework;
import com.lanterix.android.service.course.course.model.HomeworkModel;
import com.lanterix.android.service.course.course.model.HomeworkResult;
import com.lanterix.android.service.course.course.model.MemberRank;
import com.lanterix.android.service.course.course.model.Unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

//课程服务实现类
public class CourseServiceImpl extends BaseService implements CourseService {

	/**
	 * Created lazily by getInstance on its first call; every later call returns the same object.
	 */
	private static CourseService instance = null;//单例
	/**
	 * Null until syncExams runs; each sync replaces it, and getExamUnits returns it.
	 */
	private List<Unit> examUnits = null;//资料章节
	private final String REST_COURSE = "course";

	private CourseServiceImpl() { }

	//得到实例
	public static CourseService getInstance() {
		if (instance == null) {
			instance = new CourseServiceImpl();
		}
		return instance;
	}

	//取课程列表
	@Override
	public List<CourseModel> getCourses(int category, int page, int order, int open) {
		String url = toFullUrl("course/open/list/c" + category + "?p=" + page + "&order=" + order + "&open=" + open);
		// Only the first page gets a cache id, one per category: category 5, page 1 gives 200305,
		// while page 2 of any category passes 0L.
		long cacheId = (page == 1) ? 200300 + category : 0L;//缓存id
		List<CourseModel> re = getPageData(url, CourseModel.class, cacheId);
		Log.i("接口", "取课程列表：" + (re == null ? -1 : re.size()));
		return re;
	}

	//搜课程列表
	@Override
	public CourseList searchCourses(int category, int page, int order, int open,
			String search) {
		// The search parameter is always present; an empty or blank search leaves it with no
		// value, and otherwise the trimmed text is URL-encoded.
		String s = "course/open/list/c" + category + "?p=" + page + "&order=" + order + "&open=" + open + "&search=";
		if (search != null && search.trim().length() != 0) {
			s += toURL(search.trim());
		}
		String url = toFullUrl(s);
		CourseList re = getObject(url, CourseList.class, 0L);
		Log.i("接口", "搜课程列表(" + search + ")：" + (re == null ? -1 : re.getRecordCount()));
		return re;
	}

	//取课程分类
	@Override
	public List<CourseCategory> getCategories() {
		// Reads only the local cache and makes no network call; when nothing is cached or the JSON
		// does not convert, the result holds just the "全部" entry.
		DBCache cache = DBCacheDao.getDBCache(COURSE_CATEGORY_XZB);//缓存id
		List<CourseCategory> re = null;
		if (cache != null) {
			re = toList(cache.getJson(), CourseCategory.class);//缓存json转换
		}
		if (re == null) {
			re = new ArrayList<CourseCategory>();
		}
		//先放入“全部”分类
		CourseCategory all = new CourseCategory();
		// The "全部" entry has id 0 and level 2, while top-level categories added by addChild get
		// level 0.
		all.setId(0);
		all.setLevel(2);
		all.setTitle("全部");
		List<CourseCategory> cc = new ArrayList<CourseCategory>();
		cc.add(all);
		// Flattens the category tree into cc after the "全部" entry, so the caller gets a single
		// list in which nesting is shown only by level.
		addChild(cc, re, 0);
		Log.i("接口", "取课程分类：" + (cc == null ? -1 : cc.size()));
		return cc;
	}
	//添加所有子分类
	private void addChild(List<CourseCategory> parent, List<CourseCategory> child, int level) {
		// Flattens the tree depth first, writing each node's level into the node itself; for root
		// A with child B the list grows by A (level 0) and then B (level 1), before A's next
		// sibling.
		if (parent == null || child == null || child.size() == 0) {
			return;
		}
		for (CourseCategory c : child) {
			c.setLevel(level);//设置分类级别
			parent.add(c);//添加到list
			addChild(parent, c.getList(), level + 1);//添加所有子分类
		}
	}

	//刷新课程分类
	@Override
	public void refreshCourseCategory() {
		String url = toFullUrl("course/category/xzb/list");
		String json = getJson(url);
		if (json != null) {
			// The raw JSON is stored under COURSE_CATEGORY_XZB, which is the id that getCategories reads.
			DBCacheDao.updateCache(COURSE_CATEGORY_XZB, json);//更新课程分类缓存
			Log.i("接口", "更新缓存：课程分类");
			// Runs only when the request returned JSON, so a failed refresh keeps the old cache
			// and the old time.
			nofity.setTimeOfCourseCategory(getTimeFromResponse(json));//设置服务器时间缓存
		}
	}

	//取课程详情
	@Override
	public CourseModel getCourse(int courseId) {
		String url = toFullUrl("course/list/infos?cid=" + courseId);
		long cacheId = unionInt(COURSE_DETAIL, courseId);//缓存id
		CourseModel re = getObject(url, CourseModel.class, cacheId, true);
		Log.i("接口", "取课程详情：" + (re == null ? "失败" : "成功"));
		return re;
	}

	//添加课程
	@Override
	public int addCourse(int courseId) {
		String url = toFullUrl("course/list/add?cid=" + courseId);
		int re = getResult(url);
		Log.i("接口", "添加课程：" + re);
		return re;
	}

	//删除课程
	@Override
	public int deleteCourse(int courseId) {
		String url = toFullUrl("course/list/delete?cid=" + courseId);
		int re = getResult(url);
		Log.i("接口", "删除课程：" + re);
		return re;
	}

	//评分
	@Override
	public CourseComment setCourseComment(int courseId, int star) {
		String url = toFullUrl("course/comment?course=" + courseId + "&star=" + star);
		CourseComment re = getObject(url, CourseComment.class, 0L);
		Log.i("接口", "评分：" + (re == null ? "失败" : "成功"));
		return re;
	}

	//取课程成员排名
	@Override
	public MemberRank getMembers(int courseId, int p) {
		String url = toFullUrl("course/ranking/list?cid=" + courseId + "&p=" + p);
		// Only the first ranking page is cached, with one id per course; later pages pass 0L.
		long cacheId = (p == 1) ? unionInt(COURSE_MEMEBER, courseId) : 0L;//缓存id
		MemberRank data = getObject(url, MemberRank.class, cacheId);
		Log.i("接口", "取课程成员排名：" + (data == null ? "失败" : "成功"));
		return data;
	}

	//################################################################################
	//取作业的习题列表
	@Override
	public ExerciseModel getExercise(int cid, int hwid) {
		String url = toFullUrl("course/" + cid + "/homework/" + hwid + "/exercises");
		long cacheId = unionInt(HOMEWORK_EXERCISE, hwid);//缓存id
		ExerciseModel em = getObject(url, ExerciseModel.class, cacheId);
		Log.i("接口", "取作业的习题列表：" + (em == null ? "失败" : "成功"));
		return em;
	}

	//从本地数据库取作业列表
	@Override
	public List<Homework> getHomeworks(int courseId, int page, long pageSize, int unit) {
		BaseDao<Homework, Integer> baseDao = DBHelper.singleInstance().getBaseDao(Homework.class);
		List<Homework> data = null;
		// A unit of -1 selects every unit of the course; any other value also filters on unit.
		// Both queries sort on ordno, which syncHomework sets from the server's list order.
		if (unit == -1) {
			data = baseDao.getPage(page, pageSize, "courseId", courseId, "ordno", true);
		} else {
			data = baseDao.getPage(page, pageSize, new String[] { "unit", "courseId" },
					new Object[] { unit, courseId }, "ordno", true);
		}
		return data;
	}
	//从网络取作业列表
	private HomeworkModel getHomeworks(int courseId) {
		String url = getFullUrl(courseId + "/homework/list");
		long cacheId = unionInt(HOMEWORK_LIST, courseId);//缓存id
		HomeworkModel hm = getObject(url, HomeworkModel.class, cacheId);
		List<Homework> data = null;
		if (hm != null) {
			data = hm.getHomeworks();
		}
		Log.i("接口", "取作业列表：" + (data == null ? -1 : data.size()));
		return hm;
	}

	//提交作业答案
	@Override
	public HomeworkResult submitHomework(int cid, int hwid, int correctCount, int score,
			List<Answer> answer,
			int answerCount) {
		String url = getRestUrl("homework/submit");
		RequestParams rp = new RequestParams();
		rp.put("cid", String.valueOf(cid));
		rp.put("hwid", String.valueOf(hwid));
		rp.put("correct", String.valueOf(correctCount));
		rp.put("score", String.valueOf(score));
		// A null answer list leaves out the answer field. If serializing the list throws, the
		// error is logged and the field is also left out.
		if (answer != null) {
			try {
				rp.put("answer", g.toJson(answer));//注意：会将“答案列表”转换为json
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
		}
		rp.put("answerCount", String.valueOf(answerCount));
		
		String json = post(url, rp, true);
		// Stores the raw response under the same id that checkHomework reads, so a later check can
		// return the result of this submission.
		updateCache(unionInt(HOMEWORK_RESULT, hwid), json);//更新网络缓存
		HomeworkResult re = getHomeworkResult(json); //（同查看作业结果）
		// getHomeworkResult never returns null, so re.getMessage() is safe here; a non-null
		// message means the submission failed.
		Log.i("接口", "提交作业：" + (re.getMessage() != null ? re.getMessage() : "成功"));
		return re;
	}

	//查看作业结果
	@Override
	public HomeworkResult checkHomework(int cid, int hwid) {
		String url = getFullUrl(cid + "/homework/" + hwid + "/result");
		long cacheId = unionInt(HOMEWORK_RESULT, hwid);//缓存id
		String json = getJson(url, cacheId);
		HomeworkResult re = getHomeworkResult(json);
		Log.i("接口", "查看作业结果：" + (re.getMessage() != null ? re.getMessage() : "成功"));
		return re;
	}
	//结构化作业结果
	private HomeworkResult getHomeworkResult(String json) {
		String error = null;//出错信息
		HomeworkResult result = null;
		if (json != null && json.trim().length() != 0) {
			BaseData data = null;
			try {
				data = g.fromJson(json, BaseData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (data == null) {
				error = "数据异常";
			} else if (!data.isSuccess()) {
				ErrorInfo ei = data.getError();
				if (ei != null) {
					error = ei.getMessage();
				}
			} else {
				try {
					// The data field has already been parsed into a generic object, so it is
					// serialized again and read back as HomeworkResult.
					result = g.fromJson(g.toJson(data.getData()), HomeworkResult.class);
				} catch (Exception e) {
					Log.e("接口", e.toString());
				}
			}
		} else {
			error = "网络异常";
		}
		if (result == null) {
			if (error == null || error.trim().length() == 0) {
				error = "结构异常";
			}
			result = new HomeworkResult();
			result.setMessage(error);
		}
		return result;
	}


	//=================================================
	//同步课程资料（返回：总数）
	@Override
	public int syncExams(int courseId) {
		String url = getFullUrl(courseId + "/exam/list");
		ExamModel em = getObject(url, ExamModel.class, unionInt(EXAM_LIST, courseId));
		List<Exam> data = null;
		if (em != null) {
			data = em.getExaminations();
		}

		//处理课程资料章节
		if (data != null && data.size() > 0) {//为获取存在的章节
			HashSet<Integer> uids = new HashSet<Integer>();
			int maxUnit = 0;
			for (int index = 0; index < data.size(); index++) {
				Exam ex = data.get(index);
				int u = ex.getUnit();
				uids.add(u);//存在的章节
				if (u > maxUnit) {//计算最大的章节
					maxUnit = u;
				}
			}
			examUnits = getUnits(uids, maxUnit);//生成章节
		} else {//无课程资料
			examUnits = getUnits(null, 0);//生成章节
		}
		
		BaseDao<Exam, Integer> examDao = DBHelper.singleInstance().getBaseDao(Exam.class);
		// Runs even when data is null, that is, when the fetch failed or the course has no exams.
		examDao.refreshAll(data);
		
		Log.i("接口", "资料入库：" + (data == null ? -1 : data.size())
				+ "，生成资料章节：" + (examUnits == null ? -1 : examUnits.size()));
		// The count comes from the server model, not from the size of the list; a failed fetch
		// returns 0.
		return em == null ? 0 : em.getExaminationCount();
	}
	//从本地数据库列出资料
	@Override
	public List<Exam> getExams(int courseId, int page, int pageSize, int unit, int orderby) {
		BaseDao<Exam, Integer> examDao = DBHelper.singleInstance().getBaseDao(Exam.class);
		// orderby 1 sorts by unit with the ascending flag true; any other value sorts by ordno
		// with the flag false.
		String orderBy = (orderby == 1) ? "unit" : "ordno";
		boolean asc = (orderby == 1) ? true : false;
		List<Exam> data = null;
		if (unit == -1) {
			data = examDao.getPage(page, pageSize, "courseId", courseId, orderBy, asc);
		} else {
			data = examDao.getPage(page, pageSize, new String[] { "unit", "courseId" },
					new Object[] { unit, courseId }, orderBy, asc);
		}
		
		Log.i("接口", "取资料列表(章节" + unit + ",页码" + page + ")：" + (data == null ? -1 : data.size()));
		return data;
	}
	//取课程资料章节
	@Override
	public List<Unit> getExamUnits() {
		// Returns null until syncExams has run in this process.
		Log.i("接口", "获取资料章节：" + (examUnits == null ? -1 : examUnits.size()));
		return examUnits;
	}



	//构建完整的url
	private String getFullUrl(String path) {
		return toFullUrl("course/" + path);
	}
	//构建完整的rest url
	private String getRestUrl(String path) {
		return toRestUrl("course/" + path);
	}


	//################################################

	private List<Unit> homeworkUnits = null;
	@Override
	public List<Unit> getHomeworkUnits() {
		Log.i("接口", "获取作业章节：" + (homeworkUnits == null ? -1 : homeworkUnits.size()));
		return homeworkUnits;
	}
	//同步作业信息（返回作业进度或总数，用户类型）
	@Override
	public int[] syncHomework(int courseId) {
		HomeworkModel hm = getHomeworks(courseId);
		List<Homework> homeworks = (hm == null) ? null : hm.getHomeworks();
		int progress = (hm == null) ? 0 : hm.getHomeworkProgress();

		BaseDao<Homework, Integer> baseDao = DBHelper.singleInstance().getBaseDao(Homework.class);
		
		//处理作业章节
		if (homeworks != null && homeworks.size() > 0) {//为获取存在的章节
			HashSet<Integer> uids = new HashSet<Integer>();
			int maxUnit = 0;
			for (int index = 0; index < homeworks.size(); index++) {
				Homework hw = homeworks.get(index);
				// Stores each homework's position in the server list, so local pages sorted on
				// ordno keep the server's order.
				hw.setOrdno(index);
				int u = hw.getUnit();
				uids.add(u);//存在的章节
				if (u > maxUnit) {//计算最大的章节
					maxUnit = u;
				}
			}
			homeworkUnits = getUnits(uids, maxUnit);//生成章节
		} else {//无作业
			homeworkUnits = getUnits(null, 0);//生成章节
		}
		
		// Runs even when homeworks is null, after the unit list has been rebuilt.
		baseDao.refreshAll(homeworks);
		Log.i("接口", "生成作业章节：" + (homeworkUnits == null ? -1 : homeworkUnits.size()));
		// Index 0 is the progress, and index 1 is the user type. The user type is -1 when
		// the request failed.
		return new int[] { progress, hm == null ? -1 : hm.getUserType() };
	}
	//资料下载统计
	@Override
	public void traceExamDownload(int cid, int eid) {
		// Sends the device identifier URL-encoded in the query and ignores the response.
		String url = getTraceUrl("course/" + cid + "/exam/" + eid + "/download?device="+ toURL(StuApp.getMIEI()));
		getJson(url);
	}
	//取作业的用户列表
	@Override
	public List<User> getHomeworkUsers(int cid, int hwid, int hwt, int p) {
		String url = getFullUrl(cid + "/homework/" + hwid + "/answer/users?hwt=" + hwt + "&p=" + p);
		// Only page 1 of the user list is cached, with one id per homework; later pages pass 0L.
		long cacheId = (p == 1) ? unionInt(HOMEWORK_USERS, hwid) : 0L;//缓存id
		List<User> data = getList(url, User.class, cacheId);
		Log.i("接口", "取作业的用户列表：" + (data == null ? -1 : data.size()));
		return data;
	}
	//取用户的答题详情
	@Override
	public ExerciseModel getAnswerInfo(int cid, int hwid, int auid, int hwt) {
		String url = getFullUrl(cid + "/homework/" + hwid + "/" + auid + "/answer/info?hwt=" + hwt);
		// Answer details are fetched with cache id 0L, unlike the exercise list, which is cached
		// per homework.
		ExerciseModel ai = getObject(url, ExerciseModel.class, 0L);
		Log.i("接口", "取用户的答题详情：" + (ai == null ? "失败" : "成功"));
		return ai;
	}
}
