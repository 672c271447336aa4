/*
 * Collects free-text feedback and submits it through the personal service. onCreate sets close and
 * confirm icons on the title bar, adds a hint and hides the layout's bottom toolbar. Tapping
 * confirm hides the keyboard and starts a worker thread. That thread reads the text, rejects blank
 * input, shows a progress popup and calls feedback. It then hands the result back to the UI thread
 * to dismiss the popup, report the outcome and close the screen on success.
 */
package com.lanterix.android.main.personal.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.service.personal.PersonalService;
import com.lanterix.android.service.personal.impl.PersonalServiceImpl;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.Titlebar;

public class SettingsFeedbackActivity extends BaseActivity {

	private PopupMessage popupMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_settings_feedback_activity);

		Titlebar titlebar = (Titlebar) findViewById(R.id.bar);
		titlebar.getBackBtn().setImageDrawable(
				getResources().getDrawable(R.drawable.wkt_titlebar_close));
		titlebar.setTitleName("意见反馈");
		titlebar.getReghtBtn().setImageDrawable(
				getResources().getDrawable(R.drawable.wkt_titlebar_ok));
		// The confirm button is what starts submission; its listener is the onSubmit field below.
		titlebar.getReghtBtn().setOnClickListener(onSubmit);

		EditText content_et = (EditText) findViewById(R.id.wkt_discuss_content);
		content_et.setHint("你的意见将会成为我们宝贵的财富...");

		View bottomToolBar = findViewById(R.id.wkt_discuss_toolbar);
		// This screen does not use the bottom toolbar in its layout, so it is hidden.
		bottomToolBar.setVisibility(View.GONE);
	}

	private View.OnClickListener onSubmit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodUtil.hideInputMethod(SettingsFeedbackActivity.this, v);
			new Thread() {
				@Override
				public void run() {
					TextView content_tv = (TextView) findViewById(R.id.wkt_discuss_content);
					String content = String.valueOf(content_tv.getText());
					// Whitespace-only input such as "   " trims to length 0, so it only shows a
					// toast and no request is made.
					if (content == null || content.trim().length() == 0) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(SettingsFeedbackActivity.this, "请输入你的意见", Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// runOnUiThread queues runnables in order, so this assignment runs
							// before the result callback below and the dismiss there sees a set
							// popup.
							popupMessage = new PopupMessage(SettingsFeedbackActivity.this);
							popupMessage.setShowDialog(true, "提交中...");
						}
					});
					PersonalService ps = PersonalServiceImpl.getInstance();
					// The service call runs on this worker thread; r is final so the UI runnable
					// can capture it.
					final boolean r = ps.feedback(content);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							popupMessage.setShowDialog(false);
							String s = (r) ? "意见反馈已提交" : "提交意见反馈失败";
							Toast.makeText(SettingsFeedbackActivity.this, s, Toast.LENGTH_SHORT).show();
							// The screen closes only on success, so after a failure the typed text
							// stays for a retry.
							if (r) {
								finish();
							}
						}
					});
				}
			}.start();
		}
	};
}
