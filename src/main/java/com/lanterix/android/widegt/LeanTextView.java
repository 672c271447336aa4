/*
 * A TextView that rotates what onDraw paints, its text, 45 degrees counterclockwise about the
 * view's center; its bounds and touch area stay upright.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 斜着显示文字的TextView(角标)，以中心为轴逆时针旋转45度
 */
public class LeanTextView extends TextView {
	/**
	 * Negative angles turn counterclockwise on an Android Canvas.
	 */
	private static final float DEGREES = -45;

	public LeanTextView(Context context) {
		super(context);
	}

	public LeanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeanTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation from affecting anything drawn on the canvas after
		// this view.
		canvas.save();
		canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
