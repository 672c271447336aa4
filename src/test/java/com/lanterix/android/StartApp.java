package com.lanterix.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.widget.TabHost;

import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.landing.MainActivity;

/**
 * The app's start, with Robolectric as the host (not a test: `mvn test -Dtest=StartApp`).
 * Starts the stand-in REST server, creates the app (StuApp, from the manifest), launches the
 * launcher activity, lets the splash run its course, and for each screen it reaches prints the
 * texts it shows and writes a screenshot under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + AppHost.server().baseUrl());
		// Warmed before the launch, so the splash's first frames are not spent loading classes and
		// fonts.
		AppHost.warmUp(R.layout.wkt_landing, R.layout.wkt_landing_login, R.layout.wkt_landing_reg);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		show(c.get(), "1-splash");
		// Long enough for the splash to give way to the login screen; a shorter run would capture
		// the splash again.
		AppHost.run(3500);
		show(c.get(), "2-login");
		String login = System.getProperty("login");
		if (login == null)
			return;
		// -Dlogin=PHONE:PASSWORD goes on: log in, then each tab of Home.
		c.get().finish();
		// PHONE:PASSWORD without a ':' throws here, and a password is cut at its own first ':'.
		HomePageActivity home = AppHost.login(login.split(":")[0], login.split(":")[1]);
		TabHost tabs = (TabHost) home.findViewById(R.id.wkt_main_tabhost);
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			tabs.setCurrentTab(i);
			// Time for each tab to load before its texts and screenshot are taken.
			AppHost.run(1500);
			show(home, "3-home-" + i);
		}
	}

	private static void show(Activity a, String name) throws Exception {
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ")");
		for (String t : AppHost.texts(a.getWindow().getDecorView()))
			System.out.println("  " + t);
		System.out.println("  screenshot: " + AppHost.screenshot(a, name));
	}
}
