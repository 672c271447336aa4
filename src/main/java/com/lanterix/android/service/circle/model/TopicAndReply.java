package com.lanterix.android.service.circle.model;

/**
 * A topic together with the latest reply to it.
 */
public class TopicAndReply {
	private Topic topic;
	/**
	 * Read together with the topic. Either field may be absent.
	 */
	private Reply reply;

	public Topic getTopic() {
		return topic;
	}

	public Reply getReply() {
		return reply;
	}

}
