/*
 * Declares the operations on course circles: reading the circle list, paged topic and reply lists
 * and one topic with its replies, and writing topics, replies, feedback and deletions. Posting a
 * topic reports a Status, and the other write calls report a plain int.
 */
package com.lanterix.android.service.circle;

import com.lanterix.android.app.model.Status;
import com.lanterix.android.service.circle.model.CourseCircle;
import com.lanterix.android.service.circle.model.TopicAndReplies;
import com.lanterix.android.service.circle.model.TopicAndReplyData;
import com.lanterix.android.service.circle.model.TopicData;

import java.io.File;
import java.util.List;

public interface CircleService {
	List<CourseCircle> getCircleList();
	TopicData getTopicList(
			int type,
			int course,
			int p);
	TopicAndReplyData getRepliesList(
			int type,
			int course,
			int p);
	TopicAndReplies getTopicAndReplies(
			int topic,
			int p);
	Status addTopic(
			int course,
			String title,
			String content,
			String atusers,
			File file);
	/**
	 * 发表回复
	 */
	int replyTopic(int topic, String content);
	int replyReply(int topic, int parent, String content);
	int feedbackTopic(int topic, int type, String content);
	int deleteTopic(int topic);
}
