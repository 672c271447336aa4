package com.lanterix.android.service.circle.model;

import java.util.List;

/**
 * A topic with one page of its replies.
 */
public class TopicAndReplies {
	private Topic topic;
	/**
	 * Only one page of replies, not all of them.
	 */
	private List<Reply> replies;

	public Topic getTopic() {
		return topic;
	}

	public List<Reply> getReplies() {
		return replies;
	}

}
