/*
 * Shows a two-tab screen of discussions started by a user, with the topic fragment first and the
 * circle fragment second. Each fragment reports its total record count back through
 * updateTopicCount or updateCircleCount, which rewrite that tab's title.
 */
package com.lanterix.android.main.personal.discuss;

import android.os.Bundle;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.widegt.TabView;
import com.lanterix.android.widegt.Titlebar;

public class PersonalDiscussActivity extends BaseActivity {

	private TabView tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_base_tab_view);
		// Defaults to 0 when no "id" extra is sent; the title branches on whether this id is the
		// signed-in user's.
		int userId = getIntent().getIntExtra("id", 0);
		boolean isMe = StuApp.getUserDataHolder().getId() == userId;

		Titlebar titlebar = (Titlebar) findViewById(R.id.bar);
		titlebar.getBackBtn();
		titlebar.setTitleName(isMe ? "我发起的" : "他发起的");

		tab = (TabView) findViewById(R.id.tab);
		tab.addTab(R.string.wkt_personal_discuss_course, new PersonalDiscussTopicFragment());
		tab.addTab(R.string.wkt_personal_discuss_circle, new PersonalDiscussCircleFragment());
		tab.show(getSupportFragmentManager());

	}

	public void updateTopicCount(int count) {
		// Tab 0 is the topic tab because it was added first; e.g. count 5 yields the label
		// followed by "(5)".
		tab.setTabTitle(0, getResources().getString(R.string.wkt_personal_discuss_course) + "(" + count + ")");
	}

	public void updateCircleCount(int count) {
		tab.setTabTitle(1, getResources().getString(R.string.wkt_personal_discuss_circle) + "(" + count + ")");
	}

}
