/*
 * Draws a ring progress indicator: a light grey full circle, an arc in the title bar color for the
 * progress, and the percentage in the middle. setProgressNotInUiThread clamps the value to 0..100
 * and posts a redraw, and onDraw fits the ring into the padded square. Every constructor calls
 * init, which reads the stroke width and the color once.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanterix.android.R;
import com.lanterix.android.util.ContextUtil;

/**
 * 圆环进度(百分比)，中间显示"N%"
 */
public class CircleView extends View {
	private static final int MAX = 100;
	/**
	 * 圆环宽度(dp)
	 */
	private static final int STROKE_DP = 8;

	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int strokeWidth;
	private int color;

	public CircleView(Context context) {
		super(context);
		init();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 8 dp converted to pixels, for example 16 px at density 2.
		strokeWidth = ContextUtil.dipTopx(getResources().getDisplayMetrics(), STROKE_DP);
		color = getResources().getColor(R.color.wkt_titlebar_background);
	}

	/**
	 * 设置进度(0~100)，可在非UI线程调用
	 */
	public void setProgressNotInUiThread(int progress) {
		// Out-of-range input is clamped: -5 becomes 0 and 130 becomes 100.
		if (progress < 0)
			progress = 0;
		if (progress > MAX)
			progress = MAX;
		this.progress = progress;
		// postInvalidate, unlike invalidate, may be called from any thread; it schedules onDraw on
		// the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring fits the smaller side of the content area: 200 x 150 px with no padding gives
		// size 150, and a size of 0 or less draws nothing.
		int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0)
			return;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Half of the stroke lies outside the path, so half the stroke is taken off the radius to
		// keep the ring inside; size 150 and stroke 16 give radius 67.
		float radius = (size - strokeWidth) / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// 底环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		// 进度，从顶部顺时针
		paint.setColor(color);
		// -90 degrees is the top; 25 percent sweeps 25 * 360 / 100 = 90 degrees clockwise.
		canvas.drawArc(oval, -90, progress * 360f / MAX, false, paint);

		// 百分比
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// and centers the glyphs vertically on cy.
		canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}
}
