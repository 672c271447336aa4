package com.lanterix.android.service.course.discuss;

import com.lanterix.android.service.circle.model.Topic;
import com.lanterix.android.service.circle.model.TopicAndReplies;
import com.lanterix.android.service.course.discuss.model.TopicModel;

import java.io.File;
import java.util.List;

/**
 * 讨论的service
 *
 */
public interface DiscussService {
	/**
	 * 根据课程id取相关讨论
	 * @param courseId
	 * @param page 请求的页码, 从1开始
	 * @return 转换后的数据
	 */
	public TopicModel getTopicsByCourse(int courseId, int page);
	
	/**
	 * 取用户创建的话题列表
	 * @param userId
	 * @param page 请求的页码, 从1开始
	 * @return
	 */
	public List<Topic> getTopicsByUser(int userId, int page);
	
	/**
	 * 添加文字版话题
	 * @param courseId
	 * @param content
	 * @param atUserIds @人(,隔开)
	 * @return 服务器返回的结果
	 */
	public int addTopic(int courseId, String content, String atUserIds);
	
	/**
	 * 添加图片版话题
	 * @param courseId
	 * @param content
	 * @param atUserIds @人(,隔开)
	 * @param pic 本地图片文件
	 * @return 服务器返回的结果
	 */
	public int addTopicWithPic(int courseId, String content, String atUserIds, File pic);
	
	/**
	 * 回复讨论
	 * @param topicId 要回复的话题ID
	 * @param content
	 * @param atUserIds @人(,隔开)
	 * @return 服务器返回的结果
	 */
	public int replyTopic(int topicId, String content, String atUserIds);
	
	/**
	 * 回复跟帖
	 * @param topicId 最外层的话题ID
	 * @param replyId 要回复的跟帖ID
	 * @param content
	 * @return 服务器返回的结果
	 */
	public int replyReply(int topicId, int replyId, String content);
	
	/**
	 * 删除话题或跟帖
	 * @param topicOrReplyId
	 * @return 服务器返回的结果
	 */
	public int deleteTopic(int topicOrReplyId);
	
	/**
	 * 举报话题或跟帖
	 * @param topicOrReplyId
	 * @param type 问题类型
	 * @param content
	 * @return 服务器返回的结果
	 */
	public int feedbackTopic(int topicOrReplyId, int type, String content);
	
	/**
	 * 取话题和相关回复列表
	 * @param topicId
	 * @param page 请求的页码, 从1开始
	 * @return
	 */
	public TopicAndReplies getTopicAndReplies(int topicId, int page); 
}
