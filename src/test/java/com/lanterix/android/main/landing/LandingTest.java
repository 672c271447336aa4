/*
 * Robolectric tests, run under AppTestRunner, drive the start screen (MainActivity) with its login
 * and registration fragments, then HomePageActivity, against the server reached through AppHost. A
 * test either builds MainActivity itself or logs in through AppHost.login. It then polls with
 * AppHost.waitFor until a fragment, a toast, a file or a recorded server request appears. Two
 * helpers read shared recorded state: shortcuts counts the install-shortcut broadcasts the
 * application sent, and called returns the first GET request the server logged for a path. Toast
 * counts add up within a test, so each wait on shownToastCount depends on the exact number of
 * toasts shown before it.
 */
package com.lanterix.android.main.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.receiver.NetWorkChangeReceiver;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.circle.CircleFragment;
import com.lanterix.android.main.course.CourseFragment;
import com.lanterix.android.main.personal.PersonalFragment;
import com.lanterix.android.main.square.SquareFragment;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.AdministrativeAreaUtil;
import com.lanterix.android.util.ShortcutUtil;

@RunWith(AppTestRunner.class)
public class LandingTest {

	/**
	 * Checks only what application start-up left behind, before any activity exists: the city
	 * database file in the files directory, the province set, a connectivity receiver and one
	 * shortcut broadcast.
	 */
	@Test
	public void startUpPreparesDatabaseCitiesReceiverAndShortcutOnce() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(new File(app.getFilesDir(), "china_city.db").exists());
		assertTrue(AdministrativeAreaUtil.getProvinceSet(app).contains("北京"));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		// Only the first receiver registered for the connectivity action is checked for its type.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
				.get(0) instanceof NetWorkChangeReceiver);
		assertEquals(1, shortcuts(app));
		// A second call after start-up must not broadcast again, so the count stays at 1 rather
		// than becoming 2.
		ShortcutUtil.createShortcutOnFirst();
		assertEquals(1, shortcuts(app));
	}

	/**
	 * Walks every broadcast the shadow application recorded and counts those whose action equals
	 * the launcher's install-shortcut action; other actions are skipped, so the result is 0 when
	 * none was sent.
	 */
	private static int shortcuts(Application app) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				n++;
		return n;
	}

	/**
	 * Three taps with the fields filled one at a time: an empty form gives the first toast, a
	 * username alone gives the second, and both fields with a wrong password reach the server and
	 * give the third.
	 */
	@Test
	public void loginChecksFieldsThenServerAndStoresUserAndToken() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final FragmentManager fm = a.getSupportFragmentManager();
		// The login fragment is looked up only after the loading fragment is gone, because the
		// splash is still shown while loadingTag exists.
		AppHost.waitFor("login", 15000, () -> fm.findFragmentByTag(MainActivity.loadingTag) == null);
		View login = fm.findFragmentByTag(MainActivity.loginTag).getView();
		View button = login.findViewById(R.id.wkt_login_button_login);
		button.performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.wkt_login_username)).setText("13800000001");
		button.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.wkt_login_password)).setText("654321");
		button.performClick();
		// The server's answer arrives asynchronously; the wait is keyed on the third toast because
		// the two field checks already produced two.
		AppHost.waitFor("the server's answer", 15000, () -> ShadowToast.shownToastCount() == 3);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A rejected login must start no activity at all.
		assertNull(shadowOf(a).getNextStartedActivity());

		HomePageActivity home = AppHost.login("13800000001", "123456");
		String token = StuApp.getUserDataHolder().getToken();
		assertEquals(1, StuApp.getUserDataHolder().getId());
		assertEquals("张小雨", StuApp.getUserDataHolder().getName());
		assertFalse(token.isEmpty());
		assertTrue(StuApp.getBaseDataHolder().IsLogin());
		assertNotNull(home);
		// These requests follow the login without the test waiting on them, so each one is polled
		// for before its query string is checked against the stored uid and token.
		AppHost.waitFor("trace/login", 15000, () -> called("trace/login?") != null);
		assertTrue(called("trace/login?") + " " + token, called("trace/login?").contains("uid=1&t=" + token));
		AppHost.waitFor("msg/hasnew", 15000, () -> called("msg/hasnew?") != null);
		assertTrue(called("msg/hasnew?").contains("uid=1&t=" + token));
	}

	/**
	 * Scans the server's requests in the order they were recorded and returns the first that
	 * starts with "GET " plus path, or null. Callers pass the path with its trailing "?", so
	 * "trace/login?" does not match a request for "trace/loginx".
	 */
	private static String called(String path) {
		for (String r : AppHost.server().requests())
			if (r.startsWith("GET " + path))
				return r;
		return null;
	}

	@Test
	public void registerChecksFieldsThenCreatesAnAccountThatLogsIn() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		final FragmentManager fm = a.getSupportFragmentManager();
		AppHost.waitFor("login", 15000, () -> fm.findFragmentByTag(MainActivity.loadingTag) == null);
		fm.findFragmentByTag(MainActivity.loginTag).getView().findViewById(R.id.wkt_login_button_reg).performClick();
		// Lets the fragment transaction run before the hidden and shown states are read.
		AppHost.idle();
		assertTrue(fm.findFragmentByTag(MainActivity.loginTag).isHidden());
		View reg = fm.findFragmentByTag(MainActivity.regTag).getView();
		assertTrue(reg.isShown());
		View submit = reg.findViewById(R.id.button_reg_submit);
		// Same counting as the login test: the empty-name toast is the first, the mismatch toast
		// the second, the taken-name answer the third and the success the fourth.
		submit.performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.et_reg_username)).setText("13800000002");
		((EditText) reg.findViewById(R.id.et_reg_pwd)).setText("abc123");
		((EditText) reg.findViewById(R.id.et_reg_confirm_pwd)).setText("abc124");
		submit.performClick();
		assertEquals("确认密码和密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.et_reg_confirm_pwd)).setText("abc123");
		submit.performClick();
		AppHost.waitFor("the server's answer", 15000, () -> ShadowToast.shownToastCount() == 3);
		assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.et_reg_username)).setText("新同学");
		// Only the username changes here; both password fields still hold the matching values set
		// before.
		submit.performClick();
		AppHost.waitFor("registration", 15000, () -> ShadowToast.shownToastCount() == 4);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// After a successful registration the login fragment is shown again, so the wait is on it
		// no longer being hidden.
		AppHost.waitFor("login again", 15000, () -> !fm.findFragmentByTag(MainActivity.loginTag).isHidden());
		a.finish();
		AppHost.login("新同学", "abc123");
		assertEquals("新同学", StuApp.getUserDataHolder().getName());
		// the password, plain or hashed, is kept out of the log
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.msg, l.msg.contains("abc123") || l.msg.contains("e99a18c428cb38d5f260853678922e03"));
		// the closed screen is let go
		c.destroy();
		// activityList is a private static field, read by reflection; get(null) works only because
		// it is static. Once c is destroyed, a must no longer be in it.
		Field list = StuApp.class.getDeclaredField("activityList");
		list.setAccessible(true);
		assertFalse(((List<?>) list.get(null)).contains(a));
	}

	/**
	 * The push request must carry the push user id, the channel id and uid=1 in this order as one
	 * contiguous piece of its query string, ending in "&".
	 */
	@Test
	public void freshLoginRegistersPushIdsWithTheServer() throws Exception {
		AppHost.login("13800000001", "123456");
		AppHost.waitFor("push/regist", 15000, () -> called("push/regist?") != null);
		String ids = "baidu_uid=" + StuApp.getBaseDataHolder().getDbUserId() + "&baidu_cid="
				+ StuApp.getBaseDataHolder().getDbChannelId() + "&uid=1&";
		assertTrue(called("push/regist?"), called("push/regist?").contains(ids));
	}

	/**
	 * A login stores a landing image name; once that file is in the cache directory, a new
	 * MainActivity shows it in place of the small fallback layout, adds no login fragment and
	 * moves on to HomePageActivity.
	 */
	@Test
	public void splashShowsTheLandingImageNamedAtLoginThenGoesHome() throws Exception {
		AppHost.login("13800000001", "123456");
		AppHost.waitFor("the landing image", 15000, () -> {
			String name = StuApp.getUserDataHolder().getUserLandingName();
			// The name alone is not enough: the wait also requires the named cache file to exist
			// with a length above zero.
			return !name.isEmpty() && new File(RuntimeEnvironment.getApplication().getCacheDir(), name).length() > 0;
		});
		// create().start() without resume, so the splash views are checked before the screen is
		// resumed.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).create().start().get();
		assertNotNull(((ImageView) again.findViewById(R.id.wkt_login_landing_img)).getDrawable());
		assertEquals(View.GONE, again.findViewById(R.id.wkt_login_landing_img_small_rl).getVisibility());
		assertNull(again.getSupportFragmentManager().findFragmentByTag(MainActivity.loginTag));
		assertTrue(AppHost.follow(again, 15000) instanceof HomePageActivity);
	}

	/**
	 * recreate stands for a rotation; the timer of the old instance and the two taps could each
	 * start the home page, and only one such start may happen.
	 */
	@Test
	public void splashGoesHomeOnceWhenTappedTwiceOrTurned() throws Exception {
		AppHost.login("13800000001", "123456");
		// the splash turned, then tapped twice: one home page, neither the old timer nor a tap again
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		View splash = c.get().findViewById(R.id.wkt_login_landing_img);
		splash.performClick();
		splash.performClick();
		// Runs the clock 4000 ms so any late timer would have fired before the started intents are
		// counted.
		AppHost.run(4000);
		int homes = 0;
		// Drains the application's queue of started intents until it returns null, counting only
		// those aimed at HomePageActivity.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			homes += HomePageActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		assertEquals(1, homes);
	}

	/**
	 * Each route into the home page must select the tab index it was given: 3 through homePage, 2
	 * through homePageFromPush.
	 */
	@Test
	public void homeOpensOnTheTabAsked() throws Exception {
		HomePageActivity home = AppHost.login("13800000001", "123456");
		ToActivity.homePage(home, 3);
		assertEquals(3, ((TabHost) AppHost.follow(home, 15000).findViewById(R.id.wkt_main_tabhost)).getCurrentTab());
		ToActivity.homePageFromPush(RuntimeEnvironment.getApplication(), 2);
		assertEquals(2, ((TabHost) AppHost.follow(home, 15000).findViewById(R.id.wkt_main_tabhost)).getCurrentTab());
	}

	/**
	 * The course badge is a view kept as the course tab's tag. It becomes visible after login and
	 * must be gone once tab 1 is chosen.
	 */
	@Test
	public void homeHasFourTabsAndACourseBadgeThatGoesWhenChosen() throws Exception {
		HomePageActivity home = AppHost.login("13800000001", "123456");
		final TabHost tabs = (TabHost) home.findViewById(R.id.wkt_main_tabhost);
		final View courseTab = tabs.getTabWidget().getChildTabViewAt(1);
		AppHost.waitFor("the course badge", 15000, () -> courseTab.getTag() instanceof View
				&& ((View) courseTab.getTag()).getVisibility() == View.VISIBLE);
		// The order follows the tab indices, so screens[1] is the course tab whose selection
		// clears the badge.
		Class<?>[] screens = { SquareFragment.class, CourseFragment.class, CircleFragment.class, PersonalFragment.class };
		for (int i = 0; i < screens.length; i++) {
			tabs.setCurrentTab(i);
			AppHost.idle();
			// Each fragment is looked up under the current tab's tag, so the tab tag and the
			// fragment tag must match.
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(
					home.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag())));
			if (i == 1)
				assertEquals(View.GONE, ((View) courseTab.getTag()).getVisibility());
		}
	}
}
