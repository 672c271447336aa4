/*
 * Lays a list of items out as a paged grid: each page of a ViewPager holds 3 lines of 4 cells, 12
 * items, with a circle indicator under it. The constructor works out the page count once from the
 * list size; createView then inflates the layout and binds the adapter and indicator. The adapter
 * builds each page on demand from the item's index range, shows each item's toString in a cell,
 * and sends a click on a cell to OnItemClick with that item. Changes to the list after
 * construction do not update the page count.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterix.android.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class UnitViewCreater {
	private int row = 4;
	private int line = 3;
	/**
	 * Computed once at field initialization from row and line; changing them later does not change
	 * it.
	 */
	private int pageItemCount = row * line;
	private int pageCount;
	private List<?> itemList;
	private OnItemClick lis;
	private Context con;

	/**
	 * items must not be null, since its size is read here. inf and bgColor_item are assigned here
	 * although declared further down.
	 */
	public UnitViewCreater(Context con, List<?> items, OnItemClick lis) {
		this.itemList = items;
		this.lis = lis;
		this.con = con;
		inf = LayoutInflater.from(con);
		bgColor_item = con.getResources().getColor(
				R.color.wkt_titlebar_popup_bg_normal);
		initPageCount();
	}

	/**
	 * Rounds the page count up, with at least one page: 0 or 12 items give 1 page, 13 gives 12 /
	 * 12 + 1 = 2, and 24 gives 2.
	 */
	private void initPageCount() {
		int size = itemList.size();
		if (size <= pageItemCount) {
			pageCount = 1;
		} else {
			int cy = size % pageItemCount;
			if (cy == 0) {
				pageCount = size / pageItemCount;
			} else {
				pageCount = size / pageItemCount + 1;
			}
		}
	}

	private LayoutInflater inf;
	private int bgColor_item;

	/**
	 * The layout is inflated without attaching it to root; the caller adds the returned view.
	 */
	public View createView(ViewGroup root) {
		View v = inf.inflate(R.layout.wkt_courseware_unit_select, root, false);
		ViewPager vp = (ViewPager) v.findViewById(R.id.vp);
		vp.setAdapter(new Adp());
		CirclePageIndicator pi = (CirclePageIndicator) v
				.findViewById(R.id.indicator);
		pi.setViewPager(vp);
		return v;
	}
	/**
	 * The pixel value is truncated toward zero, not rounded.
	 */
	private int dipToPixels(float dip) {
		Resources r = con.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,r.getDisplayMetrics());
		return (int) px;
	}

	private class Adp extends PagerAdapter {

		/**
		 * These two LayoutParams objects are shared by every line and every cell the adapter
		 * creates.
		 */
		LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		private Adp() {
			init();
		}

		/**
		 * Each line and cell gets a 1.4dp margin on both sides and weight 1, so the 3 lines split
		 * the page height and the 4 cells split each line's width equally.
		 */
		private void init() {
			lpLine.gravity=Gravity.CENTER_HORIZONTAL;
			lpLine.topMargin=dipToPixels(1.4f);
			lpLine.bottomMargin=lpLine.topMargin;
			lpLine.weight=1f;

			lpRow.gravity=Gravity.CENTER_VERTICAL;
			lpRow.leftMargin=dipToPixels(1.4f);
			lpRow.rightMargin=lpRow.leftMargin;
			lpRow.weight=1f;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh page is built each time the pager asks for one, then added to the container
			// filling it.
			View v = createPage(position);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			container.addView(v, lp);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {

		}

		@Override
		public int getCount() {
			return pageCount;
		}

		/**
		 * Page p starts at item p * 12 and fills line by line, left to right: page 1 covers items
		 * 12 to 23.
		 */
		private View createPage(int position) {
			LinearLayout pageLL = createPageLL();
			int index = position * pageItemCount;
			for (int i = 0; i < line; i++) {
				LinearLayout lineLL = createLineLL();
				for (int j = 0; j < row; j++) {
					TextView tv = createTV(index);
					lineLL.addView(tv, lpRow);
					index++;
				}
				pageLL.addView(lineLL, lpLine);
			}
			return pageLL;
		}

		private TextView createTV(int index) {
			final TextView tv = new TextView(con);
			final Object t;
			// Indexes past the end still get a cell, made invisible, so a partly filled page keeps
			// the grid. For 14 items page 1 shows items 12 and 13 and ten invisible cells.
			if (index > itemList.size() - 1) {
				// empty cell keeps the grid layout
				tv.setVisibility(View.INVISIBLE);
				tv.setBackgroundColor(Color.TRANSPARENT);
			} else {
				 // t is final so the click listener can pass this exact item back to the caller.
				 t = itemList.get(index);
				tv.setText(t.toString());
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundColor(bgColor_item);
				tv.setGravity(Gravity.CENTER);
				if (lis != null) {
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							lis.onClick(t);
						}
					});
				}
			}
			return tv;
		}

		private LinearLayout createPageLL() {
			LinearLayout pageLL = new LinearLayout(con);
			int padding=dipToPixels(1f);
			pageLL.setPadding(padding, padding, padding, padding);
			pageLL.setOrientation(LinearLayout.VERTICAL);
			return pageLL;
		}

		private LinearLayout createLineLL() {
			LinearLayout line = new LinearLayout(con);
			line.setOrientation(LinearLayout.HORIZONTAL);
			return line;
		}
	}

	public interface OnItemClick {
		void onClick(Object t);
	}
}
