/*
 * Robolectric tests for the settings screen reached from the personal tab: version check, privacy,
 * feedback, rating, about, password change and log-out. Each test logs in with AppHost.login,
 * opens settings through settings() and clicks rows located by rowOf. It then checks toasts,
 * dialogs and the test server's tables through table and user. config writes the server's config
 * store before login, and that decides whether the new-version dot shows. logOut confirms the
 * log-out dialog under a security manager that turns System.exit into an exception, so the JVM
 * keeps running and the exit status can be checked.
 */
package com.lanterix.android.main.personal.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanterix.android.AppHost.table;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TabHost;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.download.DownloadService;
import com.lanterix.android.app.receiver.ReceiverTest;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.landing.MainActivity;
import com.lanterix.android.util.StorageUtil;

@RunWith(AppTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsReachTheServer() throws Exception {
		// latestVersion 2 is stored before login, so the server already reports a newer version
		// when the settings screen first loads.
		config("latestVersion", 2);
		SettingsActivity settings = settings(AppHost.login("13800000001", "123456"));
		// msg/hasnew reported the newer version: the red dot on 新版本检测
		assertEquals(View.VISIBLE, row(settings, "新版本检测").findViewById(R.id.wkt_setting_new).getVisibility());

		row(settings, "隐私设置").performClick();
		Activity privacy = AppHost.follow(settings, 15000);
		((RadioButton) privacy.findViewById(R.id.wkt_private_info_friend_radio)).setChecked(true);
		// Checking the radio saves the setting by itself. The test waits for the app's held
		// privacy value to read 2, then checks the server's stored value too.
		AppHost.waitFor("the privacy setting", 15000, () -> StuApp.getUserDataHolder().getPrivacy().getCanDisplayProfile() == 2);
		assertEquals(2L, ((Number) ((Map<?, ?>) user(1).get("privacy")).get("canDisplayProfile")).longValue());
		privacy.finish();

		row(settings, "意见反馈").performClick();
		Activity feedback = AppHost.follow(settings, 15000);
		((EditText) feedback.findViewById(R.id.wkt_discuss_content)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.wkt_titlebar_btn1).performClick();
		// The feedback screen finishes only once the server has accepted the text.
		AppHost.waitFor("the feedback sent", 15000, feedback::isFinishing);
		assertEquals("意见反馈已提交", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加夜间模式", table("feedbacks").get(0).get("content"));

		row(settings, "给我评分").performClick();
		// The rating dialog is read through ShadowDialog, not ShadowAlertDialog.
		Dialog stars = ShadowDialog.getLatestDialog();
		((RatingBar) stars.findViewById(R.id.wkt_star_ratingbar)).setRating(4);
		stars.findViewById(R.id.wkt_star_ok).performClick();
		// The thank-you toast appears at once, while the stored star row is waited for.
		assertEquals("已收到您的评分，谢谢", ShadowToast.getTextOfLatestToast());
		AppHost.waitFor("the stars", 15000, () -> !table("appRatings").isEmpty());
		assertEquals(4L, ((Number) table("appRatings").get(0).get("star")).longValue());

		row(settings, "新版本检测").performClick();
		// The version dialog is waited for until its msg_tv view exists, and that view then holds
		// the server's release note.
		AppHost.waitFor("the new version", 15000, () -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.msg_tv) != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增专辑页面；修复若干问题", ((TextView) dlg.findViewById(R.id.msg_tv)).getText().toString());
		// Confirming starts an ACTION_VIEW intent whose data ends with the version-2 apk path on
		// the server.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		Intent apk = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertTrue(apk.getDataString().endsWith("/files/apk/app-2.apk"));

		row(settings, "关于微课堂").performClick();
		Activity about = AppHost.follow(settings, 15000);
		assertEquals("Version:1.0", ((TextView) about.findViewById(R.id.wkt_version_title)).getText().toString());
	}

	@Test
	public void upToDateAndEmptyFeedbackStayHere() throws Exception {
		SettingsActivity settings = settings(AppHost.login("13800000001", "123456"));
		// Without latestVersion in config the dot is GONE. The check then ends in the up-to-date
		// toast after a request to upgrade/1/detection.
		assertEquals(View.GONE, row(settings, "新版本检测").findViewById(R.id.wkt_setting_new).getVisibility());
		row(settings, "新版本检测").performClick();
		AppHost.waitFor("the version check", 15000, () -> "您已经安装最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppHost.server().requests().toString().contains("GET upgrade/1/detection"));

		row(settings, "意见反馈").performClick();
		Activity feedback = AppHost.follow(settings, 15000);
		((EditText) feedback.findViewById(R.id.wkt_discuss_content)).setText("  ");
		// Two spaces count as empty: the toast asks for input, the screen stays open and no
		// feedback request is sent.
		feedback.findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.waitFor("the check", 15000, () -> "请输入你的意见".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());
		assertFalse(AppHost.server().requests().toString().contains("user/feedback"));
	}

	@Test
	public void refusedFeedbackStaysHere() throws Exception {
		SettingsActivity settings = settings(AppHost.login("13800000001", "123456"));
		row(settings, "意见反馈").performClick();
		Activity feedback = AppHost.follow(settings, 15000);
		// the server no longer takes this login: it answers success false
		AppHost.whileServerWaits(() -> user(1).put("token", "expired"));
		((EditText) feedback.findViewById(R.id.wkt_discuss_content)).setText("希望增加夜间模式");
		// With the stored token changed, the server answers success false. The wait needs both the
		// request and a toast mentioning feedback before the exact failure text is checked.
		feedback.findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.waitFor("the answer", 15000, () -> AppHost.server().requests().toString().contains("user/feedback")
				&& ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("意见反馈"));
		assertEquals("提交意见反馈失败", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		SettingsActivity settings = settings(AppHost.login("13800000001", "123456"));
		// After the success toast, logging out and then logging in with the new password must
		// return a home screen.
		changePassword(settings, "123456", "654321", "654321");
		AppHost.waitFor("the change", 15000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		logOut(settings);
		assertNotNull(AppHost.login("13800000001", "654321"));
	}

	@Test
	public void passwordChecks() throws Exception {
		SettingsActivity settings = settings(AppHost.login("13800000001", "123456"));
		// A wrong old password passes the local checks and is refused by the server. A mismatched
		// repeat is refused locally with its own toast, and the dialog stays open.
		changePassword(settings, "111111", "654321", "654321");
		AppHost.waitFor("the server's check", 15000, () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		changePassword(settings, "123456", "654321", "654320");
		assertEquals("密码确认不相同！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The stored password still holds its seeded value, so neither attempt changed it.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", user(1).get("password"));
	}

	@Test
	public void logOutWipesAndPauses() throws Exception {
		HomePageActivity home = AppHost.login("13800000001", "123456");
		// try-with-resources closes SlowFile after the checks, and its download is still running
		// when log-out happens.
		try (ReceiverTest.SlowFile file = new ReceiverTest.SlowFile()) {
			DownloadService ds = file.downloading(home);
			SettingsActivity settings = settings(home);
			// A file in the app's files dir must be deleted by log-out.
			File mine = new File(StorageUtil.getFilesDir(home), "notes.txt");
			assertTrue(mine.createNewFile());
			logOut(settings);
			// Log-out must pause download 1, finish both screens, reset the user id to 0 and clear
			// the login flag.
			assertEquals(DownloadService.STATUS_PAUSE, ds.queryStatus(1));
			assertTrue(home.isFinishing() && settings.isFinishing());
			assertEquals(0, StuApp.getUserDataHolder().getId());
			assertFalse(StuApp.getBaseDataHolder().IsLogin());
			assertFalse(mine.exists());
		}
		// A fresh start then shows the login fragment once the loading fragment is gone.
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentManager fm = start.getSupportFragmentManager();
		AppHost.waitFor("the login screen", 15000, () -> fm.findFragmentByTag(MainActivity.loadingTag) == null);
		assertTrue(fm.findFragmentByTag(MainActivity.loginTag).getView().isShown());
	}

	static SettingsActivity settings(HomePageActivity home) throws Exception {
		((TabHost) home.findViewById(R.id.wkt_main_tabhost)).setCurrentTab(3);
		// Tab index 3 holds the personal list. Its 设置 row starts the settings screen, which is
		// returned through AppHost.follow.
		AppHost.waitFor("the personal tab", 15000, () -> home.findViewById(R.id.personal_list) != null);
		rowOf((ListView) home.findViewById(R.id.personal_list), "设置").performClick();
		return (SettingsActivity) AppHost.follow(home, 15000);
	}

	static View row(Activity a, String name) throws Exception {
		return rowOf((ListView) a.findViewById(R.id.wkt_settings_list), name);
	}

	/** The row with this text, scrolled into view. */
	private static View rowOf(ListView list, String name) throws Exception {
		// getChildAt sees only rows on screen. The visible children are searched, then the list is
		// moved one position further, up to getCount times. The first match is returned, and if
		// none is found an AssertionError is thrown.
		AppHost.run(100);
		for (int p = 0; p < list.getCount(); p++) {
			for (int k = 0; k < list.getChildCount(); k++)
				if (AppHost.texts(list.getChildAt(k)).contains(name))
					return list.getChildAt(k);
			list.setSelection(p + 1);
			AppHost.run(100);
		}
		throw new AssertionError("no row " + name);
	}

	private static void changePassword(SettingsActivity settings, String old, String pw, String again) throws Exception {
		row(settings, "修改密码").performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.wkt_settings_change_password_oldpass)).setText(old);
		((EditText) dlg.findViewById(R.id.wkt_settings_change_password_newpass)).setText(pw);
		((EditText) dlg.findViewById(R.id.wkt_settings_change_password_repass)).setText(again);
		// Nothing is awaited here; callers wait for the toast the answer produces.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 注销, confirmed; the process's end (System.exit) is stopped and reported. */
	static void logOut(SettingsActivity settings) throws Exception {
		settings.findViewById(R.id.wkt_settings_exit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注销账户？", shadowOf(confirm).getTitle().toString());
		// The previous manager is kept and restored in finally, whatever the click does.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every permission check passes, so only exit is stopped.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The exception carries the status in its message and unwinds out of the click;
				// the catch expects status 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.idle();
			// Reaching this line means the click attempted no exit.
			throw new AssertionError("the app did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	static Map<String, Object> user(int id) throws Exception {
		// Linear search by numeric id; stored ids may be any Number, hence intValue. Returns null
		// when no row has the id.
		for (Map<String, Object> u : table("users"))
			if (((Number) u.get("id")).intValue() == id)
				return u;
		return null;
	}

	/**
	 * The config store from AppHost is cast to a mutable map, and the value is put into it
	 * directly.
	 */
	@SuppressWarnings("unchecked")
	static void config(String key, Object value) throws Exception {
		((Map<String, Object>) AppHost.store("config", null)).put(key, value);
	}
}
