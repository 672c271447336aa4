/*
 * Holds one page of topic-and-reply entries as a response object with a nested list of record
 * count and page data. getRecordCount returns 0 and getPageData null when data is missing.
 * getPageData can also be null when data exists but its list does not.
 */
package com.lanterix.android.service.circle.model;

import com.lanterix.android.app.model.BaseObject;

import java.util.List;

public class TopicAndReplyData extends BaseObject {
	private TopicAndReplyList data;

	public TopicAndReplyList getData() {
		return data;
	}

	public void setData(TopicAndReplyList data) {
		this.data = data;
	}
	
	public int getRecordCount(){
		return data == null ? 0 : data.getRecordCount();
	}
	
	public List<TopicAndReply> getPageData(){
		return data == null ? null : data.getPageData();
	}
	
	class TopicAndReplyList {
		private int recordCount;
		private List<TopicAndReply> pageData;
		public int getRecordCount() {
			return recordCount;
		}
		public void setRecordCount(int recordCount) {
			this.recordCount = recordCount;
		}
		public List<TopicAndReply> getPageData() {
			return pageData;
		}
		public void setPageData(List<TopicAndReply> pageData) {
			this.pageData = pageData;
		}
	}
}
