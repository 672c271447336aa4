/*
 * A title bar view whose title can open a drop-down of categories on three levels. initView
 * inflates the bar and, when the context is an Activity, creates the PopupMessage that hosts the
 * drop-down. setTitleName with arrays builds the list, shows title[curr] as the title and opens
 * the popup below the bar. Each row carries its index, title, level and id in its tag. A click
 * parses that tag and reports it to TitleItemClick; for level-2 rows it also closes the popup and
 * moves the highlight and the title to that row.
 */
package com.lanterix.android.widegt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.util.ContextUtil;
import com.lanterix.android.util.PopupMessage;

/**
 * 标题栏customview带下拉选择菜单
 */
public class CategoryDrop extends RelativeLayout {
	private PopupMessage popup;
	Context context;
	private TextView titleTv;
	private LayoutInflater inf;
	
	/**
	 * The highlighted row of the open list; it is set while building for index curr and moved on
	 * each level-2 click.
	 */
	private TextView lastSelected;
	
	
	
	public TextView getTitleTv() {
		return titleTv;
	}

	public static void visibleView(View view){
		if(view!=null){
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public static void goneView(View view){
		if(view!=null){
			view.setVisibility(View.GONE);
		}
	}

	public String getTitleName() {
		return titleTv.getText().toString();
	}

	/**
	 * Also sets the title view to VISIBLE.
	 */
	public void setTitleName(String titleName) {
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(titleName);
	}
	
	public void setTitleName(int resId) {
		setTitleName(context.getString(resId));
	}
	
	public void setTitleName(String[] title, int curr, int[] level,
			int[] ids, TitleItemClick itemClick, boolean alignLeft) {
		initTitlePopup(title, curr, level, ids, itemClick, null, alignLeft);
	}
	
	public CategoryDrop(Context context) {
		super(context);
		initView(context);
	}

	public CategoryDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		
	}

	public CategoryDrop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context=context;
		inf = LayoutInflater.from(context);
		// Without an Activity no popup exists, so the drop-down list is built but never shown.
		if(context instanceof Activity){
			popup=new PopupMessage((Activity)context);
		}
		// In the layout editor nothing is inflated and titleTv stays null.
		if(!isInEditMode()){
			LayoutInflater.from(context).inflate(R.layout.wkt_titlebar_drop, this, true);
			RelativeLayout root = (RelativeLayout) findViewById(R.id.wkt_titlebar_root);
			root.setBackgroundColor(context.getResources().getColor(R.color.wkt_titlebar_background));
			titleTv = (TextView) findViewById(R.id.wkt_titlebar_title_tv);
		}
	}
	
	/**
	 * 三级目录Popup
	 * 
	 * @param title
	 *            tab三级目录的title
	 * @param curr
	 *            当前选中项在title中的位置
	 * @param level
	 *            tab层级 0、1、2
	 * @param ids
	 *            tab的id
	 * @param itemClick
	 *            tab的item点击事件
	 * @param parent
	 *            inflate时使用的父布局
	 * @param alignLeft
	 *            是否靠左显示
	 */
	private void initTitlePopup(final String[] title,
			final int curr, final int[] level, final int[] ids,
			final TitleItemClick itemClick,ViewGroup parent,boolean alignLeft) {
		if (title == null || title.length <= 0)
			return;
		titleTv.setText(title[curr]);
		// Tag format "curr;title", e.g. "2;News" for curr 2.
		titleTv.setTag(curr + ";" + title[curr]);
		RelativeLayout ll = (RelativeLayout) inf.inflate(
				R.layout.wkt_titlebar_main_titlepopup, parent);
		LinearLayout list = (LinearLayout) ll
				.findViewById(R.id.wkt_titlebar_popup_list);
		// Rows start at index 1, so title[0] never gets a row, though curr 0 still shows it as the
		// title; level and ids need at least title.length entries.
		for (int i = 1; i < title.length; i++) {
			RelativeLayout item = (RelativeLayout) inf.inflate(
					R.layout.wkt_titlebar_main_titlepopup_item, parent);
			TextView tv = (TextView) item
					.findViewById(R.id.wkt_titlebar_popup_tv);
			tv.setText(title[i]);
			int lv = level[i];
			// Row tag format "index;title;level;id", e.g. "3;Math;2;42"; the click handler parses
			// it back.
			tv.setTag(i + ";" + title[i] + ";" + lv + ";" + ids[i]);
			if (i == curr){
				tv.setTextColor(getResources().getColor(
						R.color.wkt_titlebar_background));
				lastSelected=tv;
			}

			// Level 0 picks bg1, level 1 picks bg2, and any other level picks bg3.
			item.setBackgroundColor(getResources().getColor(
					(lv == 0 ? R.color.wkt_titlebar_popup_category_bg1
							: (lv == 1 ? R.color.wkt_titlebar_popup_category_bg2
									: R.color.wkt_titlebar_popup_category_bg3))));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView selectedTitleTv = (TextView) v
							.findViewById(R.id.wkt_titlebar_popup_tv);
					if (itemClick != null) {
						Object o = selectedTitleTv.getTag();
						if (o instanceof String) {
							String[] tags = ((String) o).split(";");
							// A title holding ';' splits into more than four parts, and the click
							// is then ignored.
							if (tags != null && tags.length == 4) {
								int position = Integer.parseInt(tags[0]);
								String selectedTitle = tags[1];
								int level = Integer.parseInt(tags[2]);
								int id = Integer.parseInt(tags[3]);
								itemClick.onTiemClick(selectedTitleTv, position,
										selectedTitle, level, id);
								// Levels 0 and 1 only notify the callback; the popup stays open
								// and the highlight does not move.
								if (level == 2) {
									popup.dismissPopupWindow();
									titleTv.setText(selectedTitle);
									if(lastSelected!=null){
										lastSelected.setTextColor(getResources().getColor(
												R.color.wkt_titlebar_popup_textcolor_active));
									}
									selectedTitleTv.setTextColor(getResources().getColor(
											R.color.wkt_titlebar_background));
									lastSelected=selectedTitleTv;//选中当前
								}
							}
						}

					}

				}
			});

			list.addView(item);
			
			// A separator follows each row; if the context is not a BaseActivity the cast fails,
			// the error is printed, and the row stays without a separator.
			try {
				list.addView(ContextUtil.createLine((BaseActivity)getContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		if(popup!=null){
			// With more than 6 titles and curr above 8, e.g. 12 titles with curr 10, the popup is
			// asked to scroll to its bottom.
			if(title.length>6&&curr>8){
				popup.setScroll2Bottom(true);
			}
			popup.showPopupWindowDown(findViewById(R.id.wkt_titlebar_root), ll, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		View left = ll.findViewById(R.id.wkt_slider_left);
		View right = ll.findViewById(R.id.wkt_slider_right);
		// alignLeft hides the left slider and shows the right one; otherwise the reverse.
		if(alignLeft){
			left.setVisibility(View.GONE);
			right.setVisibility(View.VISIBLE);
		}else{
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.GONE);
		}
		View gray=ll.findViewById(R.id.wkt_slider_gray);
		// A tap on the gray view closes the popup.
		gray.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popup.dismissPopupWindow();
			}});
	}

	public interface TitleItemClick {
		void onTiemClick(View view, int position, String title, int level,
				int id);
	}
}
