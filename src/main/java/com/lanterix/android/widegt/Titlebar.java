/*
 * Provides a title bar with a title text, a back button, two image buttons and a text button, all
 * looked up from one inflated layout. Each getter makes its button visible before returning it, so
 * buttons stay hidden until a caller asks for them. setTitleName with an array turns the title
 * into a drop-down: the popup lists every title except the current one, and a click swaps the
 * chosen entry with the title so the list always holds the titles not being shown. The popup
 * exists only when the context is an Activity.
 */
package com.lanterix.android.widegt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.util.ContextUtil;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.util.PopupMessage;

public class Titlebar extends RelativeLayout {

	private TextView titleTv;
	private ImageButton backBtn;
	private ImageButton reghtBtn;
	private ImageButton leftBtn;
	private Button txtBtn;
	private LayoutInflater inf;
	private PopupMessage popup;

	Context context;

	public TextView getTitleTv() {
		return titleTv;
	}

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

	/**
	 * Each call makes the button visible, sets the back icon and installs a listener that hides
	 * the soft keyboard and finishes the Activity; a new call replaces any earlier listener. With
	 * a non-Activity context a click does nothing.
	 */
	public ImageButton getBackBtn() {

		backBtn.setVisibility(VISIBLE);
		backBtn.setImageResource(R.drawable.wkt_titlebar_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					InputMethodUtil.hideInputMethod((Activity) context,
							v);
					((Activity) context).finish();
				}
			}
		});
		return backBtn;
	}

	public void setTitleName(String titleName) {
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(titleName);
	}

	public void setTitleName(int title) {
		setTitleName(context.getString(title));
	}

	/**
	 * Besides building and showing the popup, reveals the title icon so the title reads as a
	 * drop-down.
	 */
	public void setTitleName(String[] title, int curr, int[] icons,
			TitleItemClick itemClick) {
		initTitlePopup(title, curr, icons, itemClick, null);
		findViewById(R.id.wkt_titlebar_title_icon).setVisibility(VISIBLE);
	}

	/**
	 * Like the other getters, the only side effect is making the button visible; its image and
	 * listener are left to the caller.
	 */
	public ImageButton getLeftBtn() {
		leftBtn.setVisibility(View.VISIBLE);
		return leftBtn;
	}

	public ImageButton getReghtBtn() {
		reghtBtn.setVisibility(View.VISIBLE);
		return reghtBtn;
	}

	public Button getTxtBtn(String text) {
		txtBtn.setVisibility(View.VISIBLE);
		txtBtn.setText(text);
		return txtBtn;
	}

	public Button getTxtBtn() {
		txtBtn.setVisibility(View.VISIBLE);
		return txtBtn;
	}

	public Titlebar(Context context) {
		super(context);

		initView(context);
	}

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public Titlebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * In the layout editor's preview nothing is inflated, so the title and button fields stay
	 * null.
	 */
	private void initView(Context context) {
		this.context = context;
		inf = LayoutInflater.from(context);
		if (context instanceof Activity) {
			popup = new PopupMessage((Activity) context);
		}

		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.wkt_titlebar_main,
					this, true);
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.wkt_titlebar_root);
			rl.setBackgroundColor(context.getResources().getColor(
					R.color.wkt_titlebar_background));
			// Image drawables are cleared so the buttons show no icon until a getter or a caller
			// sets one.
			backBtn = (ImageButton) findViewById(R.id.wkt_titlebar_back);
			backBtn.setImageDrawable(null);
			titleTv = (TextView) findViewById(R.id.wkt_titlebar_title_tv);
			leftBtn = (ImageButton) findViewById(R.id.wkt_titlebar_btn2);
			leftBtn.setImageDrawable(null);
			reghtBtn = (ImageButton) findViewById(R.id.wkt_titlebar_btn1);
			reghtBtn.setImageDrawable(null);
			txtBtn = (Button) findViewById(R.id.wkt_titlebar_txtBtn);
		}

	}

	private void initTitlePopup(String[] title, int curr, int[] icons,
			final TitleItemClick itemClick, ViewGroup parent) {
		// A null or empty array returns before the popup is built; otherwise curr must be a valid
		// index.
		if (title == null || title.length <= 0) {
			return;
		} else {
			titleTv.setText(title[curr]);
			// tag format: "position;title"
			titleTv.setTag((curr) + ";" + title[curr]);
		}
		RelativeLayout ll = (RelativeLayout) inf.inflate(
				R.layout.wkt_titlebar_main_titlepopup, parent);
		LinearLayout list = (LinearLayout) ll
				.findViewById(R.id.wkt_titlebar_popup_list);
		for (int i = 0; i < title.length; i++) {
			// The current title is left out of the list, so choosing it again is not possible.
			if (i != curr) {
				RelativeLayout item = (RelativeLayout) inf.inflate(
						R.layout.wkt_titlebar_main_titlepopup_item, parent);
				TextView tv = (TextView) item
						.findViewById(R.id.wkt_titlebar_popup_tv);
				tv.setText(title[i]);
				tv.setTag(i + ";" + title[i]);
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup closes on every click; the swap happens only when a callback
						// is set and the tag has exactly two parts. Example: title "A" with tag
						// "0;A", click entry tagged "2;C": the callback gets 2 and "C", the entry
						// becomes "A" with "0;A", and the title becomes "C" with "2;C".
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
									// swap the clicked entry with the current title
									selectedTitleTv.setText(titleTv.getText());
									selectedTitleTv.setTag(titleTv.getTag());
									titleTv.setText(selectedTitle);
									titleTv.setTag(o);
								}
							}
						}
					}
				});
				list.addView(item);
				// A context that is not a BaseActivity makes the cast throw; the error is printed
				// and the entry gets no divider.
				try {
					list.addView(ContextUtil.createLine((BaseActivity) getContext()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (popup != null) {
			// The popup is anchored under the title area, not the whole bar.
			popup.showPopupWindowDown(
					findViewById(R.id.wkt_titlebar_title_zz),
					ll,
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
		}

	}

	/**
	 * Converts a dp value to pixels using the current display metrics.
	 */
	public int toPix(int dp) {
		return ContextUtil.dipTopx(getResources().getDisplayMetrics(), dp);
	}
}
