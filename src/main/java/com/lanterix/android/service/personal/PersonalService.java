/*
 * Declares the personal-data calls: profile and password updates, home pages, feedback, privacy
 * settings, course lists and private-message groups. Each call returns a result object, a flag, a
 * message or a count, and the caller checks it for failure.
 */
package com.lanterix.android.service.personal;

import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.service.personal.model.ChatGroupData;
import com.lanterix.android.service.personal.model.HomePage;

import java.io.File;
import java.util.List;

/**
 * 个人数据的接口
 */
public interface PersonalService {
	public boolean updateProfile(int gender, String birthday, String city, File file);//更新个人用户信息及头像
	public String updatePassword(String password, String newpassword);//更新密码，返回错误消息
	public HomePage getHomePage(int fid);//取我的或指定朋友的个人主页信息
	public boolean feedback(String content);//意见反馈
	public boolean privacy(int dp, int dt, int dm);//隐私设置
	public List<CourseModel> getMyCourses();//取全部我选修的课程（一次性取，差异同步）
	public List<CourseModel> searchMyCourses(String search);//搜索我的课程
	public List<CourseModel> getOtherCourses(int fid, int p);//取其它人（好友）选修的课程(仅首页同步)
	/**
	 * p is the page number and from is passed to the request as is; in the shown implementation
	 * only page 1 is cached.
	 */
	public ChatGroupData getChatGroup(int p, long from);//取分组私信列表
	public int deleteChatWith(int fid);//清空与fid的所有私信记录
}
