/*
 * Holds the named cacheId values that BaseService and DBCacheDao use as row keys for cached JSON.
 * The value 0 means no caching, because both classes skip reads and writes when the id is 0. The
 * values differ from one another, so each listed kind of data gets its own row. BaseService
 * extends this class, so subclasses can use the names without qualification. The ints widen to the
 * long cacheId parameters.
 */
package com.lanterix.android.app;

public class CacheType {

	/** 不使用缓存 */
	public static final int NO_CACHE = 0;

	/** 课程推荐 */
	public static final int COURSE_RECOMMAND = 200001;

	/** 我教的课程 */
	public static final int COURSE_MINE = 200004;

	/**
	 * Another course category key. It sits between the recommended (200001) and taught (200004)
	 * course keys.
	 */
	public static final int COURSE_CATEGORY_XZB = 200003;

	/** 分类课程列表 */
	public static final int COURSE_LIST = 2003;

	/** 课程详细 */
	public static final int COURSE_DETAIL = 2005;

	/** 课程其他信息 */
	public static final int COURSE_OTHER = 2006;

	/** 课程管理成员 */
	public static final int COURSE_MEMEBER = 2007;

	/** 课件列表 */
	public static final int COURSEWARE_LIST = 3001;

	/** 课件画面 */
	public static final int COURSEWARE_FRAMEINFO = 3002;

	/** 课件练习列表 */
	public static final int COURSEWARE_EXER = 3003;

	/** 课件自己的练习结果列表 */
	public static final int COURSEWARE_EXER_RESULT = 3004;

	/** 练习编辑 */
	public static final int EXERCISE_EDIT = 3005;

	/** 练习临时成绩 */
	public static final int EXERCISE_TEMP_RECORD = 3006;

	/** 作业临时记录 */
	public static final int WORK_TEMP_RECORD = 3007;

	/** 教师布置的作业列表 */
	public static final int HOMEWORK_LIST = 3101;

	/** 当前学生对于某个作业的哪些使用过的临时成绩信息 */
	public static final int HOMEWORK_EXERCISE = 3102;

	/** 某个作业最后提交的，或者未提交的（自己）练习结果列表 */
	public static final int HOMEWORK_RESULT = 3103;

	/** 部分已经提交作业的人 */
	public static final int HOMEWORK_USERS = 3104;

	/** 讨论话题列表 */
	public static final int CIRCLE_TOPIC_LIST = 902;

	/** 话题的回复列表 */
	public static final int CIRCLE_REPLIES_LIST = 903;

	/** 动态-我的个人动态数据 */
	public static final int PERSONAL_TRENDS = 5001;

	/** 动态-他人个人动态数据 */
	public static final int PERSONAL_HOMEPAGE = 5002;

	/** 圈子-班级列表 */
	public static final int CIRCLE_COURSE_LIST = 900001;

	/** 资讯-资讯列表 */
	public static final int INFO_LIST = 800001;

	/** 新话题 */
	public static final int NEWS_NEW_TOPIC = 400001;

	/** 系统通知 */
	public static final int NEWS_NOTICE = 420001;

	/** 最新话题 */
	public static final int NEWS_ALL_TOPIC = 400002;

	/** 课程 */
	public static final int NEWS_TOPIC_COURSE = 4003;

	/** 用户 */
	public static final int NEWS_TOPIC_USER = 4004;

	/** 我的 话题和回复 */
	public static final int NEWS_TOPIC_AND_REPLIES = 4006;

	/** 回复我的 */
	public static final int NEWS_TOPIC_REPLYME = 420003;

	/** @我的 */
	public static final int NEWS_TOPIC_ATME = 420004;

	/** 我关注的人指南 */
	public static final int FRIEND_RECOMMEND = 410002;

	/** 他人的排行关注信息 */
	public static final int FRIEND_OTHER = 4101;

	/** 预约 */
	public static final int NEWS_SCHEDULE = 420002;
	/** 投票 */
	public static final int NEWS_VOTE = 4202;

	/** 私信 */
	public static final int NEWS_PRIVATE_MESSAGE = 4204;

	/** 讨论组*/
	public static final int NEWS_PRIVATE_MESSAGE_GROUP = 420005;
	
	
	//组
	public static final int GROUP_LIST = 600001;
	/**
	 * Key for the outbox list. It is a separate value from GROUP_LIST, so the two lists never
	 * share a cache row.
	 */
	public static final int OUTBOX_LIST = 610001;
	
	//学生的nameList
	public static final int GROUP_MEMBER_C = 6002;
	/**
	 * These member-list keys follow GROUP_MEMBER_C in sequence, 6002 to 6004, and each uses its
	 * own cache row. GROUP_MEMBER_ALL uses 600005.
	 */
	public static final int GROUP_MEMBER_XS = 6003;
	public static final int GROUP_MEMBER_XW = 6004;
	public static final int GROUP_MEMBER_ALL = 600005;
	public static final int OUTBOX_READ=6102;
	public static final int OUTBOX_UNREAD=6103;
	public static final int OUTBOX_REPLY=6104;
	public static final int OUTBOX_SUMMARY=6105;
	public static final int INBOX_DETAIL=6106;//收件箱详情，所有人的回复消息

	/** 外脑知识首页 */
	public static final int WWK_LIST = 70010;

	/** 根据Id获取知识详细信息 */
	public static final int WWK_DETAIL = 7002;
	public static final int WWK_CATEGORIES = 700003;
	public static final int WWK_COURSE = 7004;
	
	/**
	 * Key for the exam list. Like every value here except NO_CACHE, it is non-zero, so reads and
	 * writes under it reach the database.
	 */
	public static final int EXAM_LIST = 320001;
}
