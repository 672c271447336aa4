/*
 * Robolectric tests for private letters: the chat screen opened from a notification, and the
 * conversation list inside the message screen. The static helpers stand in for the system.
 * fromNotification sends the notification-click broadcast and builds the chat from the intent the
 * app starts. push fakes the top task and delivers the push broadcast. pull, longPress and field
 * reach private listeners and popups by reflection. letters and rows read the adapter without
 * header and footer views, so counts and indexes refer to letters only. Tests check both what the
 * screen shows and what the test server logged, and some destroy screens while requests are
 * pending to prove no crash is recorded.
 */
package com.lanterix.android.main.personal.message.pervateletter;

import static com.lanterix.android.main.personal.PersonalTest.as;
import static com.lanterix.android.main.personal.PersonalTest.personal;
import static com.lanterix.android.AppHost.tap;
import static com.lanterix.android.main.personal.PersonalTest.texts;
import static com.lanterix.android.main.personal.PersonalTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.AppFileDir;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.personal.PersonalTest;
import com.lanterix.android.main.personal.message.PersonalMessageActivity;
import com.lanterix.android.service.news.model.Chat;
import com.lanterix.android.to.ToActivity;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PersonalLetterTest {


	/** Taps the letter notification of this sender, as the status bar would: the chat opens. */
	static Activity fromNotification(int sender) throws Exception {
		// Sends the click broadcast with type 10 and the sender id as a string, the extras the
		// status bar item would carry.
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.lanterix.android.NOTIFICATION_CLICK").putExtra("t", 10)
				.putExtra("param", String.valueOf(sender)));
		// The app starts the chat through the application. The next started activity is polled,
		// idling the looper between checks, for at most 3 s of wall time, and other started
		// activities are skipped.
		Intent chat = null;
		long end = System.currentTimeMillis() + 3000;
		while (chat == null && System.currentTimeMillis() < end) {
			AppHost.idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(PrivateLetterDetailedListActivity.class.getName()))
				chat = next;
		}
		// Robolectric records started activities but does not launch them, so the chat is built
		// from the captured intent and brought to resumed with setup.
		final Activity a = Robolectric.buildActivity(PrivateLetterDetailedListActivity.class, chat).setup().get();
		// The title keeps the placeholder 用户名 until the sender's name arrives; the extra 0.8 s
		// lets the first page of letters settle.
		AppHost.waitFor("the chat", 15000, () -> !"用户名".equals(title(a)));
		AppHost.run(800);
		return a;
	}

	/** A letter pushed by the push service, as its broadcast reaches the app, with this activity on top. */
	static void push(Activity top, int sender, String title, String body) throws Exception {
		// The app reads the top activity from ActivityManager's running tasks, so a single task
		// naming top is installed on the shadow before the broadcast.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(top, top.getClass());
		ActivityManager am = (ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		// Title and body are inserted into the JSON unescaped, so they must hold no double quotes
		// or backslashes. The wkt part carries the same type 10 and sender id that the
		// notification click uses.
		top.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"aps\":{\"alert\":{\"body\":\"" + body + "\",\"title\":\"" + title + "\"}},\"wkt\":{\"t\":10,\"param\":\""
						+ sender + "\"}}"));
		AppHost.idle();
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The letters the chat holds, oldest first. */
	static List<String> letters(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Adapter positions from the header count up to the count minus the footers hold Chat
		// items, and their contents are collected in adapter order.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			out.add(((Chat) lv.getAdapter().getItem(i)).getContent());
		return out;
	}

	/** Long-presses the letter with this text, scrolled into view, then taps the popup's item. */
	static void longPress(Activity a, ListView lv, String text, String item) throws Exception {
		// lastIndexOf picks the last letter with this text. Adding the header count turns the
		// letter index into an adapter position, e.g. index 11 with one header gives position 12.
		int p = letters(lv).lastIndexOf(text) + lv.getHeaderViewsCount();
		// setSelection scrolls that row on screen, because getChildAt indexes only visible
		// children, counted from getFirstVisiblePosition.
		lv.setSelection(p);
		AppHost.run(300);
		View row = lv.getChildAt(p - lv.getFirstVisiblePosition());
		// The long-click listener is called directly. It opens the activity's popup, which is then
		// read from the private field popupWindow and tapped by label.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, p, lv.getItemIdAtPosition(p));
		AppHost.idle();
		tap(((PopupWindow) field(a, "popupWindow")).getContentView(), item);
	}

	static int rows(ListView lv) {
		// Gives the same count as letters, without reading the items.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's runtime class, so the field must be declared
		// there, not inherited.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView ptr, boolean down) throws Exception {
		// The two-way listener is private to the pull-to-refresh base. down calls
		// onPullDownToRefresh, which loads the older page in the chat, and up calls
		// onPullUpToRefresh.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		if (down)
			l.onPullDownToRefresh(ptr);
		else
			l.onPullUpToRefresh(ptr);
	}

	@Test
	public void chatPagesSendDeleteCopyAndPush() throws Exception {
		HomePageActivity home = personal("13800000001");
		final Activity chat = fromNotification(2);
		final ListView lv = list(chat, R.id.privateletter_detailed_list);
		assertEquals("李明", title(chat));
		// The first page holds ten letters. Pulling down must bring two older ones for twelve,
		// with the oldest at index 0.
		assertEquals(10, rows(lv));
		List<String> t = texts(chat);
		assertTrue(t.toString(), t.containsAll(Arrays.asList("明天一起去图书馆吗？", "别忘了带书")));

		// pull down: the older page goes on top
		pull((PullToRefreshListView) chat.findViewById(R.id.privateletter_detailed_list), true);
		AppHost.waitFor("page 2", 15000, () -> rows(lv) == 12);
		assertEquals("这道题你会做吗？", letters(lv).get(0));

		// a text with a smiley
		((TextView) chat.findViewById(R.id.wkt_discuss_content)).setText("你好");
		chat.findViewById(R.id.wkt_discuss_btn_face).performClick();
		// The first icon of the first smiley line is clicked, and its code is appended to the
		// typed text, so the sent letter reads 你好[微笑].
		ViewGroup line = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.wkt_smiley_icon_list)).getChildAt(0);
		((ViewGroup) line.getChildAt(0)).getChildAt(0).performClick();
		chat.findViewById(R.id.btn_discuss_send).performClick();
		AppHost.waitFor("the text sent", 15000, () -> letters(lv).contains("你好[微笑]"));
		// Text letters go out as GET sendtext to the chat with user 2, with the content as a query
		// parameter.
		assertTrue(AppHost.server().requests().stream().anyMatch(c -> c.startsWith("GET msg/chat/with2/sendtext?content=")));

		// a picture from the camera
		FileOutputStream out = new FileOutputStream(AppFileDir.getInputMethodHelperFile(chat));
		Bitmap pic = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		pic.eraseColor(0xff3366cc);
		pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		chat.findViewById(R.id.wkt_discuss_btn_picture).performClick();
		// Item 1 of the picker dialog is the camera choice. Its start-for-result intent is
		// answered with RESULT_OK and a null data intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(chat.findViewById(R.id.wkt_discuss_picture_container).isShown());
		// the picker opened again and left: the picture shown is still the one sent
		chat.findViewById(R.id.wkt_discuss_btn_picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		chat.findViewById(R.id.btn_discuss_send).performClick();
		AppHost.waitFor("the picture sent", 15000, () -> AppHost.server().requests().stream()
				.anyMatch(c -> c.startsWith("GET /files/up/")));
		assertTrue(AppHost.server().requests().stream().anyMatch(c -> c.startsWith("POST msg/chat/with2/send?")));
		AppHost.run(800);

		// long press: copy, then delete
		longPress(chat, lv, "你好[微笑]", "复制");
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("你好[微笑]", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Copy has put the letter on the clipboard. Delete must then remove exactly one row and
		// send a delete for that letter's id, matched by the chat\d+ pattern.
		int before = rows(lv);
		longPress(chat, lv, "你好[微笑]", "删除");
		AppHost.waitFor("the letter deleted", 15000, () -> rows(lv) == before - 1);
		assertFalse(letters(lv).contains("你好[微笑]"));
		assertTrue(AppHost.server().requests().stream().anyMatch(c -> c.matches("GET msg/chat/with2/chat\\d+/delete\\?.*")));

		// pushed letters: from 李明 at the bottom it reloads, from another it shows the banner
		as("13800000002", "msg/chat/with1/sendtext?content=%E5%88%B0%E4%BA%86");
		push(chat, 2, "李明", "到了");
		AppHost.waitFor("the pushed letter", 15000, () -> letters(lv).contains("到了"));
		// A push from a different sender leaves the list unchanged, and the banner shows that
		// push's title instead.
		push(chat, 3, "王老师发来私信", "明天交作业");
		TextView banner = (TextView) chat.findViewById(R.id.detailed_list_news_msg);
		assertTrue(banner.isShown());
		assertEquals("王老师发来私信", banner.getText().toString());
	}

	@Test
	public void aPageThatFailsLeavesTheChatAsShown() throws Exception {
		personal("13800000001");
		Activity chat = fromNotification(2);
		List<String> before = texts(chat);
		// the session ends on another device: the older page fails
		AppHost.whileServerWaits(() -> AppHost.table("users").stream()
				.filter(u -> ((Number) u.get("id")).intValue() == 1).findFirst().get().put("token", "ended"));
		// With user 1's token replaced on the server, the page-2 request this pull sends is
		// refused. The chat must keep exactly the texts it showed before.
		pull((PullToRefreshListView) chat.findViewById(R.id.privateletter_detailed_list), true);
		AppHost.waitFor("page 2", 15000, () -> AppHost.server().requests().stream().anyMatch(c -> c.startsWith("GET msg/chat/with2/page?p=2&")));
		AppHost.run(1000);
		assertEquals(before, texts(chat));
	}

	@Test
	public void conversationMenuDeletesTheOneLongPressedAndOutlivesItsScreen() throws Exception {
		HomePageActivity home = personal("13800000001");
		// AppHost.crashes gives the list of recorded uncaught errors, which is checked to be empty
		// at the end.
		List<Throwable> crashes = AppHost.crashes();
		// left while its lists load
		AppHost.whileServerWaits(() -> {
			// The message screen is opened, its 私信 tab chosen and the screen destroyed while the
			// server holds its answers, so those answers reach a destroyed screen.
			tap(home.getWindow().getDecorView(), "我的消息");
			ActivityController<Activity> left = AppHost.controlled(home, 15000);
			tap(left.get().getWindow().getDecorView(), "私信");
			left.pause().stop().destroy();
		});
		AppHost.waitFor("the lists asked", 15000, () -> AppHost.server().requests().stream().anyMatch(c -> c.startsWith("GET msg/chat/group?")));
		tap(home.getWindow().getDecorView(), "我的消息");
		// AppHost.controlled returns the started activity's controller, so the test can later
		// pause, stop and destroy that activity itself.
		ActivityController<PersonalMessageActivity> c = AppHost.controlled(home, 15000);
		PersonalMessageActivity msgs = c.get();
		tap(msgs.getWindow().getDecorView(), "私信");
		AppHost.waitFor("the conversations", 15000, () -> texts(msgs).contains("李明"));
		PrivateLetterMasterListFragment frag = null;
		// The conversation list is found among the support fragments by its type; if there are
		// several, the last match is kept.
		for (android.support.v4.app.Fragment x : msgs.getSupportFragmentManager().getFragments())
			if (x instanceof PrivateLetterMasterListFragment)
				frag = (PrivateLetterMasterListFragment) x;
		ListView lv = ((PullToRefreshListView) field(frag, "pullToRefreshListView")).getRefreshableView();
		// The first data row below the headers is taken, which must be the conversation with user
		// 2.
		View row = lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
		assertTrue(AppHost.texts(row).contains("李明"));
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, lv.getPositionForView(row), 0);
		AppHost.idle();
		// 王老师 writes meanwhile: the list reloads with him on top, in the row pressed
		as("13800000003", "msg/chat/with1/sendtext?content=%E4%BD%9C%E4%B8%9A");
		// A new letter from user 3 is stored and pushed while the menu is open. The reload puts
		// that conversation on top, into the row that was pressed.
		push(msgs, 3, "王老师", "作业");
		AppHost.waitFor("the pushed conversation", 15000, () -> texts(msgs).contains("王老师"));
		View menu = ((PopupWindow) field(frag, "popupWindow")).getContentView();
		// Delete is tapped and the screen destroyed before the server answers. The log must show a
		// delete for the pressed conversation, with2, and none for the one now in that row, with3,
		// with no crash.
		AppHost.whileServerWaits(() -> {
			tap(menu, "删除");
			c.pause().stop().destroy();
		});
		AppHost.waitFor("the delete", 15000, () -> AppHost.server().requests().stream().anyMatch(r -> r.contains("/group/delete?")));
		AppHost.run(1000);
		assertTrue(crashes.toString(), crashes.isEmpty());
		assertTrue(AppHost.server().requests().stream().anyMatch(r -> r.startsWith("GET msg/chat/with2/group/delete?")));
		assertFalse(AppHost.server().requests().stream().anyMatch(r -> r.startsWith("GET msg/chat/with3/group/delete?")));
	}

	@Test
	public void conversationListInMyMessagesDeletesOnLongPress() throws Exception {
		HomePageActivity home = personal("13800000001");
		tap(home.getWindow().getDecorView(), "我的消息");
		final Activity msgs = AppHost.follow(home, 15000);
		assertTrue(msgs instanceof PersonalMessageActivity);
		tap(msgs.getWindow().getDecorView(), "私信");
		AppHost.waitFor("the conversations", 15000, () -> texts(msgs).contains("明天一起去图书馆吗？"));
		AppHost.run(500);
		List<String> t = texts(msgs);
		assertTrue(t.toString(), t.containsAll(Arrays.asList("李明", "2025-03-06 19:00:00")));

		// a letter pushed while the list is on top reloads it
		as("13800000003", "msg/chat/with1/sendtext?content=%E4%BD%9C%E4%B8%9A");
		push(msgs, 3, "王老师", "作业");
		AppHost.waitFor("the pushed conversation", 15000, () -> texts(msgs).contains("王老师"));

		// The popup field is taken from the fragment class once, while field() below is used for
		// the list.
		Field f = PrivateLetterMasterListFragment.class.getDeclaredField("popupWindow");
		f.setAccessible(true);
		PrivateLetterMasterListFragment frag = null;
		for (android.support.v4.app.Fragment x : ((PersonalMessageActivity) msgs).getSupportFragmentManager().getFragments())
			if (x instanceof PrivateLetterMasterListFragment)
				frag = (PrivateLetterMasterListFragment) x;
		ListView lv = ((PullToRefreshListView) field(frag, "pullToRefreshListView")).getRefreshableView();
		// Each visible row whose texts include the name gets a long press, with its adapter
		// position taken from getPositionForView.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (AppHost.texts(lv.getChildAt(i)).contains("李明")) {
				View row = lv.getChildAt(i);
				int p = lv.getPositionForView(row);
				lv.getOnItemLongClickListener().onItemLongClick(lv, row, p, lv.getItemIdAtPosition(p));
			}
		AppHost.idle();
		tap(((PopupWindow) f.get(frag)).getContentView(), "删除");
		AppHost.waitFor("the conversation deleted", 15000, () -> !texts(msgs).contains("李明"));
		assertTrue(AppHost.server().requests().stream().anyMatch(c -> c.startsWith("GET msg/chat/with2/group/delete?")));
		// Page 1 of that chat read from the server confirms that its letters are gone there too,
		// not only from the screen.
		assertFalse(as("13800000001", "msg/chat/with2/page?p=1").contains("明天"));
		// the list's own starter opens its host
		ToActivity.PrivateLetterMasterList(home);
		// The list's starter in ToActivity must lead to PersonalMessageActivity, the screen that
		// hosts the fragment.
		assertTrue(AppHost.follow(home, 15000) instanceof PersonalMessageActivity);
	}
}
