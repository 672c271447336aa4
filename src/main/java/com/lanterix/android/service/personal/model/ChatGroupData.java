/*
 * Wraps a page of private-message groups as the nested data object, made of a count and a list.
 * getCount and getObjects read through the wrapper, so callers need not check whether data is
 * null.
 */
package com.lanterix.android.service.personal.model;

import com.lanterix.android.app.model.BaseObject;

import java.util.List;

/**
 * 私信分组包装实体
 */
public class ChatGroupData extends BaseObject {
	
	/**
	 * A non-static inner class, so each instance is tied to an enclosing ChatGroupData.
	 */
	class ChatGroupList {
		private int count;
		private List<ChatGroup> objects;
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public List<ChatGroup> getObjects() {
			return objects;
		}
		public void setObjects(List<ChatGroup> objects) {
			this.objects = objects;
		}
	}
	
	private ChatGroupList data;

	public ChatGroupList getData() {
		return data;
	}
	public void setData(ChatGroupList data) {
		this.data = data;
	}
	
	
	/**
	 * With no data this returns 0, while getObjects returns null instead of an empty list.
	 */
	public int getCount() {
		return data == null ? 0 : data.getCount();
	}
	public List<ChatGroup> getObjects() {
		return data == null ? null : data.getObjects();
	}
	
	
}
