/*
 * Holds case-sensitive string keys for user click events, grouped by screen: settings, team,
 * login, topic, personal center, message center, course center and private-letter center. Most
 * values follow a click_<area>_<item> pattern, so a child key extends its parent's value by one
 * segment. Some groups keep their keys flat instead. The class has only constants and no behaviour
 * of its own.
 */
package com.lanterix.android.app.umeng;

public class Event {

	// ————————————————————————————————SETTING设置模板———————————————————————————————————
	public final static String CLICK_SETUP = "click_setUp";													// 设置			
	/**
	 * Each settings child extends the parent value click_setUp with one segment. For example,
	 * click_setUp_color is click_setUp plus _color.
	 */
	public final static String CLICK_SETUP_COLOR= "click_setUp_color";										// 更换主题色	
	public final static String CLICK_SETUP_NEWVERSION= "click_setUp_newVersion";							// 检查新版本	
	public final static String CLICK_SETUP_UPDATEPASS= "click_setUp_updatePass";							// 设置修改密码	
	public final static String CLICK_SETUP_PRIVACY= "click_setUp_privacy";									// 设置隐私		
	public final static String CLICK_SETUP_ABOUTUS= "click_setUp_aboutUs";									// 设置关于我们	
	public final static String CLICK_SETUP_FEEDBACK= "click_setUp_feedback";								// 设置反馈		



	// ————————————————————————————————TEAM我的团队模板———————————————————————————————————
	public final static String CLICK_MYTEAM = "click_myTeam";												// 团队				
	/**
	 * Team children extend click_myTeam the same way. Topic, courseware, member, exam and work
	 * each add one segment.
	 */
	public final static String CLICK_MYTEAM_TOPIC = "click_myTeam_topic";									// 团队课程话题	
	public final static String CLICK_MYTEAM_COURSEWARE = "click_myTeam_courseware";							// 团队课程		
	public final static String CLICK_MYTEAM_MEMBER= "click_myTeam_member";									// 团队组员		
	public final static String CLICK_MYTEAM_EXAM= "click_myTeam_exam";										// 团队考试		
	public final static String CLICK_MYTEAM_WORK= "click_myTeam_work";										// 团队作业		


	// ————————————————————————————————LOGIN登录模板———————————————————————————————————
	public final static String CLICK_LOGIN = "click_login"; 												// 登录			
	/**
	 * The login group is flat: click_quit and click_forgotPassword do not start with click_login,
	 * so a prefix match on click_login finds only the login key.
	 */
	public final static String CLICK_QUIT= "click_quit";													// 注销			
	public final static String CLICK_FORGOTPASSWORD= "click_forgotPassword";								// 忘记密码		


	// ————————————————————————————————TOPIC课程话题模板———————————————————————————————————
	public final static String CLICK_TOPIC= "click_topic";													// 课程话题		
	/**
	 * The topic group is flat as well: click_exploreTopic and click_latestTopic do not begin with
	 * click_topic.
	 */
	public final static String CLICK_EXPLORETOPIC= "click_exploreTopic";									// 探索话题		
	public final static String CLICK_LATESTTOPIC= "click_latestTopic";										// 最新话题		


	// ————————————————————————————————PERSONAL个人中心模板———————————————————————————————————
	public final static String CLICK_PERSONAL = "click_personal";											// 个人中心		
	/**
	 * Personal-center children all extend click_personal with one segment. The segment is lower
	 * camel case, as in click_personal_myCourse.
	 */
	public final static String CLICK_PERSONAL_EDIT= "click_personal_edit";									// 编辑			
	public final static String CLICK_PERSONAL_MYCOURSE= "click_personal_myCourse";							// 我的课程		
	public final static String CLICK_PERSONAL_TOPIC= "click_personal_topic";								// 个人话题		
	/**
	 * This value, click_news_privateletter and click_PrivateLetter_submitted are three distinct
	 * strings with different spelling and case. Code that matches one will not match the others.
	 */
	public final static String CLICK_PERSONAL_PRIVATELETER= "click_personal_privateLeter";					// 私信			
	public final static String CLICK_PERSONAL_DYNAMIC= "click_personal_dynamic";							// 个人课程动态	
	public final static String CLICK_PERSONAL_MYFRIENDS= "click_personal_myFriends";						// 我的好友		


	// ————————————————————————————————NEWS消息中心模板———————————————————————————————————
	public final static String CLICK_NEWS = "click_news";													// 消息中心		
	/**
	 * Message-center children extend click_news with one lower-case segment each.
	 */
	public final static String CLICK_NEWS_NOTICE= "click_news_notice";										// 消息中心通知	
	public final static String CLICK_NEWS_TOPIC= "click_news_topic";										// 消息中心话题	
	public final static String CLICK_NEWS_TASK= "click_news_task";											// 消息中心任务	
	public final static String CLICK_NEWS_FRIENDS= "click_news_friends";									// 消息中心好友	
	public final static String CLICK_NEWS_PRIVATELETTER= "click_news_privateletter";						// 消息中心私信	


	// ————————————————————————————————COURSE课程中心模板———————————————————————————————————
	public final static String CLICK_COURSE = "click_course";												// 课程中心		
	/**
	 * The course center nests three levels deep. For example, click_course, then
	 * click_course_coursePlaza, then click_course_coursePlaza_openClass, where each level adds one
	 * segment.
	 */
	public final static String CLICK_COURSE_COURSEPLAZA = "click_course_coursePlaza";						// 课程中心课程广场	
	public final static String CLICK_COURSE_COURSEPLAZA_OPENCLASS= "click_course_coursePlaza_openClass";	// 课程中心课程广场公开课	
	public final static String CLICK_COURSE_COURSEPLAZA_LATEST= "click_course_coursePlaza_latest";			// 课程中心课程广场最新课程	
	public final static String CLICK_COURSE_COURSEPLAZA_SCORE= "click_course_coursePlaza_score";			// 课程中心课程广场评分		
	public final static String CLICK_COURSE_COURSEPLAZA_DOWNLOAD= "click_course_coursePlaza_download";		// 课程中心课程广场下载	
	/**
	 * The my-course branch sits beside the course plaza branch. Its children extend
	 * click_course_myCourse, for example click_course_myCourse_exam.
	 */
	public final static String CLICK_COURSE_MYCOURSE= "click_course_myCourse";								// 课程中心我的课程	
	public final static String CLICK_COURSE_MYCOURSE_TOPIC= "click_course_myCourse_topic";					// 课程中心我的课程话题	
	public final static String CLICK_COURSE_MYCOURSE_WARE= "click_course_myCourse_ware";					// 课程中心我的课程课件
	public final static String CLICK_COURSE_MYCOURSE_EXAM= "click_course_myCourse_exam";					// 课程中心我的课程考试	
	public final static String CLICK_COURSE_MYCOURSE_OPERATION= "click_course_myCourse_operation";			// 课程中心我的课程作业	
	public final static String CLICK_COURSE_MYCOURSE_MEMBER = "click_course_myCourse_member";				// 课程中心我的课程成员	
	public final static String CLICK_COURSE_COURSEINFO= "click_course_courseInfo";							// 课程中心课程浏览信息	
	/**
	 * The value is click_courseTeam, with no underscore after course. A prefix match on
	 * click_course_ therefore skips this key, while one on click_course includes it.
	 */
	public final static String CLICK_COURSETEAM= "click_courseTeam";										// 课程中心团队		

	// ————————————————————————————————Privateletter私信中心模板———————————————————————————————————
	public final static String CLICK_PRIVATELETTER_SUBMITTED= "click_PrivateLetter_submitted";				//私信中心提交

}
