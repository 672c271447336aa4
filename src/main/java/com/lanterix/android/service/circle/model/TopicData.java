/*
 * Holds one page of topics, as returned by CircleService.getTopicList, in a nested list with a
 * total record count. The outer getRecordCount and getPageData read through the nested list and
 * fall back to 0 and null when it is absent.
 */
package com.lanterix.android.service.circle.model;

import com.lanterix.android.app.model.BaseObject;

import java.util.List;

public class TopicData extends BaseObject {
	private TopicList data;
	
	
	public TopicList getData() {
		return data;
	}


	public void setData(TopicList data) {
		this.data = data;
	}
	
	public int getRecordCount(){
		return data == null ? 0 : data.getRecordCount();
	}
	
	public List<Topic> getPageData(){
		return data == null ? null : data.getPageData();
	}


	class TopicList{
		private int recordCount;
		private List<Topic> pageData;
		public int getRecordCount() {
			return recordCount;
		}
		public void setRecordCount(int recordCount) {
			this.recordCount = recordCount;
		}
		public List<Topic> getPageData() {
			return pageData;
		}
		public void setPageData(List<Topic> pageData) {
			this.pageData = pageData;
		}
	}
}
