package com.lanterix.android.service.course.discuss.model;

import com.lanterix.android.service.circle.model.Topic;

import java.util.List;

/**
 * One page of a course's topics with the total count.
 */
public class TopicModel {
	/**
	 * Total over all pages; compare it with the loaded topics to know if more remain.
	 */
	private int count;//话题总数
	private List<Topic> topics;

	public int getCount() {
		return count;
	}

	public List<Topic> getTopics() {
		return topics;
	}

}
