/*
 * Provides a double-turn rotation animation sized from a view's height, plus a lazily created
 * singleton whose inner AnimHeight wraps a view. ObjectAnimator animates the wrapper's "height"
 * property through its setHeight/getHeight pair. hideHeight remembers the current height before
 * collapsing to 0, and showHeight animates back to that remembered height.
 */
package com.lanterix.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.nineoldandroids.animation.ObjectAnimator;

public class AnimUtil {
	private static AnimUtil instance;

	public static Animation getRotateAnimation(View view) {
		// An unmeasured view has height 0, and then null is returned instead of an animation.
		if (view != null && view.getHeight() > 0) {
			return getRotateAnimation(view.getHeight());
		}
		return null;
	}

	private static Animation getRotateAnimation(final float height) {

		// Two full turns (720 degrees) over 800 ms at constant speed, pivoting at (height/2,
		// height/2), which is the centre only for a square view.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360 * 2, height / 2, height / 2);
		rotateAnimation.setDuration(800);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		return rotateAnimation;
	}

	public static AnimUtil instance() {
		if (instance == null) {
			instance = new AnimUtil();
		}
		return instance;
	}

	public AnimHeight CreateAnimHeight(View view) {
		return new AnimHeight(view);
	}

	public class AnimHeight {

		private View view;
		private int h;

		public AnimHeight(View view) {
			this.view = view;
			// Before layout the height is 0 and h stays 0 until hideHeight captures it.
			if (view.getHeight() > 0) {
				this.h = view.getHeight();
			}
		}

		public void setHeight(int height) {
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			// The width is pinned to the current measured width so only the height changes during
			// the animation.
			layoutParams.width = view.getWidth();
			layoutParams.height = height;
			view.setLayoutParams(layoutParams);
			view.invalidate();
		}

		public int getHeight() {
			return view.getHeight();
		}

		public void hideHeight() {
			if (this.h == 0) {
				this.h = view.getHeight();
			}
			ObjectAnimator.ofInt(this, "height", 0).setDuration(200).start();
		}

		public void showHeight() {
			// If h was never captured, this animates to height 0.
			ObjectAnimator.ofInt(this, "height", this.h).setDuration(400).start();
		}
	}
}
