/*
 * Declares the friend operations the app needs. Some read locally stored friend and
 * friend-of-friend rows as cursors or models, and some refresh that local store from the server.
 * The rest send friend-relation actions or fetch paged lists of recommendations, requests,
 * classmates, schoolmates and invitation targets. Relation actions return a message string, and a
 * group of count methods exposes a cached friend total whose changed state can be queried and
 * cleared.
 */
package com.lanterix.android.service.friend;

import android.database.Cursor;

import com.lanterix.android.app.model.User;
import com.lanterix.android.service.friend.model.FriendAtList;
import com.lanterix.android.service.friend.model.FriendInvitation;
import com.lanterix.android.service.friend.model.FriendModel;
import com.lanterix.android.service.friend.model.Mate;

import java.util.Collection;
import java.util.List;

public interface FriendService {
	/** 获取所有的好友 */
	public Cursor getFriendList();

	/** 关键字搜索好友 */
	public Cursor getFriendList(String key);

	/** 获取我的好友 */
	public List<FriendModel> getFriends();

	/** 获取好友信息 */
	public FriendModel getFriend(int id);

	/** 获取我的好友（同步最新消息） */
	public void refreshFriendList();

	/** 获取我的好友的好友 */
	public Cursor getOtherFriends();

	/** 刷新好友的好友 */
	public void refreshOtherFriendList(int fid);

	/** 取推荐好友列表 */
	public List<User> getRecommendFriends();

	/** 添加好友 */
	public String addFriend(int userId);

	/** 批量添加好友 */
	public void addFriends(Collection<Integer> userIds);

	/** 同意好友请求 */
	public String agreeFriend(int userId);

	/** 拒绝好友请求 */
	public String refuseFriend(int userId);

	/** 删除好友 */
	public String deleteFriend(int userId);

	/** 关键字搜索好友 */
	@Deprecated
	public List<User> search(String key, int p);

	/** 获取好友的请求列表 */
	public List<User> getFriendRequest(int p);

	/** 获取好友总数 */
	public int getFriendCount();

	/** 判断好友是否有变化 */
	public boolean isFriendsChanged();

	/** 获取好友总数 */
	public int getFriendsCountLocal();

	/** 清除好友总数的本地数据 */
	public void clearFriendsCountLocal();

	/** 获取同班同学列表 */
	public List<Mate> getClassmate(int p);

	/** 获取同校师生列表 */
	public List<Mate> getSchoolmate(int p);

	/** 搜索同校师生列表 */
	@Deprecated
	public List<Mate> searchSchoolmate(int p, String key);

	/** 邀请好友。remote方法 */
	public FriendInvitation invitation(int receiverid);

	/** 搜索正在使用微课堂的用户。remote方法 */
	public List<Mate> invitationSearch(int p, String key);

	/** 好友与课程老师列表 */
	public FriendAtList getAtList(int cid);

}
