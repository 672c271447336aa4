/*
 * Implements the message calls as URLs passed to the inherited toFullUrl and fetch helpers, and
 * logs each outcome. The paged reads pass a cache id only for the first page. getHasNew reads
 * last-seen times from the shared nofity object, sends only the positive ones, and writes the
 * returned flags back to nofity. A single instance is created lazily, and the private constructor
 * means getInstance is the only way to obtain one.
 */
package com.lanterix.android.service.news.impl;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.service.news.NewsService;
import com.lanterix.android.service.news.model.ChatWith;
import com.lanterix.android.service.news.model.HasNew;
import com.lanterix.android.service.square.model.WwkInfo;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;

public class NewsServiceImpl extends BaseService implements NewsService {
	private static NewsService instance = null;

	private NewsServiceImpl() {
	}

	public static NewsService getInstance() {
		if (instance == null) {
			instance = new NewsServiceImpl();
		}
		return instance;
	}

	@Override
	public List<WwkInfo> getInfoList(int page) {
		String url=toFullUrl("wwk/infsormations?p="+page);
		// Only page one uses the INFO_LIST cache id; every other page passes 0.
		int cacheId=page==1?INFO_LIST:0;
		List<WwkInfo> re=getList(url, WwkInfo.class, cacheId);
		Log.i("接口", "取资讯列表："+(re==null?-1:re.size()));
		return re;
	}

	@Override
	public ChatWith getChatWith(int id, int page) {
		// The user id is appended right after "with": id 7 and page 2 give
		// msg/chat/with7/page?p=2.
		String url=toFullUrl("msg/chat/with"+id+"/page?p="+page);
		// The Timestamp starts at 0, and whatever time it holds after getObject returns is stored
		// on the result; it stays 0 unless getObject changes it.
		Timestamp updateTime=new Timestamp(0l);
		// Page one caches under unionInt of the private-message id and the user id; later pages
		// use 0.
		long cacheId=page==1?unionInt(NEWS_PRIVATE_MESSAGE, id):0;
		ChatWith cw=getObject(url, ChatWith.class, cacheId, updateTime);
		long t=updateTime.getTime();
    	if(cw!=null)cw.setTimestamp(t);
		Log.i("接口", "取好友("+id+")私信列表："+(cw==null?"失败":"成功")+","+t);
		return cw;
	}

	@Override
	public String chat(int id, String content) {
		// The text is sent as a query parameter after toURL, and whatever getErrorInfo reports is
		// returned.
		String url=toFullUrl("msg/chat/with"+id+"/sendtext?content="+toURL(content));
		String re=getErrorInfo(url);
		Log.i("接口", "发送文本私信："+re);
		return re;
	}

	@Override
	public String chatWithPic(int userId,String content, File pic) {
		String url = toFullUrl("msg/chat/with"+userId+"/send");
		// The post starts from getRPWithUserInfo's parameters. If attaching the file throws, the
		// error is printed and the request still goes out with the text alone.
		RequestParams rp=getRPWithUserInfo();
		rp.put("content", content);
		try{
			rp.put("file", pic);
		}catch(Exception e){
			e.printStackTrace();
		}
		String re = getErrorInfo4Post(url, rp);
		Log.i("接口","发送带图片私信："+re);
		return re;
	}

	@Override
	public int deleteChat(int userId,int chatId) {
		// Example: userId 7 and chatId 30 give msg/chat/with7/chat30/delete, and the int from
		// getResult is returned unchanged.
		String url = toFullUrl("msg/chat/with"+userId+"/chat"+chatId+"/delete");
		int re=getResult(url);
		Log.i("接口", "删除彩信("+userId+","+chatId+")："+re);
		return re;
	}

	@Override
	public HasNew getHasNew() {
		// Notice and chat times are fixed at 0, so those two parameters are never sent; the other
		// five come from nofity.
		long fromTimestampOfNotice=0l;
		long fromTimestampOfTopic=nofity.getTimeOfTopic();
		long fromTimestampOfChat=0l;
		long fromTimestampOfFriendRequest=nofity.getTimeOfFriendList();
		long fromTimestampOfTopic4me=nofity.getTimeOfMsgTopic();
		long fromTimestampOfCourse=nofity.getTimeOfCourse();
		long fromTimestampOfSchdule=nofity.getTimeOfMsgSchdule();
		StringBuffer sb=new StringBuffer();
		sb.append("msg/hasnew?version="+VERSION);
		// Each time is appended only when it is positive, so a category with no recorded time is
		// left out of the query.
		if(fromTimestampOfNotice>0)sb.append("&notice="+fromTimestampOfNotice);
		if(fromTimestampOfTopic>0)sb.append("&topic="+fromTimestampOfTopic);
		if(fromTimestampOfChat>0)sb.append("&chat="+fromTimestampOfChat);
		if(fromTimestampOfFriendRequest>0)sb.append("&friend="+fromTimestampOfFriendRequest);
		if(fromTimestampOfTopic4me>0)sb.append("&topic4me="+fromTimestampOfTopic4me);
		if(fromTimestampOfCourse>0)sb.append("&course="+fromTimestampOfCourse);
		if(fromTimestampOfSchdule>0)sb.append("&schedule="+fromTimestampOfSchdule);
		String url=toFullUrl(sb.toString());
		HasNew hn=getObject(url,HasNew.class,0l);
		Log.i("接口","取是否有新消息："+(hn==null?"失败":"成功"));
		// On success each flag, including the release flag, is copied onto nofity; on failure
		// nofity is left unchanged and null is returned.
		if(hn!=null){
			nofity.setMackOfCourse(hn.getCourse());
			nofity.setMackOfMsgChat(hn.getChat());
			nofity.setMackOfMsgFriend(hn.getFriendRequest());
			nofity.setMackOfMsgNotice(hn.getNotice());
			nofity.setMackOfMsgTopic(hn.getTopic4me());
			nofity.setMackOfTopic(hn.getTopic());
			nofity.setMackOfSchdule(hn.getSchedule());
			nofity.setMackOfVersion(hn.getRelease());
		}
		return hn;
	}
	
}
