/*
 * Implements the circle operations as one shared instance built on BaseService helpers. Each
 * method builds a relative URL from its arguments, resolves it with toFullUrl, runs the request
 * through an inherited helper and logs the outcome before returning it. Paged reads pass a key
 * only for page 1 and 0 otherwise. Read methods return null on failure, while write calls return
 * the helper's int or Status unchanged.
 */
package com.lanterix.android.service.circle.impl;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.model.Status;
import com.lanterix.android.service.circle.CircleService;
import com.lanterix.android.service.circle.model.CourseCircle;
import com.lanterix.android.service.circle.model.TopicAndReplies;
import com.lanterix.android.service.circle.model.TopicAndRepliesData;
import com.lanterix.android.service.circle.model.TopicAndReplyData;
import com.lanterix.android.service.circle.model.TopicData;

import java.io.File;
import java.util.List;

public class CircleServiceImpl extends BaseService 
	implements CircleService {
	
	/**
	 * Created on the first getInstance call and then shared by every caller; the private
	 * constructor keeps other code from making more.
	 */
	private static CircleServiceImpl instance = null;
	
	private CircleServiceImpl(){
		
	}
	
	public static CircleService getInstance(){
		if( instance == null ){
			instance = new CircleServiceImpl();
		}
		
		return instance;
	}

	public List<CourseCircle> getCircleList() {
		String url = toFullUrl("circle/course/list");
		// The list is cached under the fixed key CIRCLE_COURSE_LIST; a null result means the request failed
		// and is logged as -1.
		List<CourseCircle> r = BaseService.getList(url, CourseCircle.class, CIRCLE_COURSE_LIST);
		Log.i("接口", "获取学圈列表：" + (r==null ? -1 : r.size()));
		return r;
	}

	public TopicData getTopicList(int type, int course, int p) {
		// For type 1, course 5 and p 2 the path is sns/topic/1/launchs?st=5&p=2, so the course
		// goes in the st parameter.
		String url = toFullUrl("sns/topic/"+type+"/launchs?st="+course+"&p="+p);
		// Stays 0 for every page after the first, so only page 1 is fetched with a key of its own.
		Long unionId = 0l;
		if( p == 1 ){
			// The key is 902 followed by course and type, apart from the 903 reply-list keys.
			unionId = unionInt(CIRCLE_TOPIC_LIST, course + "" + type);
		}
		TopicData r = BaseService.getBaseData(url, TopicData.class, unionId);
		Log.i("接口", "获取讨论列表：" + (r==null ? "失败" : "成功"));
		return r;
	}

	public TopicAndReplyData getRepliesList(int type, int course, int p) {
		String url = toFullUrl("sns/topic/"+type+"/launchs/last/replies?st="+course+"&p="+p);
		Long unionId = 0l;
		if( p == 1 ){
			// For course 12 and type 3 the suffix passed here is the string 123.
			unionId = unionInt(CIRCLE_REPLIES_LIST, course + "" + type);
		}
		TopicAndReplyData r = BaseService.getBaseData(url, TopicAndReplyData.class, unionId);
		Log.i("接口", "获取消息列表：" + (r==null ? "失败" : "成功"));
		return r;
	}

	public Status addTopic(int course, String title, String content,
			String atusers, File file) {
		String url = toFullUrl("sns/act/topic/launch");
		RequestParams rp = getRequestParams(file!=null);
		// Course and title are sent only when given: a course of 0 or less and a null title are
		// left out, while content is always sent.
		if( course > 0 ){
			rp.put("course", String.valueOf(course));
		}
		if( title != null ){
			rp.put("title", title);
		}
		rp.put("content", content);
		if( atusers != null && atusers.trim().length() > 0 ){
			rp.put("atusers", atusers);
		}
		if( file != null ){
			// RequestParams.put with a File throws FileNotFoundException if the file is missing;
			// the error is printed and the topic is posted without it.
			try {
				rp.put("file", file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Status r = getInt4Post(url, rp);
		Log.i("接口", "发表讨论：" + (r.isSuccess() ? "成功" : r.getMessage()));
		return r;
	}

	public TopicAndReplies getTopicAndReplies(int topic, int p) {
		String url = toFullUrl("sns/topic/"+topic+"?p="+p);
		Long unionId = 0l;
		if( p==1 ){
			// The first page is cached under a key built from NEWS_TOPIC_AND_REPLIES and the topic id, so each topic
			// has its own cache entry.
			unionId = unionInt(NEWS_TOPIC_AND_REPLIES, topic);
		}
		TopicAndRepliesData r = BaseService.getBaseData(url, 
				TopicAndRepliesData.class, unionId);
		TopicAndReplies topicAndReplies = null;
		// The response wrapper is unwrapped here, so null comes back both when the request fails
		// and when the response has no data.
		if( r != null ){
			topicAndReplies = r.getData();
		}
		Log.i("接口", "获取讨论及回复列表：" + (topicAndReplies==null ? "失败" : "成功"));
		return topicAndReplies;
	}

	public int replyTopic(int topic, String content) {
		// Content goes through toURL because it is appended to the query string rather than sent
		// as a post field.
		String url = toFullUrl("sns/act/topic/"+topic+"/reply?content="+toURL(content));
		int r = getResult(url);
		Log.i("接口", "回复讨论：" + r);
		return r;
	}

	public int replyReply(int topic, int parent, String content) {
		String url = toFullUrl("sns/act/topic/"+topic+"/"+parent+"/reply?content="+toURL(content));
		int r = getResult(url);
		Log.i("接口", "回复回复：" + r);
		return r;
	}

	public int deleteTopic(int topic) {
		String url = toFullUrl("sns/act/topic/"+topic+"/delete");
		int r = getResult(url);
		Log.i("接口", "删除讨论或回复：" + r);
		return r;
	}

	public int feedbackTopic(int topic, int type, String content) {
		String url = toFullUrl("sns/act/topic/"+topic+"/feedback?type="+type+"&content="+toURL(content));
		int r = getResult(url);
		Log.i("接口", "举报：" + r);
		return r;
	}

}
