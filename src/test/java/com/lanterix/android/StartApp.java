package com.lanterix.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import com.lanterix.android.main.landing.MainActivity;

/**
 * The app's start, with Robolectric as the host (not a test: `mvn test -Dtest=StartApp`).
 * Starts the stand-in REST server, creates the app (StuApp, from the manifest), launches the
 * launcher activity, lets the splash run its course, and for each screen it reaches prints the
 * texts it shows and writes a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + AppHost.server().baseUrl());
		AppHost.warmUp(R.layout.wkt_landing, R.layout.wkt_landing_login, R.layout.wkt_landing_reg);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		show(c.get(), "1-splash");
		AppHost.run(3500);
		show(c.get(), "2-login");
	}

	private static void show(Activity a, String name) throws Exception {
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ")");
		for (String t : AppHost.texts(a.getWindow().getDecorView()))
			System.out.println("  " + t);
		System.out.println("  screenshot: " + AppHost.screenshot(a, name));
	}
}
