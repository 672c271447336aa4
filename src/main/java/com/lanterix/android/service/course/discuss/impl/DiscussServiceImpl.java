/*
 * Implements the discussion calls by building request URLs under the "sns" path and passing them
 * to inherited BaseService helpers. Reads go through getTopicUrl and then getObject or getList
 * with a cache key. Text writes go through getActUrl and getResult as GET URLs with query
 * parameters. The picture upload alone posts multipart RequestParams through getActRestUrl and
 * getResult4Post. Each method logs its outcome under the tag "接口", where a null object or list is
 * logged as a failure, and returns the helper's result unchanged.
 */
package com.lanterix.android.service.course.discuss.impl;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.service.circle.model.Topic;
import com.lanterix.android.service.circle.model.TopicAndReplies;
import com.lanterix.android.service.course.discuss.DiscussService;
import com.lanterix.android.service.course.discuss.model.TopicModel;

import java.io.File;
import java.util.List;

public class DiscussServiceImpl extends BaseService implements DiscussService {
	/**
	 * Created lazily by getInstance; the public constructor still allows other instances to be
	 * made.
	 */
	private static DiscussService instance = null;
	
	public DiscussServiceImpl() {}
	
	@Override
	public TopicModel getTopicsByCourse(int courseId, int page) {
		String url = getTopicUrl("s/course/" + courseId + "?p=" + page);
		// Only page 1 gets a key built by unionInt from the course id; later pages pass 0.
		// Example: course 7, page 2 requests toFullUrl("sns/topics/course/7?p=2") with key 0.
		long key = page == 1 ? unionInt(NEWS_TOPIC_COURSE, courseId) : 0;
		TopicModel tm =  getObject(url, TopicModel.class, key);
		Log.i("接口", "取课程(" + courseId + ")相关讨论：" + (tm == null ? "失败" : "成功"));
		return tm;
	}
	
	@Override
	public List<Topic> getTopicsByUser(int userId, int page) {
		String url = getTopicUrl("s/user/" + userId + "?p=" + page);
		long key = page == 1 ? unionInt(NEWS_TOPIC_USER, userId ) : 0;
		List<Topic> topics = getList(url, Topic.class, key);
		Log.i("接口", "取用户(" + userId + ")创建讨论：" + (topics == null ? -1 : topics.size()));
		return topics;
	}

	@Override
	public int addTopic(int courseId, String content, String atUserIds) {
		// Only the content goes through toURL before it is joined into the query; the course id
		// and atUserIds are appended as given.
		String url = getActUrl("add?course=" + courseId + "&content=" + toURL(content) + "&atusers=" + atUserIds);
		int re = getResult(url);
		Log.i("接口", "添加讨论：" + re);
		return re;
	}
	
	@Override
	public int addTopicWithPic(int courseId, String content, String atUserIds, File pic) {
		String url = getActRestUrl("add/withpic");
		// Starts from getRPWithUserInfo, so the multipart body carries whatever that helper adds,
		// followed by the course, text, mentions and file.
		RequestParams rp = getRPWithUserInfo();
		rp.put("course", String.valueOf(courseId));
		rp.put("content", content);
		rp.put("atusers", atUserIds);
		// If attaching the file throws, the stack trace is printed and the post is still sent
		// without a file part.
		try {
			rp.put("file", pic);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int re = getResult4Post(url, rp);
		Log.i("接口", "添加带图片讨论：" + re);
		return re;
	}
	
	@Override
	public int replyTopic(int topicId, String content, String atUserIds) {
		String url = getActUrl(topicId + "/reply?content=" + toURL(content) + "&atusers=" + atUserIds);
		int re = getResult(url);
		Log.i("接口", "回复主题：" + re);
		return re;
	}
	
	@Override
	public int replyReply(int topicId, int replyId, String content) {
		String url = getActUrl(topicId + "/" + replyId + "/reply?content=" + toURL(content));
		int re = getResult(url);
		Log.i("接口", "回复回复：" + re);
		return re;
	}
	
	@Override
	public int deleteTopic(int topicOrReplyId) {
		String url = getActUrl(topicOrReplyId + "/delete");
		int re = getResult(url);
		Log.i("接口", "删除主题或回复：" + re);
		return re;
	}
	
	@Override
	public int feedbackTopic(int topicOrReplyId, int type, String content) {
		String url = getActUrl(topicOrReplyId + "/feedback?type=" + type + "&content=" + toURL(content));
		int re = getResult(url);
		Log.i("接口", "举报：" + re);
		return re;
	}
	
	@Override
	public TopicAndReplies getTopicAndReplies(int topicId, int page) {
		// The path starts with a slash, so topic 9, page 1 gives sns/topic/9?p=1, unlike the list
		// URLs under sns/topics. This is also the only read that passes the extra true flag to
		// getObject.
		String url = getTopicUrl("/" + topicId + "?p=" + page);
		long key = page == 1 ? unionInt(NEWS_TOPIC_AND_REPLIES, topicId) : 0;
		TopicAndReplies tars = getObject(url, TopicAndReplies.class, key, true);
		Log.i("接口", "取主题和回复列表：" + (tars == null ? "失败" : "成功"));
		return tars;
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static DiscussService getInstance() {
		if (instance == null) {
			instance = new DiscussServiceImpl();
		}
		return instance;
	}
	
	/**
	 * Root segment shared by all three URL builders; getTopicUrl and getActUrl finish through
	 * toFullUrl, and getActRestUrl finishes through toRestUrl.
	 */
	private final String REST_SNS = "sns";
	private String getTopicUrl(String path) {
		return toFullUrl(REST_SNS + "/topic" + path);
	}
	
	private String getActUrl(String path) {
		return toFullUrl(REST_SNS + "/act/topic/" + path);
	}
	
	private String getActRestUrl(String path) {
		return toRestUrl(REST_SNS + "/act/topic/" + path);
	}
}
