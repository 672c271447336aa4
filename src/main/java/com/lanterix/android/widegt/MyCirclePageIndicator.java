/*
 * Subclasses CirclePageIndicator and passes the three standard view constructors straight through,
 * adding no behavior of its own.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

public class MyCirclePageIndicator extends CirclePageIndicator {

	public MyCirclePageIndicator(Context context) {
		super(context);
	}

	public MyCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCirclePageIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}
