/*
 * Shows an about screen: the title bar gets the app name from resources, and the text view gets
 * the version name supplied by StuApp.
 */
package com.lanterix.android.main.personal.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.widegt.Titlebar;

public class VersionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_version_activity);

		Titlebar titlebar = (Titlebar) findViewById(R.id.bar);
		titlebar.getBackBtn();
		titlebar.setTitleName("关于" + getResources().getString(R.string.app_name));

		TextView tv = (TextView) findViewById(R.id.wkt_version_title);
		tv.setText("Version:" + StuApp.getWktVersionName());
	}

}
