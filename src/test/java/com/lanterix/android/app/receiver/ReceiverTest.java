/*
 * Drives the app's push and network receivers by broadcasting intents as the system would, then
 * checks what a user would see: notifications and the screens their content intents open, an
 * update broadcast instead of a notification while the chat is open, and a toast plus a paused
 * download when Wi-Fi gives way to mobile data. Each test logs in through AppHost first, then
 * feeds the receivers through push and network and reads the activities they start through
 * started; SlowFile holds a download open so that its pause can be observed.
 */
package com.lanterix.android.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.download.DownloadService;
import com.lanterix.android.app.download.DownloadServiceImpl;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.course.CourseInfoActivity;
import com.lanterix.android.main.personal.message.pervateletter.PrivateLetterDetailedListActivity;

@RunWith(AppTestRunner.class)
public class ReceiverTest {

	@Test
	public void pushGivesNotificationsThatOpenScreens() throws Exception {
		AppHost.login("13800000001", "123456");
		// Type 2 with param "1" is expected to give a notification whose content intent opens Home
		// and then the course info screen whose title is checked below.
		push(2, "课程通知", "函数入门更新了第五单元", "1");
		Notification course = notification("课程通知");
		assertEquals("课程通知", course.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("函数入门更新了第五单元", course.extras.getString(Notification.EXTRA_TEXT));
		// The content intent starts activities from outside any activity, so they land in the
		// application's started list; started takes them in order, Home first, then the course
		// info intent, which is built and set up here so its title can be read.
		course.contentIntent.send();
		assertEquals(HomePageActivity.class.getName(), started().getComponent().getClassName());
		CourseInfoActivity info = Robolectric.buildActivity(CourseInfoActivity.class, started()).setup().get();
		AppHost.idle();
		assertEquals("课程名称：初中数学：函数入门", ((TextView) info.findViewById(R.id.wkt_course_info_title)).getText().toString());

		// Type 10 with param "2" is a letter from user 2; the course notification stays posted, so
		// two are expected.
		push(10, "李明", "明天一起去图书馆吗？", "2");
		assertEquals(2, notifications().size());
		notification("李明").contentIntent.send();
		// The order of the two starts is not fixed, so whichever one is not Home must be the chat,
		// carrying userId 2 from the param.
		Intent a = started(), b = started();
		Intent chat = a.getComponent().getClassName().equals(HomePageActivity.class.getName()) ? b : a;
		assertEquals(HomePageActivity.class.getName(), (chat == a ? b : a).getComponent().getClassName());
		assertEquals(PrivateLetterDetailedListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2, chat.getIntExtra("userId", 0));
	}

	@Test
	public void letterToAnOpenChatUpdatesItAndBadMessagesAreDropped() throws Exception {
		AppHost.login("13800000001", "123456");
		Intent open = new Intent(app(), PrivateLetterDetailedListActivity.class).putExtra("userId", 2);
		// The chat with user 2 is built, and the faked task list below puts it on top where the
		// receiver looks; reloads records its first-page requests so far, so a later rise shows a
		// reload caused by the push.
		PrivateLetterDetailedListActivity chat = Robolectric.buildActivity(PrivateLetterDetailedListActivity.class, open).setup().get();
		// the system's task list: the chat on top
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app(), PrivateLetterDetailedListActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		int reloads = count("GET msg/chat/with2/page?p=1");

		push(10, "李明", "到了吗？", "2");
		// The latest broadcast must be the app's MSG action for user 2, and no notification is
		// posted while the chat is on top.
		Intent update = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals("com.lanterix.android.MSG", update.getAction());
		assertEquals(2, update.getIntExtra("userId", 0));
		assertEquals(0, notifications().size());
		// reloaded when its last row shows, else the banner
		TextView banner = (TextView) chat.findViewById(R.id.detailed_list_news_msg);
		// Either outcome passes: the chat reloaded its first page, or its banner shows the new
		// text.
		assertTrue(count("GET msg/chat/with2/page?p=1") > reloads || banner.isShown() && "到了吗？".equals(banner.getText().toString()));

		// With an empty param the message is expected to be dropped; the count is still 0 because
		// the letter to the open chat posted none.
		Intent bad = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		app().sendBroadcast(bad.putExtra("message_string", "{\"aps\":{\"alert\":{\"body\":\"x\"}},\"wkt\":{\"t\":1,\"param\":\"\"}}"));
		AppHost.idle();
		assertEquals(0, notifications().size());
	}

	@Test
	public void wifiToMobileWarnsAndPausesDownloads() throws Exception {
		HomePageActivity home = AppHost.login("13800000001", "123456");
		// Try-with-resources closes the SlowFile, releasing its held response, whether or not the
		// waits pass.
		try (SlowFile file = new SlowFile()) {
			DownloadService ds = file.downloading(home);
			network(true);
			network(false);
			assertEquals("你正在使用流量", ShadowToast.getTextOfLatestToast());
			AppHost.waitFor("the pause", 15000, () -> ds.queryStatus(1) == DownloadService.STATUS_PAUSE);
		}
	}

	@Test
	public void onlyASwitchFromWifiWarnsAndNotTwiceIn3Seconds() throws Exception {
		AppHost.login("13800000001", "123456");
		// Mobile to Wi-Fi warns nothing; the next switch from Wi-Fi warns once, and the one right
		// after falls within the same 3 seconds, so the count stays 1.
		network(false);
		network(true);
		assertEquals(0, ShadowToast.shownToastCount());
		network(false);
		network(true);
		network(false);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A message as the push service broadcasts it. */
	private static void push(int t, String title, String body, String param) {
		// The JSON is built by concatenation, so title and body go in unescaped and must hold no
		// quote or backslash; idle then runs the main looper so the receiver's posted work is done
		// before the caller checks.
		Intent i = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		i.putExtra("message_string", "{\"aps\":{\"alert\":{\"body\":\"" + body + "\",\"title\":\"" + title
				+ "\"}},\"wkt\":{\"t\":" + t + ",\"param\":\"" + param + "\"}}");
		app().sendBroadcast(i);
		AppHost.idle();
	}

	private static List<Notification> notifications() {
		ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// A copy, so callers get the notifications as they stand now.
		return new ArrayList<Notification>(nm.getAllNotifications());
	}

	private static Notification notification(String title) {
		for (Notification n : notifications())
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return n;
		throw new AssertionError("no notification " + title);
	}

	/** The next activity the app started from outside an activity (a receiver, a thread). */
	private static Intent started() throws Exception {
		// Each call consumes one intent, so successive calls return starts in the order they were
		// made; it waits up to 15 s because starts may come from the app's threads.
		ShadowApplication s = shadowOf(app());
		Intent[] next = new Intent[1];
		AppHost.waitFor("an activity to start", 15000, () -> (next[0] = s.getNextStartedActivity()) != null);
		return next[0];
	}

	private static int count(String request) {
		int n = 0;
		for (String r : AppHost.server().requests())
			n += r.startsWith(request + "&") ? 1 : 0;
		return n;
	}

	/** The system's view of the network turns to Wi-Fi or to mobile data only, and it says so. */
	static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is connected only when wifi is true and mobile data always is; the active network
		// and the broadcast's network type follow the same choice, as a switch looks to the
		// receiver.
		NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
		NetworkInfo m = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
		shadowOf(cm).setActiveNetworkInfo(wifi ? w : m);
		Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		i.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
		app().sendBroadcast(i);
		AppHost.idle();
	}

	/** A file served slowly: a download of it keeps running until close(). */
	public static class SlowFile implements AutoCloseable {
		/**
		 * 1 << 20 is 1048576 bytes.
		 */
		private static final int SIZE = 1 << 20;
		private final HttpServer http;
		private final ExecutorService pool = Executors.newCachedThreadPool();
		private final CountDownLatch sending = new CountDownLatch(1);
		private final CountDownLatch release = new CountDownLatch(1);

		public SlowFile() throws IOException {
			// Port 0 lets the system pick a free loopback port, which downloading reads back for
			// the URL.
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.setExecutor(pool);
			http.createContext("/", ex -> {
				String range = ex.getRequestHeaders().getFirst("Range");
				// A "bytes=N-" Range gives from = N and a 206 declaring SIZE - N bytes; for
				// bytes=0- that is 1048576, sent as 8192, then 1040384 after release. Without
				// Range the whole body goes at once with 200 and sending never fires.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
				try (OutputStream out = ex.getResponseBody()) {
					ex.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
					if (range != null) {
						out.write(new byte[8192]);
						out.flush();
						sending.countDown();
						// At most 30 s, so a handler whose test never closes still ends.
						release.await(30, TimeUnit.SECONDS);
					}
					out.write(new byte[SIZE - from - (range == null ? 0 : 8192)]);
				} catch (IOException | InterruptedException e) {
					// the app stopped reading
				}
			});
			http.start();
		}

		/** Courseware download 1 of this file, running. */
		public DownloadService downloading(Context c) throws Exception {
			// Id 1 is both created and queried; the wait on sending requires the download to ask
			// with a Range header, and it must then report DOWNLOADING while the server holds back
			// the rest.
			DownloadService ds = DownloadServiceImpl.getInstance(1);
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/ware1.mp4";
			ds.create(1, url, "ware1.mp4", "课件1", c.getCacheDir().getPath(), 1);
			ds.download(1);
			assertTrue(sending.await(10, TimeUnit.SECONDS));
			assertEquals(DownloadService.STATUS_DOWNLOADING, ds.queryStatus(1));
			return ds;
		}

		@Override
		public void close() {
			// Release comes first so a waiting handler finishes or fails on the closed connection;
			// shutdownNow interrupts any handler still blocked.
			release.countDown();
			http.stop(0);
			pool.shutdownNow();
		}
	}
}
