/*
 * Builds a tabbed pager: callers register title and fragment pairs with addTab, then call show
 * once to inflate a strip of title tabs above a ViewPager that pages through the fragments. The
 * titles, views and tabs lists are matched by position, so tab i drives page i. A tab click moves
 * the pager to that tab's index, and every page change re-marks which tab is selected, so the
 * strip follows both clicks and swipes. setTabTitle can rename a tab only after show has filled
 * the tabs list.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabView extends LinearLayout {
	private List<String> titles = new ArrayList<String>();
	private List<BaseFragment> views = new ArrayList<BaseFragment>();
	private List<TextView> tabs = new ArrayList<TextView>();
	private ViewPager viewPager;

	/**
	 * Each tab's tag holds its index as an Integer, set in show; it is turned into a string and
	 * parsed back to pick the page, with a smooth scroll. A tab that is already selected ignores
	 * the click.
	 */
	OnClickListener tabOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!v.isSelected()) {
				viewPager.setCurrentItem(Integer.parseInt(""+v.getTag()),true);
			}
		}

	};

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Sets selected on every tab, true only for the one matching the new page, so exactly
			// one tab looks selected after any page change.
			for (int i = 0; i < tabs.size(); i++) {
				tabs.get(i).setSelected(index == i);
			}
		}

	};

	public void addTab(int titleResid, BaseFragment view) {
		// The title string is resolved right away through the stored context, so the resource must
		// exist when addTab is called.
		titles.add(context.getResources().getString(titleResid));
		views.add(view);
	}

	public void show(FragmentManager fm) {
		// With either list empty nothing is inflated and viewPager stays null.
		if (views.size() == 0 || titles.size() == 0)
			return;
		LinearLayout roolLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.wkt_widegt_tab_main, this, true);
		LinearLayout tts = (LinearLayout) roolLayout
				.findViewById(R.id.wkt_tab_titles);
		// The loop stops at the shorter of the two lists, so a title without a fragment, or the
		// reverse, gets no tab.
		for (int i = 0; i < views.size() && i < titles.size(); i++) {
			View tab = LayoutInflater.from(context).inflate(
					R.layout.wkt_widegt_tab_item, tts, false);
			TextView tv = (TextView) tab.findViewById(R.id.wkt_tab_title);
			tv.setText(titles.get(i));
			tv.setOnClickListener(tabOnClickListener);
			tv.setTag(i);
			// The first tab starts selected to match the pager's initial page, before any
			// page-change event has arrived.
			if (i == 0)
				tv.setSelected(true);
			tts.addView(tab);
			tabs.add(tv);
		}

		viewPager = (ViewPager) roolLayout.findViewById(R.id.wkt_tab_pager);
		// The listener is set before the adapter, so later page changes all reach onPageSelected.
		viewPager.setOnPageChangeListener(onPageChangeListener);
		viewPager.setAdapter(new MyAdapter(fm));
	}

	/**
	 * Returns the fragment instances stored by addTab, by position; the page count is the number
	 * of fragments.
	 */
	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public BaseFragment getItem(int i) {
			return views.get(i);
		}

		@Override
		public int getCount() {
			return views.size();
		}

	}

	private Context context;

	public TabView(Context context) {
		super(context);
		this.context = context;
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * An index out of range, or a call before show has filled tabs, throws inside the try and is
	 * swallowed, leaving every title as it was.
	 */
	public void setTabTitle(int index, String string) {
		try {
			TextView tab = tabs.get(index);
			tab.setText(string);
		} catch (Exception e) {
		}

	}

}
