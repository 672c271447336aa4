/*
 * Robolectric tests of MainActivity's first moments: the splash kept up by a loading fragment,
 * then the login fragment that replaces it, both on a plain start and after a recreate. Each test
 * waits with AppHost.waitFor for the loading fragment to disappear and then reads the fragment
 * manager and the login views.
 */
package com.lanterix.android.main.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void startShowsSplashThenLogin() throws Exception {
		// The splash's timer runs in real time: a first start in a cold JVM loads classes for
		// longer than that, so one start goes ahead.
		Robolectric.buildActivity(MainActivity.class).setup().get().finish();
		// Built without resume, so the splash state can be read before the screen is resumed.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
		AppHost.idle();
		MainActivity a = c.get();
		FragmentManager fm = a.getSupportFragmentManager();
		// No landing image stored yet: the fallback splash.
		assertNotNull(fm.findFragmentByTag(MainActivity.loadingTag));
		assertEquals(View.VISIBLE, a.findViewById(R.id.wkt_login_landing_img_small_rl).getVisibility());
		// Resuming and making the window visible lays out the views; the isShown and height checks
		// on the login view rely on this.
		c.resume().visible();

		// The splash ends on its own timer, so its end is polled for rather than forced.
		AppHost.waitFor("the splash to end", 15000, () -> fm.findFragmentByTag(MainActivity.loadingTag) == null);
		View login = fm.findFragmentByTag(MainActivity.loginTag).getView();
		assertTrue(login.isShown());
		assertTrue(login.getHeight() > 0);
		assertEquals("手机号码", ((EditText) login.findViewById(R.id.wkt_login_username)).getHint().toString());
		assertEquals("密码", ((EditText) login.findViewById(R.id.wkt_login_password)).getHint().toString());
		assertTrue(login.findViewById(R.id.wkt_login_button_login).isShown());
		assertTrue(login.findViewById(R.id.wkt_login_button_reg).isShown());
	}

	/**
	 * A recreate during the splash must still leave exactly one LoginFragment; fragments are
	 * counted by type, so a duplicate under another tag would also fail the test.
	 */
	@Test
	public void splashTurnedLeadsToOneLogin() throws Exception {
		FragmentManager fm = Robolectric.buildActivity(MainActivity.class).setup().recreate().get().getSupportFragmentManager();
		AppHost.waitFor("the splash to end", 15000, () -> fm.findFragmentByTag(MainActivity.loadingTag) == null);
		int logins = 0;
		for (Fragment f : fm.getFragments())
			logins += f instanceof LoginFragment ? 1 : 0;
		assertEquals(1, logins);
		assertTrue(fm.findFragmentByTag(MainActivity.loginTag).getView().isShown());
	}
}
