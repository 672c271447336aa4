/*
 * Lets a TextView inside a list item open its links while any other tap goes to the list item. The
 * view must be given LocalLinkMovementMethod, which finds the ClickableSpan under a touch and sets
 * linkHit; with any other movement method linkHit stays false. onTouchEvent clears linkHit, runs
 * the normal handling that calls the movement method, and returns linkHit, so only touches on a
 * link are consumed. Both focusability checks answer false, so the list never sees a focusable
 * child and keeps handling item clicks.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 列表项中带链接的TextView：只有点中链接时才消费触摸事件，其余交给列表项点击
 */
public class TextViewFixTouchConsume extends TextView {
	/**
	 * 本次触摸是否点中链接，由LocalLinkMovementMethod设置
	 */
	boolean linkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * setMovementMethod会使TextView可获得焦点，列表遇到可获得焦点的子view就不再响应列表项点击
	 */
	@Override
	public boolean hasFocusable() {
		return false;
	}

	/**
	 * 同hasFocusable，Android 8.0起列表检查的是这个方法
	 */
	@Override
	public boolean hasExplicitFocusable() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This must be cleared first, or a link hit from an earlier touch would make this touch
		// count as consumed too.
		linkHit = false;
		super.onTouchEvent(event);
		// The result of super is ignored; returning false lets the parent take the touch as an
		// item click.
		return linkHit;
	}

	/**
	 * 只处理点中ClickableSpan的触摸
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod instance;

		public static LocalLinkMovementMethod getInstance() {
			// One shared instance serves every view; it has no fields of its own, so sharing it
			// carries no state between views.
			if (instance == null)
				instance = new LocalLinkMovementMethod();
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Turns the touch point into layout coordinates by taking off the padding and
				// adding the scroll offset.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				ClickableSpan[] link = null;
				if (layout != null) {
					int line = layout.getLineForVertical(y);
					// 行尾以外的空白不算点中
					if (x >= layout.getLineLeft(line) && x <= layout.getLineRight(line)) {
						// Gives the character offset on that line nearest to x.
						int off = layout.getOffsetForHorizontal(line, x);
						// Reads the spans that cover that offset; an empty range still finds a
						// span containing the point.
						link = buffer.getSpans(off, off, ClickableSpan.class);
					}
				}
				if (link != null && link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						// The click fires only on ACTION_UP; ACTION_DOWN just highlights the link
						// by selecting its text range.
						link[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) widget).linkHit = true;
					}
					return true;
				} else {
					// A miss clears any highlight left by an earlier DOWN and hands the event to
					// Touch for scrolling, but returns false so the touch is not consumed.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			}
			// Any other action, such as MOVE, goes to Touch for scrolling, and its result is
			// returned.
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
}
