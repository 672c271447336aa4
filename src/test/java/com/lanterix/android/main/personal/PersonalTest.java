/*
 * Tests the Personal tab and other users' profile pages: header, details, privacy rules, editing
 * with a new avatar, friend requests and removal, and survival across recreation. personal and
 * other open a profile and wait until its name is filled. as and register talk to the server over
 * plain HTTP to act for another user. title and texts read what is on screen. Waits use
 * AppHost.waitFor and fixed AppHost.run delays, so each step runs in the order its test sets out.
 */
package com.lanterix.android.main.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanterix.android.AppHost.find;
import static com.lanterix.android.AppHost.tap;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageButton;
import android.widget.ListView;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.AppFileDir;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.service.friend.impl.FriendServiceImpl;
import com.lanterix.android.to.ToActivity;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PersonalTest {

	/** Logs in and opens the personal tab, with the profile loaded. */
	public static HomePageActivity personal(String phone) throws Exception {
		// Every user here logs in with the same password, 123456; tab 3 is the Personal tab.
		HomePageActivity home = AppHost.login(phone, "123456");
		((TabHost) home.findViewById(R.id.wkt_main_tabhost)).setCurrentTab(3);
		waitText(home, "the own profile");
		return home;
	}

	/** Opens another user's profile as any head does, with the profile loaded. */
	public static Activity other(Activity from, int id) throws Exception {
		ToActivity.toPersonalInfo(from, id);
		Activity a = AppHost.follow(from, 15000);
		waitText(a, "the profile of " + id);
		return a;
	}

	private static void waitText(final Activity a, String what) throws Exception {
		// Ready means the name TextView exists and is non-empty; the 700 ms run afterwards lets
		// the rest of the page settle.
		AppHost.waitFor(what, 15000, () -> {
			TextView tv = (TextView) a.findViewById(R.id.wkt_personal_main_name);
			return tv != null && tv.getText().length() > 0;
		});
		AppHost.run(700);
	}

	/** Calls the stand-in as another person's app would: logs in and sends uid and t. */
	public static String as(String phone, String path) throws Exception {
		// The login answer's data object supplies id and token; the query is joined with "&" when
		// path already has a "?", otherwise with "?". Example: "a?b=1" becomes "a?b=1&uid=4&t=…",
		// "a" becomes "a?uid=4&t=…".
		JsonObject user = JsonParser.parseString(get("user/login?loginname=" + phone
				+ "&password=e14fcd72fc01736928c70c08a0328de5")).getAsJsonObject().getAsJsonObject("data");
		return get(path + (path.contains("?") ? "&" : "?") + "uid=" + user.get("id").getAsInt() + "&t="
				+ user.get("token").getAsString());
	}

	/** Registers a user with password 123456, as the app's registration form does. */
	public static void register(String phone) throws Exception {
		// Success is judged by a substring of the JSON body, not by parsing it.
		assertTrue(get("user/lx/reg?username=" + phone + "&password=123456").contains("\"success\":true"));
	}

	private static String get(String path) throws Exception {
		// Reads the whole body as UTF-8; an HTTP error status makes openStream throw, which fails
		// the calling test.
		InputStream in = new URL(AppHost.server().baseUrl() + "/" + path).openStream();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return body;
	}

	public static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.wkt_titlebar_title_tv)).getText().toString();
	}

	public static List<String> texts(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	/** The profile page: tap the header, wait for the details. */
	static List<String> details(Activity a) throws Exception {
		// The header tap switches to the details, which get 1200 ms to load before the title is
		// checked.
		a.findViewById(R.id.wkt_personal_main_top_rl).performClick();
		AppHost.run(1200);
		assertEquals("个人资料", title(a));
		return texts(a);
	}

	@Test
	public void profilesShowHeaderDetailsAndBigAvatar() throws Exception {
		HomePageActivity home = personal("13800000001");
		List<String> t = texts(home);
		assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("个人", "张小雨", "初三(2)班", "第一中学", "我的好友")));

		t = details(home);
		assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("13800000001", "女", "北京市", "2008-04-12")));
		home.findViewById(R.id.wkt_titlebar_back).performClick();
		AppHost.run(700);
		assertEquals("个人", title(home));

		// Tapping the avatar starts a zoom screen whose url must end with the 480x480 picture of
		// user 1.
		home.findViewById(R.id.wkt_personal_main_icon).performClick();
		Intent zoom = shadowOf(home).getNextStartedActivity();
		assertTrue(zoom.getStringExtra("url"), zoom.getStringExtra("url").endsWith("/files/img/user1_480x480.png"));

		Activity other = other(home, 4);
		t = texts(other);
		assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("赵晨", "初二(1)班", "第二中学", "他的好友")));
		t = details(other);
		// User 4 shows details to friends only, and user 1 is no friend of theirs here, so the
		// phone number stays hidden.
		assertTrue(t.toString(), t.contains("只有好友可见"));
		assertFalse(t.toString(), t.contains("13800000004"));
	}

	@Test
	public void otherDetailsFollowPrivacy() throws Exception {
		HomePageActivity home = personal("13800000001");
		// 王老师 shows nobody, friends included
		List<String> t = details(other(home, 3));
		assertTrue(t.toString(), t.contains("该用户未公开信息"));
		// 李明, a friend, shows everybody
		t = details(other(home, 2));
		assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("13800000002", "男", "2008-09-01")));
		assertFalse(t.toString(), t.contains("只有好友可见"));
	}

	@Test
	public void editProfileAndAvatarReachTheServer() throws Exception {
		HomePageActivity home = personal("13800000001");
		View edit = home.findViewById(R.id.wkt_titlebar_btn1);
		// The title bar's first button enters edit mode; later the same button saves.
		edit.performClick();
		AppHost.run(1000);
		assertEquals("个人资料", title(home));
		assertTrue(home.findViewById(R.id.wkt_personal_base_sex_radio_group).getHeight() > 0);

		home.findViewById(R.id.wkt_personal_base_sex_radio_male).performClick();
		home.findViewById(R.id.wkt_personal_base_province_et).performClick();
		// Province index 20 and city index 3 pick the entries the comments name.
		pick(R.id.wkt_province_list, 20); // 浙江
		home.findViewById(R.id.wkt_personal_base_city_et).performClick();
		pick(R.id.wkt_city_list, 3); // 宁波
		home.findViewById(R.id.wkt_personal_base_year_et).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 5 is June and the profile later shows
		// 2008-06-01.
		date.updateDate(2008, 5, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// a new avatar: 图库, then the crop into the personal picture file
		home.findViewById(R.id.wkt_personal_main_icon).performClick();
		AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(items).clickOnItem(0);
		// Item 0 of the avatar dialog opens the gallery; its result with a content Uri then makes
		// the app start the crop intent.
		Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The test writes the cropped picture itself, a red 640x640 PNG, into the personal picture
		// file, then returns RESULT_OK with no data.
		FileOutputStream out = new FileOutputStream(AppFileDir.getPersonalperFile(home));
		Bitmap avatar = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(0xffcc3333);
		avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null);
		AppHost.run(500);

		edit.performClick();
		AppHost.waitFor("the save", 15000, () -> "资料已保存".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.run(1000);
		List<String> calls = AppHost.server().requests();
		String upload = null, reload = null;
		// reload is set only for a GET user/my/home seen after the upload, so the check also
		// proves the profile was read again after the upload.
		for (String c : calls) {
			if (c.startsWith("POST profile/upload"))
				upload = c;
			if (upload != null && c.startsWith("GET user/my/home"))
				reload = c;
		}
		assertTrue(calls.toString(), upload != null && reload != null);
		List<String> t = texts(home);
		assertTrue(t.toString(), t.containsAll(Arrays.asList("男", "宁波", "2008-06-01")));
		assertFalse(t.toString(), t.contains("女"));
		// The local picture file is gone once it has been sent.
		assertFalse(AppFileDir.getPersonalperFile(home).exists());
		// The new avatar is fetched back from the upload path, showing the page displays the
		// stored picture.
		assertTrue(AppHost.server().requests().toString(), AppHost.server().requests().stream().anyMatch(c -> c.startsWith("GET /files/up/")));
	}

	@Test
	public void profileTappedOrLeftBeforeItLoads() throws Exception {
		HomePageActivity home = personal("13800000001");
		List<Throwable> crashes = AppHost.crashes();
		// While the server holds its answers, user 4's profile is opened, its avatar tapped and
		// the screen destroyed; the late answer must cause no crash and start no activity from
		// home.
		AppHost.whileServerWaits(() -> {
			ToActivity.toPersonalInfo(home, 4);
			ActivityController<Activity> c = AppHost.controlled(home, 15000);
			c.get().findViewById(R.id.wkt_personal_main_icon).performClick();
			c.pause().stop().destroy();
		});
		AppHost.waitFor("the profile's answer", 15000,
				() -> AppHost.server().requests().stream().anyMatch(r -> r.startsWith("GET user/friend/home?fid=4&")));
		AppHost.run(2000);
		assertTrue(crashes.toString(), crashes.isEmpty());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void profileAndFollowedCoursesSurviveATurn() throws Exception {
		HomePageActivity home = personal("13800000001");
		ToActivity.toPersonalInfo(home, 4);
		ActivityController<PersonalActivity> other = AppHost.controlled(home, 15000);
		// A recreate must not add a second PersonalFragment to the fragment manager.
		other.recreate();
		int profiles = 0;
		for (Fragment f : other.get().getSupportFragmentManager().getFragments())
			profiles += f instanceof PersonalFragment ? 1 : 0;
		assertEquals(1, profiles);
		tap(home.getWindow().getDecorView(), "我的关注");
		// The followed-courses screen is recreated at once and must still load its list.
		Activity followed = AppHost.controlled(home, 15000).recreate().get();
		AppHost.waitFor("the followed courses", 15000, () -> texts(followed).contains("Java 编程入门"));
	}

	@Test
	public void ownProfileEditsAfterATurn() throws Exception {
		AppHost.login("13800000001", "123456");
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
		((TabHost) c.get().findViewById(R.id.wkt_main_tabhost)).setCurrentTab(3);
		waitText(c.get(), "the own profile");
		// A recreated home page must still show the own profile and enter and leave edit mode.
		HomePageActivity home = c.recreate().get();
		((TabHost) home.findViewById(R.id.wkt_main_tabhost)).setCurrentTab(3);
		waitText(home, "the own profile again");
		home.findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.run(1000);
		assertTrue(home.findViewById(R.id.wkt_personal_base_sex_radio_group).getHeight() > 0);
		home.findViewById(R.id.wkt_titlebar_back).performClick();
		AppHost.run(700);
		assertEquals("个人", title(home));
	}

	private static void pick(int list, int position) throws Exception {
		// Reads the list from the latest dialog; idle lets it lay out its rows first.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(list);
		AppHost.idle();
		// position is used both as a child index and as an item position, so the list must be
		// showing from its first row.
		lv.performItemClick(lv.getChildAt(position), position, position);
		AppHost.idle();
	}

	@Test
	public void friendRequestAndRemoval() throws Exception {
		// Run as user 2, for whom user 4 is no friend and user 1 is.
		HomePageActivity home = personal("13800000002");
		// 赵晨 is no friend and takes requests
		Activity zhao = other(home, 4);
		View add = zhao.findViewById(R.id.wkt_titlebar_btn1);
		assertTrue(add.isShown());
		// a web page in place of the server's answer: the request is not sent
		AppHost.whileAWebPageAnswers(() -> {
			// With a web page answering in the server's place, the failure toast shows and the
			// button stays, so the next tap can still send the request.
			add.performClick();
			AppHost.waitFor("the failure", 15000, () -> ShadowToast.showedToast("接口异常，请稍后再试"));
		});
		add.performClick();
		AppHost.waitFor("the request", 15000, () -> "好友请求已经发送".equals(ShadowToast.getTextOfLatestToast()));
		// Once the request is sent, the add button is hidden.
		assertFalse(add.isShown());
		assertTrue(AppHost.server().requests().stream().anyMatch(c -> c.startsWith("GET friend/relation/add?fid=4&")));
		zhao.finish();

		// 张小雨 is a friend: removing asks first
		assertTrue(FriendServiceImpl.getInstance().getFriend(1) != null);
		// User 1 starts out as a friend in the local friend store; removal asks first, then clears
		// the entry and turns the button into the add icon.
		Activity zhang = other(home, 1);
		View del = zhang.findViewById(R.id.wkt_titlebar_btn1);
		del.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否解除好友关系？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("the removal", 15000, () -> AppHost.server().requests().stream().anyMatch(c -> c.startsWith("GET friend/relation/1/delete")));
		AppHost.run(500);
		assertTrue(FriendServiceImpl.getInstance().getFriend(1) == null);
		assertEquals(R.drawable.wkt_titlebar_friend_add, shadowOf(((ImageButton) del).getDrawable()).getCreatedFromResId());
		// opened again, from the server: no friend, a request can be sent
		zhang.finish();
		// Opened anew, the page reads the relation from the server and shows the add icon again.
		ImageButton again = (ImageButton) other(home, 1).findViewById(R.id.wkt_titlebar_btn1);
		assertEquals(R.drawable.wkt_titlebar_friend_add, shadowOf(again.getDrawable()).getCreatedFromResId());
		// 王老师 takes no requests: no button
		assertFalse(other(home, 3).findViewById(R.id.wkt_titlebar_btn1).isShown());
	}
}
