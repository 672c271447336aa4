/*
 * Hosts the discussion form fragment and submits its text, optional picture and @-mentioned ids
 * through the circle service as one of three kinds: a new topic, a reply to a topic, or a reply to
 * a reply. The intent's "formType" extra picks the kind, which sets the title and whether the
 * picture row shows. The "id" extra is the target passed to the service. Submission runs on a
 * worker thread and then returns to the UI thread, which closes the progress dialog and either
 * finishes with RESULT_OK or shows a failure toast. For new topics, the unposted draft kept in the
 * user data holder is restored into the fragment and cleared after a successful post.
 */
package com.lanterix.android.main.course.discuss;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.model.Status;
import com.lanterix.android.service.circle.CircleService;
import com.lanterix.android.service.circle.impl.CircleServiceImpl;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.Titlebar;

import java.io.File;

/**
 * 发表评论\回复评论
 */
public class DiscussFormActivity extends BaseActivity {
	
	/**
	 * Form kinds passed in the "formType" extra; a missing extra means a new topic.
	 */
	public final static int DISCUSS_TYPE_TOPIC = 0;
	public final static int DISCUSS_TYPE_DISCUSS = 1;
	public final static int DISCUSS_TYPE_REPLY = 2;
	
	DiscussFormFragment dff;

	private int formType = DISCUSS_TYPE_TOPIC;
	
	/**
	 * Target id from the "id" extra. It is the first argument to addTopic or replyTopic, and it is
	 * the reply id alongside the "topicId" extra for a reply to a reply.
	 */
	private int optId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_discuss_form_activity);

		formType = getIntent().getIntExtra("formType", DISCUSS_TYPE_TOPIC);
		optId = getIntent().getIntExtra("id", 0);
		
		Titlebar titlebar = (Titlebar) findViewById(R.id.bar);
		ImageButton back = titlebar.getBackBtn();
		back.setImageDrawable(getResources().getDrawable(R.drawable.wkt_titlebar_close));
		titlebar.getReghtBtn().setImageDrawable(
				getResources().getDrawable(R.drawable.wkt_titlebar_ok));
		titlebar.getReghtBtn().setOnClickListener(onSubmit);
		titlebar.setTitleName(getTitleString());
		RelativeLayout picture = (RelativeLayout) findViewById(R.id.wkt_discuss_picture_rl);
		// Only new topics offer a picture attachment; every other kind hides the row.
		picture.setVisibility(formType!=DISCUSS_TYPE_TOPIC ? View.GONE : View.VISIBLE);
		popupMessage = new PopupMessage(this);
		// The fragment must be attached once setContentView returns, because it is used right
		// below and again on submit.
		dff = (DiscussFormFragment) getSupportFragmentManager().findFragmentByTag("wkt_discuss_form");
		if (formType == DISCUSS_TYPE_TOPIC) {
			// Restoring the draft also switches the fragment into remember mode, so every later
			// edit is saved back as the draft.
			dff.setRememberContent(StuApp.getUserDataHolder().getUserUnpostContent());
		}
		// The @ row is hidden for every form kind.
		findViewById(R.id.wkt_discuss_at_rl).setVisibility(View.GONE);
	}
	
	private String getTitleString() {
		return formType == DISCUSS_TYPE_DISCUSS ? "发表评论" : 
			( formType == DISCUSS_TYPE_REPLY ? "回复评论" : "发起讨论");
	}

	private View.OnClickListener onSubmit = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			TextView content_tv = (TextView) findViewById(R.id.wkt_discuss_content);
			final String content = String.valueOf(content_tv.getText());
			// Null unless the fragment's picture container is visible.
			final File resource = dff.getRescourse();
			
			// Empty text is allowed only with a picture attached. For example, "  " with no
			// picture shows the prompt and nothing is sent.
			if (resource == null) {
				if (content == null || content.trim().length() == 0) {
					Toast.makeText(DiscussFormActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			
			// Comma-joined user ids, or "" when none are selected.
			final String atUsers = dff.getAtIds();
			
			popupMessage.setShowDialog(true, "提交中...");
			new Thread() {
				public void run() {
					boolean succ = false;
					int type = formType;
					
					CircleService cs = CircleServiceImpl.getInstance();
					if (type == DISCUSS_TYPE_TOPIC) {
						Status re = cs.addTopic(optId, null, content, atUsers, resource);
						if (re.isSuccess()) {
							succ = true;
							// The saved draft is cleared only after the topic is accepted, so a
							// failed post keeps it.
							StuApp.getUserDataHolder().setUserUnpostContent("");
						}
					} else if (type == DISCUSS_TYPE_DISCUSS) {
						// Both reply kinds count as sent when the service returns a positive
						// number.
						int re = cs.replyTopic(optId, content);
						if (re > 0) {
							succ = true;
						}
					}else if (type == DISCUSS_TYPE_REPLY) {
						// The parent topic comes from a separate "topicId" extra, which defaults
						// to 0.
						int topicId = getIntent().getIntExtra("topicId", 0);
						int re = cs.replyReply(topicId, optId, content); //回复回复
						if (re > 0) {
							succ = true;
						}
					}
					
					// Final copy so the UI runnable can read the outcome.
					final boolean success = succ;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							popupMessage.setShowDialog(false);
							if(success) {
								// Tells the calling screen that a post was made.
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(DiscussFormActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
					InputMethodUtil.hideInputMethod(DiscussFormActivity.this, v);
				}
			}.start();
		}
	};

	private PopupMessage popupMessage;

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any popup and the progress dialog so neither outlives the paused screen.
		popupMessage.dismissPopupWindow();
		popupMessage.setShowDialog(false);
	}
}
