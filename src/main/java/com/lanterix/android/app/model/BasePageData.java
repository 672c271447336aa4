package com.lanterix.android.app.model;

/**
 * Response whose data holds one page of items under pageData.
 */
public class BasePageData extends BaseObject {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * Untyped like BaseData.data, so a JSON array arrives as a List.
		 */
		private Object pageData;//当前页的列表

		public Object getPageData() {
			return pageData;
		}
	}

}
