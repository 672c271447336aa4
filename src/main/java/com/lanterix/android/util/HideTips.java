/*
 * A thread that starts in its constructor and checks the time once per second. startCheck shows
 * the "remaining N characters" tip on the UI thread and records the time. Once more than 3 seconds
 * pass since that time, the thread hides the tip and ends, and isRunning then reports false.
 */
package com.lanterix.android.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** 输入文字多少的提醒线程 */
public class HideTips extends Thread {

	private TextView tip;
	private boolean running = false;
	private Activity act;
	private long showtime;

	public HideTips(Activity act, TextView tip) {
		this.act = act;
		this.tip = tip;
		start();
	}

	@Override
	public void run() {
		running = true;
		for (;;) {
			try {
				// showtime starts at 0, so the first pass hides the tip and ends the thread unless
				// startCheck has already recorded a time.
				if (System.currentTimeMillis() - showtime > 3000) {
					closeTips(tip);
					break;
				}
				sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void startCheck(final int left) {
		try {
			showtime = System.currentTimeMillis();
			// View changes go through runOnUiThread because both this method and closeTips can be
			// called off the UI thread.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tip.setText("剩余 " + left + " 字");
					tip.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
		}
	}

	private void closeTips(final View tips) {
		try {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tips.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
		}
	}
}
