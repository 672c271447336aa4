package com.lanterix.android.service.friend.model;

import com.lanterix.android.app.model.User;

import java.util.List;

/**
 * One page of a user search with the total count.
 */
public class SearchFriend {
	/**
	 * Total matches over all pages; pageData holds only the current page.
	 */
	private int recordCount;
	private List<User> pageData;

	public int getRecordCount() {
		return recordCount;
	}

	public List<User> getPageData() {
		return pageData;
	}

}
