/*
 * Implements the personal-data calls as a singleton on top of BaseService. Each method builds a
 * relative path, turns it into a full address with toFullUrl and hands it to a base fetch helper
 * such as getObject, getList, getPageData or getBaseData, then logs the outcome. A cache id picks
 * which responses are kept for sync: first pages and home pages get one, while searches and
 * settings pass 0. privacy also writes the returned settings into the global user data.
 */
package com.lanterix.android.service.personal.impl;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.globaldata.UserInfoDataHolder;
import com.lanterix.android.app.model.BaseData;
import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.service.personal.PersonalService;
import com.lanterix.android.service.personal.model.ChatGroupData;
import com.lanterix.android.service.personal.model.HomePage;
import com.lanterix.android.service.personal.model.Privacy;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;

/**
 * 个人数据的接口实现
 */
public class PersonalServiceImpl extends BaseService implements PersonalService {

	private PersonalServiceImpl(){}
	private static PersonalService instance = null;
	/**
	 * Builds the instance lazily on the first call; every later call returns that same object.
	 */
	public static PersonalService getInstance() {
		if(instance == null) {
			instance = new PersonalServiceImpl();
		}
		return instance;
	}

	@Override
	public boolean updateProfile(int gender, String birthday, String city, File file) {
		String u = "user/profile/update";
		RequestParams p = getRPWithUserInfo();
		p.put("gender", String.valueOf(gender));
		p.put("birthday", birthday);
		p.put("city", city);
		// A file switches the request to the upload endpoint, but only if attaching it succeeds;
		// when put throws, the plain profile update is sent without the file.
		if(file != null) {
			try {
				p.put("file", file);
				u = "profile/upload";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String url = toFullUrl(u);
		String result = post(url, p);
		// A null or blank reply counts as failure, and so does a reply that cannot be parsed into
		// BaseData.
		if(result != null && result.trim().length() != 0) {
			BaseData bd = toBaseData(result);
			return bd == null ? false : bd.isSuccess();
		}
		return false;
	}

	@Override
	public String updatePassword(String password, String newpassword) {
		// Both the old and the new password go through toMD5 before they are put in the query
		// string, so the plain text is never sent in the URL.
		String url = toFullUrl("user/password/update?password="+toMD5(password)+"&newpassword="+toMD5(newpassword));
		String info = getErrorInfo(url);
		Log.i("接口", "更新密码："+info);
		return info;
	}

	@Override
	public HomePage getHomePage(int fid) {
		HomePage data = null;
		// A fid of 0 or below, or one equal to the current user's id, selects the user's own home
		// page. Any other fid is fetched as another user's page, with the extra true flag passed
		// to getObject.
		if(fid <= 0 || fid == getUserId()) {//我的个人主页
			String url = toFullUrl("user/my/home");
			data = getObject(url, HomePage.class, unionInt(PERSONAL_HOMEPAGE, fid));
			Log.i("接口", "取我的个人主页："+(data == null ? "失败" : "成功"));
		} else {//好友的个人主页
			String url = toFullUrl("user/friend/home?fid="+fid);
			data = getObject(url, HomePage.class, unionInt(PERSONAL_HOMEPAGE, fid), true);
			Log.i("接口", "取他人的个人主页："+(data == null ? "失败" : "成功"));
		}
		return data;
	}

	@Override
	public boolean feedback(String content) {
		String url = toFullUrl("user/feedback?content="+toURL(content));
		BaseData data = getBaseData(url);
		return data == null ? false : data.isSuccess();
	}

	@Override
	public boolean privacy(int dp, int dt, int dm) {
		String url = toFullUrl("user/privacy/setting?dp="+dp+"&dt="+dt+"&dm="+dm);
		//不同步
		Privacy data = getObject(url, Privacy.class, 0);
		// On failure the method returns false and leaves the global privacy settings as they were.
		if(data == null) return false;
		UserInfoDataHolder info = getUser();
		//邀请译员的设置沿用当前全局的值
		data.setCanBeInvite(info.getPrivacy().getCanBeInvite());
		info.setPrivacy(data);//刷新全局的用户隐私设置
		return true;
	}

	@Override
	public List<CourseModel> getMyCourses() {
		String url = toFullUrl("course/myselected/list");
		// Starts at 0 and is passed into getList, which may write a sync time into it. Only a
		// positive time is then recorded through nofity, so a time left at 0 records nothing.
		Timestamp time = new Timestamp(0);
		List<CourseModel> courses = getList(url, CourseModel.class, COURSE_MINE, time);
		long t = time.getTime();
		Log.i("接口", "取我的课程："+(courses == null ? -1 : courses.size())+","+t);
		if(t > 0) nofity.setTimeOfCourse(t);
		return courses;
	}

	@Override
	public List<CourseModel> searchMyCourses(String search) {
		String s = "course/myselected/list?search=";
		// A null or blank search leaves the query ending in "search=". Otherwise the trimmed text
		// is URL-encoded, so "  math " is sent as "math".
		if(search != null && search.trim().length() != 0) {
			s += toURL(search.trim());
		}
		String url = toFullUrl(s);
		List<CourseModel> data = getList(url, CourseModel.class, 0);
		Log.i("接口", "搜索我的课程("+search+")："+(data == null ? -1 : data.size()));
		return data;
	}

	@Override
	public List<CourseModel> getOtherCourses(int fid, int p) {
		String url = toFullUrl("course/other/list?fid="+fid+"&p="+p);
		// Only page 1 gets a cache key built from COURSE_OTHER and fid; page 2 and later pass 0
		// and are not cached.
		long cacheId = (p == 1 ? unionInt(COURSE_OTHER, fid) : 0);//首页同步
		List<CourseModel> data = getPageData(url, CourseModel.class, cacheId);
		Log.i("接口", "取好友的课程："+(data == null ? -1 : data.size()));
		return data;
	}

	@Override
	public ChatGroupData getChatGroup(int p, long from) {
		String url = toFullUrl("msg/chat/group?p="+p+"&from="+from);
		// Only the first page is cached under NEWS_PRIVATE_MESSAGE_GROUP; later pages pass 0.
		long cacheId = (p == 1 ? NEWS_PRIVATE_MESSAGE_GROUP : 0);//首页同步
		ChatGroupData data = getBaseData(url, ChatGroupData.class, cacheId);
		Log.i("接口", "取私信分组列表："+(data == null ? "失败" : data.getCount()));
		return data;//全局数据不修改
	}

	@Override
	public int deleteChatWith(int fid) {
		String url = toFullUrl("msg/chat/with"+fid+"/group/delete");
		// Returns the int from getResult as it comes and logs it, with no other handling of
		// failure.
		int result = getResult(url);
		Log.i("接口", "删除整组彩信("+fid+")："+result);
		return result;
	}
}
