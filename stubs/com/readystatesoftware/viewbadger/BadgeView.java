/*
 * Stand-in for the ViewBadger library's BadgeView (no registry serves it): a TextView shown as a
 * badge over a target view, or over tab N of a TabWidget. Only the members the app calls.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;
	private static final int POSITION_BOTTOM_RIGHT = 4;

	private final View target;
	private int position = POSITION_TOP_RIGHT;
	private int marginH = 5, marginV = 5;
	private int widthShow = -1, heightShow = -1;
	private boolean attached;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setBadgeBackgroundColor(Color.RED);
		setVisibility(View.GONE);
	}

	public BadgeView(Context context, TabWidget target, int tabIndex) {
		this(context, target.getChildTabViewAt(tabIndex));
	}

	public void setBadgeBackgroundColor(int color) {
		ShapeDrawable d = new ShapeDrawable(new OvalShape());
		d.getPaint().setColor(color);
		setBackgroundDrawable(d);
	}

	public void setWidthShow(int dp) {
		widthShow = dp;
	}

	public void setHeightShow(int dp) {
		heightShow = dp;
	}

	public void setBadgePosition(int position) {
		this.position = position;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		marginH = horizontal;
		marginV = vertical;
	}

	public void show() {
		if (!attached)
			attach();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** Puts the target and the badge in one FrameLayout, where the target stood. */
	private void attach() {
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent == null)
			return;
		float density = getResources().getDisplayMetrics().density;
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(getContext());
		parent.addView(frame, index, lp);
		frame.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(
				widthShow < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (widthShow * density),
				heightShow < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (heightShow * density),
				position == POSITION_BOTTOM_RIGHT ? Gravity.BOTTOM | Gravity.RIGHT : Gravity.TOP | Gravity.RIGHT);
		blp.setMargins(0, (int) (marginV * density), (int) (marginH * density), (int) (marginV * density));
		frame.addView(this, blp);
		attached = true;
	}
}
