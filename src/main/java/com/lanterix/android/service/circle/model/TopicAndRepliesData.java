/*
 * Wraps a response whose data field holds one topic with its replies.
 */
package com.lanterix.android.service.circle.model;

import com.lanterix.android.app.model.BaseObject;

public class TopicAndRepliesData extends BaseObject {
	private TopicAndReplies data;

	public TopicAndReplies getData() {
		return data;
	}
}
