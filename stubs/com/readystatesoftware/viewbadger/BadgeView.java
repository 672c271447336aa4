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
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private final View target;
	private int position = POSITION_TOP_RIGHT;
	private int marginH = 5, marginV = 5;
	private int widthShow = -1, heightShow = -1;
	private boolean attached;
	private final ShapeDrawable badge = new ShapeDrawable(new OvalShape());

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		badge.getPaint().setColor(Color.RED);
		setBackgroundDrawable(badge);
		setVisibility(View.GONE);
	}

	public BadgeView(Context context, TabWidget target, int tabIndex) {
		this(context, target.getChildTabViewAt(tabIndex));
	}

	/** The colour of the default round background; a background set in its place stays. */
	public void setBadgeBackgroundColor(int color) {
		badge.getPaint().setColor(color);
		invalidate();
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

	/**
	 * Draws the badge over the target, in the overlay of the target (a view group) or of its
	 * parent, so the views around it stay as they are; it follows the target's layout.
	 */
	private void attach() {
		final ViewGroup host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
		if (host == null)
			return;
		host.getOverlay().add(this);
		// a view group without a background skips its own draw, and its overlay, in software
		host.setWillNotDraw(false);
		target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				place(host);
			}
		});
		place(host);
		attached = true;
	}

	private void place(ViewGroup host) {
		float density = getResources().getDisplayMetrics().density;
		measure(widthShow < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec((int) (widthShow * density), MeasureSpec.EXACTLY),
				heightShow < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
						: MeasureSpec.makeMeasureSpec((int) (heightShow * density), MeasureSpec.EXACTLY));
		int x = host == target ? 0 : target.getLeft(), y = host == target ? 0 : target.getTop();
		int w = getMeasuredWidth(), h = getMeasuredHeight();
		int left = x + target.getWidth() - w - (int) (marginH * density);
		// Any position except bottom right is drawn top right here, but the library also places
		// badges top left, bottom left and centre.
		int top = position == POSITION_BOTTOM_RIGHT ? y + target.getHeight() - h - (int) (marginV * density)
				: y + (int) (marginV * density);
		layout(left, top, left + w, top + h);
	}
}
