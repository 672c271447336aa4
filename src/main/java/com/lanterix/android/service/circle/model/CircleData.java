/*
 * Holds one page of circles as a response object whose data field wraps a record count and a page
 * list. The outer getters read through that wrapper and give 0 and null when data is absent, so
 * callers need not check it.
 */
package com.lanterix.android.service.circle.model;

import com.lanterix.android.app.model.BaseObject;

import java.util.List;

public class CircleData extends BaseObject {
	private CircleList data;
	
	class CircleList {
		private int recordCount;
		private List<Circle> pageData;
		public int getRecordCount() {
			return recordCount;
		}
		public void setRecordCount(int recordCount) {
			this.recordCount = recordCount;
		}
		public List<Circle> getPageData() {
			return pageData;
		}
		public void setPageData(List<Circle> pageData) {
			this.pageData = pageData;
		}
	} 
	
	public CircleList getData() {
		return data;
	}

	public void setData(CircleList data) {
		this.data = data;
	}

	public int getRecordCount(){
		return data == null ? 0 : data.getRecordCount();
	}
	
	public List<Circle> getPageData(){
		return data == null ? null : data.getPageData();
	}
}
