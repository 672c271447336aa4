package com.lanterix.android.service.square.model;

import java.util.List;

/**
 * One page of wwk items together with the category they belong to.
 */
public class WwkList {
	private WwkCategory category;
	private List<WwkInfo> list;

	/**
	 * @return the category
	 */
	public WwkCategory getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(WwkCategory category) {
		this.category = category;
	}

	/**
	 * @return the list
	 */
	public List<WwkInfo> getList() {
		return list;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(List<WwkInfo> list) {
		this.list = list;
	}
}
