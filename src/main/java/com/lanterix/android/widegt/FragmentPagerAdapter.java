/*
 * Extends the support FragmentPagerAdapter only to remember the fragment the pager last made
 * primary, which getCurrentItem returns. Subclasses still supply getItem and getCount.
 */
package com.lanterix.android.widegt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

/**
 * support包的FragmentPagerAdapter，另外记录当前显示的fragment
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private Fragment currentItem;

	public FragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The cast holds because this adapter creates Fragment pages and the pager passes the page
		// object back here.
		currentItem = (Fragment) object;
	}

	/**
	 * 当前显示的fragment，尚未显示时返回null
	 */
	public Fragment getCurrentItem() {
		return currentItem;
	}
}
