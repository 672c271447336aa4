package com.lanterix.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.landing.MainActivity;

import stubserver.StandInServer;

/**
 * The host's part of running the app in Robolectric: the stand-in server the app is pointed at,
 * waiting for the app's threads, and what a screen shows (its texts and a screenshot).
 */
public class AppHost {

	/** The stand-in REST server that AppTestRunner started and pointed the app at. */
	public static StandInServer server() {
		return StandInServer.shared();
	}

	private static Object db() throws Exception {
		Field f = StandInServer.class.getDeclaredField("store");
		f.setAccessible(true);
		return f.get(server());
	}

	/** A method of the stand-in's store (table, config), called under its lock as its own code calls it. */
	public static Object store(String name, Object arg) throws Exception {
		Object db = db();
		// Parameter types come from arg's runtime class, so the store's method must declare
		// exactly that class (String for table). A null arg looks up a method with no parameters.
		Method m = db.getClass().getDeclaredMethod(name, arg == null ? new Class<?>[0] : new Class<?>[] { arg.getClass() });
		m.setAccessible(true);
		synchronized (db) {
			return arg == null ? m.invoke(db) : m.invoke(db, arg);
		}
	}

	public interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs the step while the stand-in's answers wait, as on a slow network: it answers under its
	 * store's lock, which the step holds.
	 */
	public static void whileServerWaits(Step step) throws Exception {
		// While the step holds this lock, server threads that answer requests block until it
		// returns. A step that waits for an answer inside it can only time out.
		synchronized (db()) {
			step.run();
		}
	}

	/** From now on, what ends one of the app's threads, where a device would end the app. */
	public static List<Throwable> crashes() {
		// Synchronized because the handler runs on the crashing thread, not the test's. Each call
		// wraps the handler before it, so lists from earlier calls keep filling too.
		final List<Throwable> out = Collections.synchronizedList(new ArrayList<Throwable>());
		final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			out.add(e);
			if (before != null)
				before.uncaughtException(t, e);
		});
		return out;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) throws Exception {
		return (List<Map<String, Object>>) store("table", name);
	}

	/**
	 * Robolectric makes the manifest's receivers before the app's onCreate; a device makes one
	 * when a broadcast comes, with the app created. So they are made again, now.
	 */
	public static void afterAppCreated() throws Exception {
		// Only the app's own receivers are replaced, each through a public no-argument
		// constructor. Robolectric then delivers to the new instance.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver.getClass().getName().startsWith("com.lanterix.android."))
				w.broadcastReceiver = w.broadcastReceiver.getClass().newInstance();
		// Making the receivers again does not run BaseService's class initialiser again, so
		// VERSION is set here by hand.
		versionAsOnDevice();
	}

	/**
	 * From the app's start to Home, as a person would: launch, wait out the splash, fill in the
	 * login form, tap 登录, then follow the activity the app starts.
	 */
	public static HomePageActivity login(String phone, String password) throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final FragmentManager fm = c.get().getSupportFragmentManager();
		// The loading fragment's removal marks the end of the splash. The login fragment must be
		// added by then, or getView below fails.
		waitFor("the login screen", 15000, () -> fm.findFragmentByTag(MainActivity.loadingTag) == null);
		View login = fm.findFragmentByTag(MainActivity.loginTag).getView();
		((EditText) login.findViewById(R.id.wkt_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.wkt_login_password)).setText(password);
		login.findViewById(R.id.wkt_login_button_login).performClick();
		// The cast fails if the login starts anything but Home within 15 s.
		return (HomePageActivity) follow(c.get(), 15000);
	}

	/** The activity that the given one starts next, created and shown as the system would. */
	public static Activity follow(Activity from, long millis) throws Exception {
		return controlled(from, millis).get();
	}

	/** As follow, with the activity's controller (for a pause, a turn of the device). */
	public static <T extends Activity> ActivityController<T> controlled(Activity from, long millis) throws Exception {
		final ShadowActivity s = shadowOf(from);
		final Intent[] next = new Intent[1];
		waitFor("an activity to start from " + from.getClass().getSimpleName(), millis,
				() -> (next[0] = s.getNextStartedActivity()) != null);
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(next[0].getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, next[0]).setup();
		// Lets work that the new activity posted while it was created run before it is returned.
		idle();
		return c;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper, letting the app's own threads work, until the condition holds. */
	public static void waitFor(String what, long millis, Condition c) throws Exception {
		// Wall time, not Robolectric's clock, because the app's threads are real threads. The
		// condition is checked once more after the deadline before the timeout is reported.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Gives the app's background threads time to post their results to the main looper.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given time, as the app's timers and threads expect. */
	public static void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each pass moves the looper's clock 20 ms and lets at least 20 ms of real time pass.
			// run(3500) makes at most 175 passes and advances the looper by at most 3500 ms.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * Loads native graphics, fonts and the classes of the given layouts ahead, so that a screen
	 * that the app shows only for a moment (the splash) is drawn in time.
	 */
	public static void warmUp(int... layouts) throws Exception {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		for (int layout : layouts) {
			c.get().setContentView(layout);
			shadowOf(Looper.getMainLooper()).idle();
			View root = c.get().getWindow().getDecorView();
			// createBitmap rejects a zero size, so this relies on the decor view being laid out
			// after the idle above.
			frame(root, Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		}
		// Destroyed so that the warm-up activity does not stay alive beside the app's own.
		c.pause().stop().destroy();
	}

	/** Draws one frame at the current time, which view animations read as the drawing time. */
	private static void frame(View root, Bitmap b) throws Exception {
		Field info = View.class.getDeclaredField("mAttachInfo");
		info.setAccessible(true);
		Object attachInfo = info.get(root);
		Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
		time.setAccessible(true);
		// Robolectric's uptime, which idleFor advances. Without it, animations would keep reading
		// the drawing time of an earlier frame.
		time.setLong(attachInfo, SystemClock.uptimeMillis());
		dropEndedDisappearing(root);
		// Clears to transparent, so a bitmap drawn into before keeps none of the earlier frame.
		b.eraseColor(0);
		root.draw(new Canvas(b));
	}

	/**
	 * A view removed during its exit animation is drawn until the animation ends; where the
	 * animation has already run its course, as it has by now, it is no longer drawn.
	 */
	private static void dropEndedDisappearing(View v) throws Exception {
		if (!(v instanceof ViewGroup))
			return;
		ViewGroup g = (ViewGroup) v;
		Field f = ViewGroup.class.getDeclaredField("mDisappearingChildren");
		f.setAccessible(true);
		List<?> gone = (List<?>) f.get(g);
		// The group's disappearing children are cleared only when every one has lost its
		// animation; one still animating keeps them all.
		boolean ended = gone != null && !gone.isEmpty();
		if (ended)
			for (Object c : gone)
				ended &= ((View) c).getAnimation() == null;
		if (ended)
			g.clearDisappearingChildren();
		for (int i = 0; i < g.getChildCount(); i++)
			dropEndedDisappearing(g.getChildAt(i));
	}

	/** Texts of the shown TextViews (hints of empty fields in brackets), in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden ancestor or a zero height skips the view and everything under it.
		if (!v.isShown() || v.getHeight() == 0)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// An empty TextView adds nothing; only an empty EditText with a hint adds "[hint]".
			if (t.length() > 0)
				out.add(t.toString());
			else if (v instanceof EditText && ((EditText) v).getHint() != null)
				out.add("[" + ((EditText) v).getHint() + "]");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Taps the row or button that shows this text, as a finger would. */
	public static void tap(View root, String text) {
		View row = find(root, text);
		if (row == null)
			throw new AssertionError("no " + text + " in " + texts(root));
		// Climbs from the text to the nearest ancestor with a click listener, stopping at a list
		// row (a direct child of an AdapterView) or at the root.
		while (!(row.getParent() instanceof AdapterView) && !row.hasOnClickListeners() && row.getParent() instanceof View)
			row = (View) row.getParent();
		// A row without its own listener goes through performItemClick with its position and id,
		// as the list's item listener expects.
		if (!row.hasOnClickListeners() && row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int p = list.getPositionForView(row);
			list.performItemClick(row, p, list.getItemIdAtPosition(p));
		} else
			row.performClick();
		idle();
	}

	/** The shown ListView that has a row showing this text. */
	public static ListView rowList(View v, String text) {
		// Only the rows the list currently has as children are searched, not adapter items
		// scrolled out of view. The first match in depth-first order wins.
		if (v instanceof ListView && v.isShown())
			for (int k = 0; k < ((ListView) v).getChildCount(); k++)
				if (texts(((ListView) v).getChildAt(k)).contains(text))
					return (ListView) v;
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				ListView found = rowList(((ViewGroup) v).getChildAt(k), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The shown TextView under v whose text is this text, or null. */
	public static View find(View v, String text) {
		// The whole text must match exactly; the first such view in depth-first order is returned.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Draws the activity's window into target/screens/NAME.png (native graphics mode). */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// At least 1×1, since createBitmap rejects a zero size. A window not yet laid out gives a
		// 1×1 image.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		// As the display would: a frame that starts pending view animations (a removed
		// fragment's exit, say), then a frame after they have run.
		frame(root, b);
		// 400 ms of looper time for animations started by the first frame to end. The final idle
		// runs the work they post before the last frame.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		frame(root, b);
		shadowOf(Looper.getMainLooper()).idle();
		frame(root, b);
		// Relative to the working directory.
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/**
	 * Robolectric made DbPushMessageReceiver (its LoginServiceImpl field) before the app's
	 * onCreate, which initialised BaseService when StuApp could not yet read the package's
	 * version: BaseService.VERSION (version= of trace/login and msg/hasnew) was -1. On a device
	 * the receiver comes after the app; VERSION gets the value it has there.
	 */
	private static void versionAsOnDevice() throws Exception {
		// VERSION must be a static int, since putInt writes four bytes at its offset. Unsafe
		// writes it without the checks Field.setInt makes.
		Field f = BaseService.class.getField("VERSION");
		Field u = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		u.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) u.get(null);
		unsafe.putInt(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), StuApp.getWktVersion());
	}

	/**
	 * Runs the step while a web page (a network's sign-in page, say) answers the app's REST calls
	 * in place of the server.
	 */
	public static void whileAWebPageAnswers(Step step) throws Exception {
		server().frontPage = "<html><body>请先登录网络</body></html>";
		try {
			step.run();
		} finally {
			// Cleared even when the step throws, so later steps get REST answers again.
			server().frontPage = null;
		}
	}
}
