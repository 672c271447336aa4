/*
 * Provides a title bar whose title can drop down a popup list of choices. setTitleName with an
 * array sets the title to the entry at curr and builds and shows the popup at once. Each entry's
 * tag encodes "position;title". A click parses that tag, passes the pair to the caller's
 * TitleItemClick, puts the chosen text in the title and moves the highlight to the clicked entry.
 * The popup is only created when the context is an Activity; otherwise the list is built but never
 * shown.
 */
package com.lanterix.android.widegt;

import android.annotation.SuppressLint;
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

@SuppressLint("ResourceAsColor")
@SuppressWarnings("deprecation")
public class TitleDrop extends RelativeLayout {
	/**
	 * The popup entry drawn in the highlight color; each click resets it to the active text color
	 * and highlights the new entry instead, so one entry stays highlighted.
	 */
	private TextView lastSelected;
	private TextView titleTv;
	private LayoutInflater inf;
	private PopupMessage popup;

	Context context;

	public TextView getTitleTv() {
		return titleTv;
	}

	/**
	 * Both helpers accept null and then do nothing.
	 */
	public static void visibleView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void goneView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public interface TitleItemClick {
		void onTiemClick(View view, int position, String title);
	}

	public String getTitleName() {
		return titleTv.getText().toString();
	}

	public void setTitleName(String titleName) {
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(titleName);
	}

	public void setTitleName(int title) {
		setTitleName(context.getString(title));
	}

	/**
	 * alignLeft is passed on as isTargetReght: when true the right slider marker shows and the
	 * left one is hidden.
	 */
	public void setTitleName(String[] title, int curr, int[] icons,
			TitleItemClick itemClick, boolean alignLeft) {
		initTitlePopup(title, curr, icons, itemClick, null, alignLeft);
	}

	public TitleDrop(Context context) {
		super(context);
		initView(context);
	}

	public TitleDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TitleDrop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * In the layout editor's preview no layout is inflated, so titleTv stays null and the title
	 * methods cannot be used there.
	 */
	private void initView(Context context) {
		this.context = context;
		inf = LayoutInflater.from(context);
		if (context instanceof Activity) {
			popup = new PopupMessage((Activity) context);
		}

		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.wkt_titlebar_drop,
					this, true);
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.wkt_titlebar_root);
			rl.setBackgroundColor(context.getResources().getColor(
					R.color.wkt_titlebar_background));
			titleTv = (TextView) findViewById(R.id.wkt_titlebar_title_tv);
		}
	}

	private void initTitlePopup(String[] title, int curr, int[] icons,
			final TitleItemClick itemClick, ViewGroup parent,
			boolean isTargetReght) {
		// A null or empty array returns before anything is built; otherwise curr must be a valid
		// index into title.
		if (title == null || title.length <= 0) {
			return;
		} else {
			titleTv.setText(title[curr]);
			// tag format: "position;title"
			titleTv.setTag((curr) + ";" + title[curr]);
		}
		// With a null parent the inflater returns the inflated root unattached, ready to be handed
		// to the popup.
		RelativeLayout ll = (RelativeLayout) inf.inflate(
				R.layout.wkt_titlebar_main_titlepopup, parent);
		LinearLayout list = (LinearLayout) ll
				.findViewById(R.id.wkt_titlebar_popup_list);
		// Every title gets an entry, including the current one, which is highlighted in the title
		// bar's background color.
		for (int i = 0; i < title.length; i++) {
			RelativeLayout item = (RelativeLayout) inf.inflate(
					R.layout.wkt_titlebar_main_titlepopup_item, parent);
			TextView tv = (TextView) item
					.findViewById(R.id.wkt_titlebar_popup_tv);
			tv.setText(title[i]);
			tv.setTag(i + ";" + title[i]);
			if (i == curr) {
				tv.setTextColor(getResources().getColor(
						R.color.wkt_titlebar_background));
				lastSelected = tv;
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes on every click; the title and highlight change only when a
					// callback is set and the tag splits into exactly two parts. For the tag
					// "3;Math" the callback gets 3 and "Math". A title containing ';' splits into
					// more parts, so that click only closes the popup.
					TextView selectedTitleTv = (TextView) v
							.findViewById(R.id.wkt_titlebar_popup_tv);
					popup.dismissPopupWindow();
					if (itemClick != null) {
						Object o = selectedTitleTv.getTag();

						if (o instanceof String) {
							String[] tags = ((String) o).split(";");
							if (tags != null && tags.length == 2) {
								int position = Integer.parseInt(tags[0]);
								String selectedTitle = tags[1];
								itemClick.onTiemClick(selectedTitleTv,
										position, selectedTitle);
								titleTv.setText(selectedTitle);
								if (lastSelected != null) {
									lastSelected
											.setTextColor(getResources()
													.getColor(
															R.color.wkt_titlebar_popup_textcolor_active));
								}
								selectedTitleTv.setTextColor(getResources()
										.getColor(
												R.color.wkt_titlebar_background));
								lastSelected = selectedTitleTv;
							}
						}
					}
				}
			});
			list.addView(item);
			// A divider line follows each entry; if the context is not a BaseActivity the cast
			// throws, the error is printed, and the entry stays without a divider.
			try {
				list.addView(ContextUtil
						.createLine((BaseActivity) getContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (popup != null) {
			// Long lists open scrolled to the bottom when the current entry is far down: for 12
			// titles with curr 10 both tests pass; with curr 5 they do not.
			if (title.length > 6 && curr > 8) {
				popup.setScroll2Bottom(true);
			}
			popup.showPopupWindowDown(findViewById(R.id.wkt_titlebar_root), ll,
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
		}

		// These are looked up in the inflated popup layout, so they are set whether or not the
		// popup was shown.
		View left = ll.findViewById(R.id.wkt_slider_left);
		View right = ll.findViewById(R.id.wkt_slider_right);
		if (isTargetReght) {
			left.setVisibility(View.GONE);
			right.setVisibility(View.VISIBLE);
		} else {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.GONE);
		}
		View gray = ll.findViewById(R.id.wkt_slider_gray);
		// Tapping the gray area outside the list closes the popup without changing the selection.
		gray.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismissPopupWindow();
			}
		});

	}
}
