/*
 * Lets the user choose who can see their profile and their timeline. onCreate checks radio buttons
 * from the Privacy cached in the app's user data holder, using 0 for lock, 2 for friend and
 * anything else for open. It keeps the display menu value unchanged in dm. Each checked change in
 * either group starts a thread that sends both current selections plus dm to the privacy service.
 * Only a failure produces visible feedback, as a toast.
 */
package com.lanterix.android.main.personal.settings;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.service.personal.PersonalService;
import com.lanterix.android.service.personal.impl.PersonalServiceImpl;
import com.lanterix.android.service.personal.model.Privacy;
import com.lanterix.android.widegt.Titlebar;

public class SettingsPrivateActivity extends BaseActivity {
	
	private PersonalService ps;

	private int dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_settings_private_activity);

		Titlebar titlebar = (Titlebar) findViewById(R.id.bar);
		titlebar.getBackBtn();
		titlebar.setTitleName("隐私设置");

		Privacy p = StuApp.getUserDataHolder().getPrivacy();
		// These run before the listeners are attached below, so restoring the saved state does not
		// send a privacy request.
		setCanDisplayProfile(p.getCanDisplayProfile());
		setCanDisplayTimeLine(p.getCanDisplayTimeLine());
		// dm has no control on this screen; it is only passed back unchanged with each update.
		dm = p.getDisplayMenu();
		
		rgActive = (RadioGroup) findViewById(R.id.wkt_private_active_rg);
		rgActive.setOnCheckedChangeListener(onChange);
		rgInfo = (RadioGroup) findViewById(R.id.wkt_private_info_rg);
		rgInfo.setOnCheckedChangeListener(onChange);
		
		ps = PersonalServiceImpl.getInstance();
	}
	
	private RadioGroup rgActive;

	private RadioGroup rgInfo;
	
	private RadioGroup.OnCheckedChangeListener onChange = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			new Thread(){
				@Override
				public void run() {
					// Both groups are read on every change, so the request always carries the full
					// state. For example, setting timeline to friend while profile is open sends
					// (1, 2, dm).
					boolean re = ps.privacy(getCanDisplayProfile(), getCanDisplayTimeLine(), dm);
					// On failure the buttons are not rolled back, so the screen may differ from
					// the stored setting.
					if(!re){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(SettingsPrivateActivity.this, "设置没有成功，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}.start();
		}
	};
	
	/**
	 * Maps a code to a button: 0 is lock, 2 is friend, and any other value, including 1, is open.
	 */
	private void setCanDisplayTimeLine(int dt) {
		RadioButton rb;
		if (dt == 0) {
			rb = (RadioButton) findViewById(R.id.wkt_private_active_lock_radio);
		} else if (dt == 2) {
			rb = (RadioButton) findViewById(R.id.wkt_private_active_friend_radio);
		} else {
			rb = (RadioButton) findViewById(R.id.wkt_private_active_open_radio);
		}
		if (rb != null) {
			rb.setChecked(true);
		}
	}

	/**
	 * Inverse of setCanDisplayTimeLine: friend gives 2, lock gives 0, and open or no selection
	 * (-1) gives 1.
	 */
	private int getCanDisplayTimeLine() {
		int ck = rgActive.getCheckedRadioButtonId();
		// @formatter:off
		return (ck == R.id.wkt_private_active_friend_radio) ? 2
				:(ck == R.id.wkt_private_active_lock_radio) ? 0
				: 1;
		// @formatter:on
	}

	private void setCanDisplayProfile(int dp) {
		RadioButton rb;
		if (dp == 0) {
			rb = (RadioButton) findViewById(R.id.wkt_private_info_lock_radio);
		} else if (dp == 2) {
			rb = (RadioButton) findViewById(R.id.wkt_private_info_friend_radio);
		} else {
			rb = (RadioButton) findViewById(R.id.wkt_private_info_open_radio);
		}
		if (rb != null) {
			rb.setChecked(true);
		}

	}

	/**
	 * Same mapping as getCanDisplayTimeLine, applied to the profile group.
	 */
	private int getCanDisplayProfile() {
		int ck = rgInfo.getCheckedRadioButtonId();
		// @formatter:off
		return (ck == R.id.wkt_private_info_friend_radio) ? 2
				:(ck == R.id.wkt_private_info_lock_radio) ? 0
				: 1;
		// @formatter:on
	}
}
