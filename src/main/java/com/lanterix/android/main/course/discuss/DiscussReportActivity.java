/*
 * Reports a discussion topic or reply identified by the "reportId" extra. Submitting reads the
 * chosen reason and the free text, sends them through the discussion service on a worker thread,
 * and posts the progress dialog and the outcome back to the UI thread. The screen closes only when
 * the service returns 1.
 */
package com.lanterix.android.main.course.discuss;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.service.course.discuss.impl.DiscussServiceImpl;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.Titlebar;

/**
 * 讨论举报
 * 
 */

public class DiscussReportActivity extends BaseActivity {

	private PopupMessage popupMessage;

	private int topicOrReplyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_discuss_report);
		Titlebar titlebar = (Titlebar) findViewById(R.id.bar);
		ImageButton close = titlebar.getBackBtn();
		close.setImageDrawable(getResources().getDrawable(
				R.drawable.wkt_titlebar_close));
		ImageButton ok = titlebar.getReghtBtn();
		ok.setImageDrawable(getResources().getDrawable(
				R.drawable.wkt_titlebar_ok));
		ok.setOnClickListener(onSubmit);
		titlebar.setTitleName("讨论举报");
		// getExtras() must be non-null; a missing "reportId" reads as 0.
		topicOrReplyId = getIntent().getExtras().getInt("reportId");
		popupMessage = new PopupMessage(this);
	}

	private View.OnClickListener onSubmit = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			new Thread() {
				public void run() {
					boolean succ = false;

					// The dialog is shown through the UI thread because this code runs on the
					// worker thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							popupMessage.setShowDialog(true, "举报中...");
						}
					});

					TextView content_tv = (TextView) findViewById(R.id.discuss_report_content);
					String content = String.valueOf(content_tv.getText());
					RadioGroup rg = (RadioGroup) findViewById(R.id.radioReportOptions);
					// The reason defaults to 1 when no radio button is checked or its tag is not a
					// number. For example, a checked button tagged "3" sends 3.
					int type = 1;
					try {
						type = Integer
								.parseInt(String.valueOf(rg
										.findViewById(rg.getCheckedRadioButtonId())
										.getTag()));
					} catch (Exception e) {
					}

					DiscussServiceImpl ds = new DiscussServiceImpl();
					int re = ds.feedbackTopic(topicOrReplyId, type, content);
					// Only a return value of exactly 1 counts as success.
					if (re == 1) {
						succ = true;
					}

					final boolean success = succ;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							popupMessage.setShowDialog(false);
							// On success the screen closes and a toast confirms; on failure it
							// stays open so the user can retry.
							if (success) {
								DiscussReportActivity.this.finish();

								Toast.makeText(DiscussReportActivity.this,
										"举报成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(DiscussReportActivity.this,
										"举报失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
					InputMethodUtil.hideInputMethod(DiscussReportActivity.this,
							v);
				}
			}.start();
		}
	};
}
