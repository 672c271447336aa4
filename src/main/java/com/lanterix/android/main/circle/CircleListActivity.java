package com.lanterix.android.main.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.main.course.discuss.DiscussFormActivity;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.widegt.Titlebar;

public class CircleListActivity extends BaseActivity {
	private CircleDiscussFragment discussFragment;
	private int courseId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_circle_list_activity);
		// The id falls back to 0 when the intent has no "id" extra.
		courseId = getIntent().getIntExtra("id", 0);
		Titlebar titlebar = (Titlebar) findViewById(R.id.bar);
		titlebar.setTitleName(getIntent().getStringExtra("title"));
		titlebar.getBackBtn();
		// The escaped string is the button text, kept exactly as written.
		titlebar.getTxtBtn("\u53d1\u8d77").setOnClickListener(rBtnClick_topic);
		discussFragment = new CircleDiscussFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.wkt_circle_fragment, discussFragment);
		ft.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the form type passed to discussForm; the list reloads only after a
		// topic has been posted successfully.
		if (resultCode == Activity.RESULT_OK && requestCode == DiscussFormActivity.DISCUSS_TYPE_TOPIC) {
			if(discussFragment != null)
				discussFragment.refreshPage();
		}
	}
	
	/**
	 * 点击 发帖按钮 的事件
	 */
	private View.OnClickListener rBtnClick_topic = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The form type is taken as the request code, which onActivityResult checks for.
			ToActivity.discussForm(CircleListActivity.this, DiscussFormActivity.DISCUSS_TYPE_TOPIC, courseId);
		}
	};
}
