/*
 * Implements the friend service using the inherited request helpers and a local SQLite store
 * reached through DBHelper's single instance. Each remote call builds its address by prefixing its
 * path with "friend/" and passing it to toFullUrl. List refreshes copy each row's pinyin into its
 * sort key and replace the stored rows through the DAO's refreshAll; cursor getters then read
 * those tables ordered by sort_key with localized collation. A static friendsCount caches the
 * friend total, where -1 means unknown: a refresh sets it, and successful add, agree and delete
 * calls reset it.
 */
package com.lanterix.android.service.friend.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanterix.android.app.BaseDao;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.DBHelper;
import com.lanterix.android.app.model.Status;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.friend.FriendService;
import com.lanterix.android.service.friend.model.FriendAtList;
import com.lanterix.android.service.friend.model.FriendInvitation;
import com.lanterix.android.service.friend.model.FriendModel;
import com.lanterix.android.service.friend.model.FriendRequest;
import com.lanterix.android.service.friend.model.Mate;
import com.lanterix.android.service.friend.model.OtherFriendModel;
import com.lanterix.android.service.friend.model.SearchFriend;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

public class FriendServiceImpl extends BaseService implements FriendService {
	/**
	 * Joined to each path with a slash in getFullUrl, so every remote call here goes under
	 * friend/.
	 */
	private final String REST_FRIEND = "friend";

	@Override
	public Cursor getFriendList() {
		SQLiteDatabase db = DBHelper.singleInstance().getReadableDatabase();
		return db.query("friend", null, null, null, null, null,
				"sort_key COLLATE LOCALIZED");
	}

	@Override
	public Cursor getFriendList(String key) {
		SQLiteDatabase db = DBHelper.singleInstance().getReadableDatabase();
		// The key is wrapped in % on both sides and bound as a parameter, so "li" becomes "%li%"
		// and matches anywhere in the name or the sort key.
		return db.query("friend", null, "(name LIKE ?) OR (sort_key LIKE ?)",
				new String[] { "%" + key + "%", "%" + key + "%" }, null, null,
				"sort_key COLLATE LOCALIZED");
	}

	@Override
	public FriendModel getFriend(int id) {
		BaseDao<FriendModel, Integer> friendDao = DBHelper.singleInstance()
				.getBaseDao(FriendModel.class);
		// Looks the friend up in the local table by primary key; no server request is made here.
		return friendDao.find(id);
	}

	@Override
	public List<FriendModel> getFriends() {
		BaseDao<FriendModel, Integer> friendDao = DBHelper.singleInstance()
				.getBaseDao(FriendModel.class);
		List<FriendModel> re = friendDao.queryForAll();
		Log.i("接口", "取好友列表：" + (re == null ? -1 : re.size()));
		return re;
	}

	@Override
	public void refreshFriendList() {
		String url = getFullUrl("list");
		List<FriendModel> re = getList(url,
				FriendModel.class, 0);
		if (re != null) {
			for (FriendModel fm : re) {
				// The pinyin becomes the sort key, which is the column the cursor getters order
				// by.
				fm.setSortKey(fm.getPinYin());
			}
			Log.i("接口", "好友入库：" + (re == null ? -1 : re.size()));
			BaseDao<FriendModel, Integer> friendDao = DBHelper
					.singleInstance().getBaseDao(FriendModel.class);
			// Replaces the stored friends with the fetched list; the cached count then takes the
			// list's size, so getFriendCount needs no recount.
			friendDao.refreshAll(re);
			friendsCount = re.size();
		}
	}

	@Override
	public Cursor getOtherFriends() {
		SQLiteDatabase db = DBHelper.singleInstance().getReadableDatabase();
		return db.query("other_friend", null, null, null, null, null,
				"sort_key COLLATE LOCALIZED");
	}

	@Override
	public void refreshOtherFriendList(int fid) {
		// Only the first page is requested for the given friend id.
		String url = getFullUrl("other/list?fid=" + fid + "&p=1");
		List<OtherFriendModel> re = getPageData(url,
				OtherFriendModel.class, 0);
		if (re != null) {
			for (OtherFriendModel fm : re) {
				fm.setSortKey(fm.getPinYin());
			}
			Log.i("接口", "好友(" + fid + ")的好友列表入库：" + (re == null ? -1 : re.size()));
			BaseDao<OtherFriendModel, Integer> otherFriendDao = DBHelper
					.singleInstance().getBaseDao(OtherFriendModel.class);
			// Writes the table that getOtherFriends reads; friendsCount is left unchanged.
			otherFriendDao.refreshAll(re);
		}
	}

	@Override
	public List<User> getRecommendFriends() {
		String url = getFullUrl("recommend/list");
		List<User> fms = getList(url, User.class, FRIEND_RECOMMEND);
		Log.i("接口", "取推荐好友列表：" + (fms == null ? -1 : fms.size()));
		return fms;
	}

	@Override
	public String addFriend(int userId) {
		String url = getFullUrl("relation/add?fid=" + userId);
		// The Status message is returned whether the call succeeded or not, and a null Status
		// gives null; only a success clears the cached count.
		Status re = getMessageOrErrorMessage(url);
		Log.i("接口", "添加好友：" + re);
		if (re != null && re.isSuccess()) {
			friendsCount = -1;
		}
		return re == null ? null : re.getMessage();
	}

	@Override
	public void addFriends(Collection<Integer> userIds) {
		// A null or empty collection returns at once, without a request.
		if (userIds == null || userIds.size() == 0) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		// Joins the ids with commas, so {3, 7, 9} yields relation/add?fid=3,7,9 in a single call.
		for (int id : userIds) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		String ids = sb.toString();
		String url = getFullUrl("relation/add?fid=" + ids);
		String re = getErrorInfo(url);
		Log.i("接口", "批量添加好友：" + re);
		// A null error text is taken as success and marks the cached count unknown.
		if (re == null) {
			friendsCount = -1;
		}
	}

	@Override
	public String agreeFriend(int userId) {
		String url = getFullUrl("relation/" + userId + "/agree");
		// The error text goes back to the caller; null is treated as success and resets the count.
		String re = getErrorInfo(url);
		Log.i("接口", "同意好友：" + re);
		if (re == null) {
			friendsCount = -1;
		}
		return re;
	}

	@Override
	public String refuseFriend(int userId) {
		String url = getFullUrl("relation/" + userId + "/refuse");
		// Refusing leaves friendsCount alone, unlike agree and delete.
		String re = getErrorInfo(url);
		Log.i("接口", "拒绝好友：" + re);
		return re;
	}

	@Override
	public String deleteFriend(int userId) {
		String url = getFullUrl("relation/" + userId + "/delete");
		String re = getErrorInfo(url);
		Log.i("接口", "删除好友：" + re);
		if (re == null) {
			friendsCount = -1;
			// 清理好友列表的数据
			BaseDao<FriendModel, Integer> friendDao = DBHelper
					.singleInstance().getBaseDao(FriendModel.class);
			// Removes the local row keyed by the same user id, so the cursor list drops the friend
			// before the next refresh; r is only logged.
			int r = friendDao.delete(userId);
			Log.i("接口", "删除好友本地数据：" + userId + "," + r);
		}
		return re;
	}

	@Override
	public List<User> getFriendRequest(int p) {
		String url = getFullUrl("request/list?p=" + p);
		// Passed to getObject set to time zero and read back afterwards; only a time above zero is
		// forwarded to nofity.setTimeOfFriendList.
		Timestamp updateTime = new Timestamp(0);
		FriendRequest frs = getObject(url, FriendRequest.class, 0, updateTime);
		List<User> us = null;
		if (frs != null) {
			us = frs.getObjects();
		}
		long t = updateTime.getTime();
		Log.i("接口", "取好友请求列表：" + (us == null ? -1 : us.size()) + "," + t);
		if (t > 0) {
			nofity.setTimeOfFriendList(t);
		}
		return us;
	}

	/**
	 * Static, so every instance shares the cached total; -1 marks it as unknown.
	 */
	private static int friendsCount = -1;

	@Override
	public int getFriendCount() {
		// A cached value is returned directly; at -1 the friend table is counted and that number
		// is cached.
		if (friendsCount != -1) {
			return friendsCount;
		} else {
			BaseDao<FriendModel, Integer> friendDao = DBHelper
					.singleInstance().getBaseDao(FriendModel.class);
			friendsCount = (int) friendDao.count();
			return friendsCount;
		}
	}

	@Override
	@Deprecated
	public List<User> search(String key, int p) {
		String url = getFullUrl("search?key=" + toURL(key) + "&p=" + p);
		SearchFriend sf = getObject(url, SearchFriend.class, 0);
		Log.i("接口", "搜索好友[" + key + "]：" + (sf == null ? -1 : sf.getRecordCount()));
		return sf == null ? null : sf.getPageData();
	}

	@Override
	public boolean isFriendsChanged() {
		// True while the cache holds -1, as after an add, agree, delete or clear, or before any
		// count was taken.
		return friendsCount == -1;
	}

	@Override
	public int getFriendsCountLocal() {
		return friendsCount;
	}

	@Override
	public void clearFriendsCountLocal() {
		friendsCount = -1;
	}

	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static FriendService instance = null;

	public static FriendService getInstance() {
		if (instance == null) {
			instance = new FriendServiceImpl();
		}
		return instance;
	}

	/** 给路径加上friend前缀生成完整地址 */
	private String getFullUrl(String path) {
		// For example, "list" becomes toFullUrl("friend/list").
		return toFullUrl(REST_FRIEND + "/" + path);
	}

	@Override
	public List<Mate> getClassmate(int p) {
		String url = getFullUrl("classmate/list?p=" + p);
		List<Mate> fms = getList(url, Mate.class, 0);
		Log.i("接口", "取同班同学列表：" + (fms == null ? -1 : fms.size()));
		return fms;
	}

	@Override
	public List<Mate> getSchoolmate(int p) {
		String url = getFullUrl("schoolmate/list?p=" + p);
		List<Mate> fms = getList(url, Mate.class, 0);
		Log.i("接口", "取同校师生列表：" + (fms == null ? -1 : fms.size()));
		return fms;
	}

	@Override
	@Deprecated
	public List<Mate> searchSchoolmate(int p, String key) {
		// The key goes through toURL before it is appended as the search parameter.
		String url = getFullUrl("schoolmate/list?p=" + p + "&search="
				+ toURL(key));
		List<Mate> fms = getList(url, Mate.class, 0);
		Log.i("接口", "搜索同校师生列表：" + (fms == null ? -1 : fms.size()));
		return fms;
	}

	@Override
	public FriendInvitation invitation(int receiverid) {
		String url = getFullUrl("invitation/request?receiver=" + receiverid);
		// Uses getBaseObject instead of getObject; a null result is logged as a failure and
		// returned as is.
		FriendInvitation fi = getBaseObject(url, FriendInvitation.class, 0);
		Log.i("接口", "邀请好友[" + receiverid + "]：" + (fi == null ? "失败" : "成功"));
		return fi;
	}

	@Override
	public List<Mate> invitationSearch(int p, String key) {
		String url = getFullUrl("invitation/search?key=" + toURL(key) + "&p="
				+ p);
		List<Mate> fms = getList(url, Mate.class, 0);
		Log.i("接口", "搜索已经正在使用微课堂的用户：" + (fms == null ? -1 : fms.size()));
		return fms;
	}

	@Override
	public FriendAtList getAtList(int cid) {
		// The course id goes into the query string; a null result is logged as a failure and
		// returned to the caller.
		String url = getFullUrl("at/list?cid=" + cid);
		FriendAtList fal = getObject(url, FriendAtList.class, 0);
		Log.i("接口", "好友与课程老师[" + cid + "]：" + (fal == null ? "失败" : "成功"));
		return fal;
	}
}
