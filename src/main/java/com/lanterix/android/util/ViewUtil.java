/*
 * Turns on fake-bold rendering for a TextView's paint; null views are ignored.
 */
package com.lanterix.android.util;

import android.widget.TextView;

/**
 * View工具类
 */
public class ViewUtil {

	public static void setTextBold(TextView tv) {
		if (tv != null) {
			tv.getPaint().setFakeBoldText(true);
		}
	}
}
