/*
 * Drives the course discussion screens: the topic list on a course page's discussion tab, a
 * topic's page with comments, replies and deletes, and the form for a new topic with its smiley,
 * picture, draft and length countdown. It also covers a post that fails when the course isn't
 * followed or a web page answers, and reporting a topic. The public static helpers are shared with
 * the circle test. discussTab reaches the tab; list and find walk the view tree to find shown
 * ListViews; row and tap match rows by text they contain; menu and menuItems read the latest
 * AlertMenu dialog. Forms don't hand their results back here on their own, so submit and the tests
 * pass each result to the calling page with receiveResult.
 */
package com.lanterix.android.main.course.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.RadioGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.view.ZoomImageViewActivity;
import com.lanterix.android.widegt.AlertMenu;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.course.CourseDetailActivity;
import android.support.v4.app.Fragment;

/** The course discussion: the list, a topic's page, starting a topic, reports. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscussTest {

	@Test
	public void courseDiscussionListsTopics() throws Exception {
		CourseDetailActivity page = discussTab("13800000001", "初中数学：函数入门");
		ListView lv = list(page);
		// Topics load asynchronously, so the test waits until the row is among the list's shown
		// children.
		AppHost.waitFor("the topics", 15000, () -> row(lv, "第一单元的练习第5题有人会吗？") != null);
		look(page, "discuss-1-list");
		View r = row(lv, "第一单元的练习第5题有人会吗？");
		// A row's texts in order are author, time, content with its mention line, and comment
		// count.
		assertEquals(Arrays.asList("李明", "2025-03-04 20:00:00", "第一单元的练习第5题有人会吗？\n@张小雨 ", "评论（0）"),
				AppHost.texts(r));
		assertEquals("评论（1）", AppHost.texts(row(lv, "二次函数的对称轴怎么求？")).get(3));
		// the picture: tapped, the zoomed image of the full-size file
		View img = r.findViewById(R.id.wkt_discuss_content_img_iv);
		assertTrue(img.isShown());
		img.performClick();
		// The tap only records the start, so the intent is read back and then used to build the
		// zoom page by hand.
		Intent zoom = shadowOf(page).getNextStartedActivity();
		assertEquals(ZoomImageViewActivity.class.getName(), zoom.getComponent().getClassName());
		assertTrue(zoom.getStringExtra("url"), zoom.getStringExtra("url").endsWith("/files/img/topic2.png"));
		Activity z = Robolectric.buildActivity(ZoomImageViewActivity.class, zoom).setup().get();
		// A second of clock lets the zoom page load the image before it is printed or captured.
		AppHost.run(1000);
		look(z, "discuss-1-zoom");
	}

	@Test
	public void courseWithoutTopicsSaysSo() throws Exception {
		CourseDetailActivity page = discussTab("13800000001", "初中英语听说");
		AppHost.waitFor("the empty view", 15000, () -> AppHost.texts(page.getWindow().getDecorView()).contains("暂无讨论"));
		look(page, "discuss-1-empty");
	}

	@Test
	public void topicPageCommentsAndReplies() throws Exception {
		CourseDetailActivity page = discussTab("13800000001", "初中数学：函数入门");
		ListView lv = list(page);
		AppHost.waitFor("the topics", 15000, () -> row(lv, "二次函数的对称轴怎么求？") != null);
		tap(lv, "二次函数的对称轴怎么求？");
		// The cast checks that the tap opened the topic's page.
		DiscussHomeActivity home = (DiscussHomeActivity) AppHost.follow(page, 15000);
		ListView replies = list(home);
		AppHost.waitFor("the replies", 15000, () -> row(replies, "x = -b/2a") != null);
		look(home, "discuss-2-topic");
		assertTrue(AppHost.texts(home.getWindow().getDecorView()).containsAll(
				Arrays.asList("讨论详情", "张小雨", "二次函数的对称轴怎么求？", "评论（1）", "李明", "x = -b/2a")));

		// comment on the topic (title-bar 评论)
		home.findViewById(R.id.wkt_titlebar_txtBtn).performClick();
		DiscussFormActivity form = (DiscussFormActivity) AppHost.follow(home, 15000);
		// The form's formType extra is 1 for a comment on the topic and 2 for a reply to a
		// comment.
		assertEquals(1, form.getIntent().getIntExtra("formType", -1));
		look(form, "discuss-2-comment-form");
		assertTrue(AppHost.texts(form.getWindow().getDecorView()).contains("发表评论"));
		// submit sends the comment and hands RESULT_OK to the topic page, which must then show the
		// new row.
		submit(form, home, "顶点公式也可以");
		AppHost.waitFor("the comment", 15000, () -> row(replies, "顶点公式也可以") != null);

		// reply to 李明's comment: its menu, 回复
		tap(replies, "x = -b/2a");
		menu("回复");
		form = (DiscussFormActivity) AppHost.follow(home, 15000);
		assertEquals(2, form.getIntent().getIntExtra("formType", -1));
		assertTrue(AppHost.texts(form.getWindow().getDecorView()).contains("回复评论"));
		submit(form, home, "谢谢");
		// The reply shows with the replied author's name in front, which is why the wait matches
		// that prefix.
		AppHost.waitFor("the reply", 15000, () -> row(replies, "回复李明：谢谢") != null);
		look(home, "discuss-2-replied");
		// Worked: the one earlier comment plus the new comment and the reply make 评论（3）.
		assertTrue(AppHost.texts(home.getWindow().getDecorView()).contains("评论（3）"));

		// delete my own comment: its menu offers 删除
		tap(replies, "顶点公式也可以");
		menu("删除");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both conditions are required, so the wait cannot pass on a list that is empty or still
		// reloading.
		AppHost.waitFor("the comment gone", 15000, () -> row(replies, "回复李明：谢谢") != null && row(replies, "顶点公式也可以") == null);
		// 李明's comment offers no 删除 to me
		tap(replies, "x = -b/2a");
		// The menu for another user's comment leaves out 删除.
		assertFalse(menuItems().contains("删除"));
		// my own topic: deleted, the page closes with a result for the list
		tap(replies, "二次函数的对称轴怎么求？");
		menu("删除");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("the page to close", 15000, home::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
		// The recorded GET for topic 1's delete shows that the close came after the server was
		// asked.
		assertTrue(AppHost.server().requests().stream().anyMatch(q -> q.startsWith("GET sns/act/topic/1/delete?")));
	}

	@Test
	public void startTopicWithPictureAndSmiley() throws Exception {
		CourseDetailActivity page = discussTab("13800000001", "初中数学：函数入门");
		page.findViewById(R.id.wkt_titlebar_txtBtn).performClick();
		DiscussFormActivity form = (DiscussFormActivity) AppHost.follow(page, 15000);
		EditText text = (EditText) form.findViewById(R.id.wkt_discuss_content);
		// empty text and no picture: refused
		form.findViewById(R.id.wkt_titlebar_btn1).performClick();
		// An empty text with no picture is refused by toast before any request is made.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		text.setText("周末一起复习");
		form.findViewById(R.id.wkt_discuss_btn_face).performClick();
		smiley(form, 0).performClick();
		// Smiley 0 appends its code [微笑] to the end of the typed text.
		assertEquals("周末一起复习[微笑]", text.getText().toString());
		// the countdown, as the typing shows it (its hiding thread may race the first count)
		TextView tips = (TextView) form.findViewById(R.id.wkt_discuss_tips);
		// The text is now 10 characters long, and the tip counts down from it.
		assertEquals("剩余 170 字", tips.getText().toString());
		assertEquals(View.VISIBLE, tips.getVisibility());
		// the draft is kept when the form is left unsent
		form.finish();
		page.findViewById(R.id.wkt_titlebar_txtBtn).performClick();
		DiscussFormActivity again = (DiscussFormActivity) AppHost.follow(page, 15000);
		assertEquals("周末一起复习[微笑]", ((EditText) again.findViewById(R.id.wkt_discuss_content)).getText().toString());
		// a picture, removed, then another
		pictureFromGallery(again);
		again.findViewById(R.id.wkt_discuss_picture_display_cancel).performClick();
		// The cancel button hides the picture container, so the second pick starts from an empty
		// state.
		assertFalse(again.findViewById(R.id.wkt_discuss_picture_container).isShown());
		pictureFromGallery(again);
		look(again, "discuss-3-form");
		again.findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.waitFor("the form to close", 15000, again::isFinishing);
		// The page gets the form's own result code and data, as a real return would carry them,
		// before its list is checked.
		shadowOf(page).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		ListView lv = list(page);
		AppHost.waitFor("the new topic", 15000, () -> row(lv, "周末一起复习") != null);
		look(page, "discuss-3-posted");
		// The posted topic's row shows its picture, and the server recorded the launch POST.
		assertTrue(row(lv, "周末一起复习").findViewById(R.id.wkt_discuss_content_img_iv).isShown());
		assertTrue(AppHost.server().requests().stream().anyMatch(q -> q.startsWith("POST sns/act/topic/launch")));
		// the draft is gone once sent
		page.findViewById(R.id.wkt_titlebar_txtBtn).performClick();
		DiscussFormActivity next = (DiscussFormActivity) AppHost.follow(page, 15000);
		// Once the topic is sent the draft is cleared, so a new form opens empty.
		assertEquals("", ((EditText) next.findViewById(R.id.wkt_discuss_content)).getText().toString());
	}

	@Test
	public void topicOnCourseNotFollowedFails() throws Exception {
		// This user doesn't follow 初中英语听说, so the server refuses the post: 提交失败, and the form
		// stays open.
		CourseDetailActivity page = discussTab("13800000001", "初中英语听说");
		page.findViewById(R.id.wkt_titlebar_txtBtn).performClick();
		DiscussFormActivity form = (DiscussFormActivity) AppHost.follow(page, 15000);
		((EditText) form.findViewById(R.id.wkt_discuss_content)).setText("有人吗");
		form.findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.waitFor("the failure", 15000, () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		// a web page in place of the server's answer fails the same way
		int toasts = ShadowToast.shownToastCount();
		AppHost.whileAWebPageAnswers(() -> {
			form.findViewById(R.id.wkt_titlebar_btn1).performClick();
			AppHost.waitFor("the failure", 15000, () -> ShadowToast.shownToastCount() == toasts + 1);
		});
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportTopic() throws Exception {
		CourseDetailActivity page = discussTab("13800000001", "初中数学：函数入门");
		ListView lv = list(page);
		AppHost.waitFor("the topics", 15000, () -> row(lv, "第一单元的练习第5题有人会吗？") != null);
		tap(lv, "第一单元的练习第5题有人会吗？");
		DiscussHomeActivity home = (DiscussHomeActivity) AppHost.follow(page, 15000);
		AppHost.waitFor("the topic", 15000, () -> AppHost.texts(home.getWindow().getDecorView()).contains("评论（0）"));
		tap(list(home), "第一单元的练习第5题有人会吗？");
		// not my topic: no 删除
		assertEquals(Arrays.asList("评论", "举报"), menuItems());
		menu("举报");
		DiscussReportActivity report = (DiscussReportActivity) AppHost.follow(home, 15000);
		((RadioButton) ((RadioGroup) report.findViewById(R.id.radioReportOptions)).getChildAt(2)).setChecked(true);
		((EditText) report.findViewById(R.id.discuss_report_content)).setText("骂人");
		look(report, "discuss-5-report");
		report.findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.waitFor("the report", 15000, report::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.server().requests().stream().anyMatch(q -> q.startsWith("GET sns/act/topic/2/feedback?type=3&")));
		assertEquals(3, ((Number) AppHost.table("reports").get(0).get("type")).intValue());
		// a second report of the same topic is refused by the server
		DiscussReportActivity twice = Robolectric.buildActivity(DiscussReportActivity.class, report.getIntent()).setup().get();
		twice.findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.waitFor("the refusal", 15000, () -> "举报失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(twice.isFinishing());
	}

	// ---- helpers

	/** Types the text into the comment/reply form, sends it and hands its result to the page. */
	public static void submit(DiscussFormActivity form, Activity to, String text) throws Exception {
		((EditText) form.findViewById(R.id.wkt_discuss_content)).setText(text);
		// Clicking send finishes the form only on success, so the wait and the RESULT_OK check
		// fail on a refused post.
		form.findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.waitFor("the form to close", 15000, form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		shadowOf(to).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
	}

	/** The items of the menu now shown (AlertMenu). */
	public static List<String> menuItems() {
		// The menu's rows are AlertMenu.MenuItem objects in the list with id listview, and their
		// name fields are the labels.
		ListView lv = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((AlertMenu.MenuItem) lv.getAdapter().getItem(i)).name);
		return out;
	}

	public static void menu(String item) {
		ListView lv = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
		int pos = menuItems().indexOf(item);
		// A missing item fails with its name as the message instead of clicking position -1.
		assertTrue(item, pos >= 0);
		// A fresh view from the adapter is enough for performItemClick, which passes the position
		// on to the menu's listener.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** The n-th smiley button of the form's panel. */
	public static View smiley(Activity form, int n) {
		ViewGroup lines = (ViewGroup) form.findViewById(R.id.wkt_smiley_icon_list);
		ViewGroup line = (ViewGroup) lines.getChildAt(n / 6);
		return ((ViewGroup) line.getChildAt(n % 6)).getChildAt(0);
	}

	/** Picks 图库 on the form's picture button; the gallery returns a picture file. */
	public static void pictureFromGallery(Activity form) throws Exception {
		form.findViewById(R.id.wkt_discuss_btn_picture).performClick();
		// Item 0 of the picture dialog is 图库, the gallery; the started intent is a chooser that
		// wraps ACTION_GET_CONTENT.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// A 40×30 PNG is written into the app's files dir and returned as a file Uri, so the form
		// decodes a real image.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		File f = new File(form.getFilesDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		AppHost.idle();
		// The container shows only once the form has taken the picture.
		assertTrue(form.findViewById(R.id.wkt_discuss_picture_container).isShown());
	}

	/** Logs in, opens the course from Home's course tab and shows its discussion tab. */
	public static CourseDetailActivity discussTab(String phone, String course) throws Exception {
		HomePageActivity home = AppHost.login(phone, "123456");
		((TabHost) home.findViewById(R.id.wkt_main_tabhost)).setCurrentTab(1);
		final ListView[] lv = new ListView[1];
		// find returns the shown list that holds the course row; the lambda stores it, since the
		// condition is tested repeatedly.
		AppHost.waitFor("the course " + course, 15000, () -> (lv[0] = find(home.getWindow().getDecorView(), course)) != null);
		tap(lv[0], course);
		CourseDetailActivity page = (CourseDetailActivity) AppHost.follow(home, 15000);
		// The topic tab button switches to the discussion tab, and 300 ms lets the switch and its
		// first load begin.
		page.findViewById(R.id.mygroup_mainpage_tab_topic).performClick();
		AppHost.run(300);
		return page;
	}

	/** The list view that shows a row with this text, under v. */
	public static ListView find(View v, String text) {
		// The search is depth-first and only accepts a shown list that has a matching row, so
		// hidden lists from other tabs are passed over.
		if (v instanceof ListView && v.isShown() && row((ListView) v, text) != null)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((ViewGroup) v).getChildAt(i), text);
				if (l != null)
					return l;
			}
		return null;
	}

	/** The shown discussion list of the activity (on the course page, of its discussion tab). */
	public static ListView list(Activity a) throws Exception {
		final ListView[] lv = new ListView[1];
		// The list may not exist yet, so the search is repeated until it is found or 15 s pass.
		AppHost.waitFor("a list", 15000, () -> (lv[0] = firstList(root(a))) != null);
		return lv[0];
	}

	private static View root(Activity a) {
		// On the course page the search starts from the discussion fragment's view, so the lists
		// of the other tabs are never picked; otherwise it starts from the window's root.
		if (a instanceof CourseDetailActivity)
			for (Fragment f : ((CourseDetailActivity) a).getSupportFragmentManager().getFragments())
				if (f instanceof DiscussFragment && f.getView() != null)
					return f.getView();
		return a.getWindow().getDecorView();
	}

	private static ListView firstList(View v) {
		// Returns the first shown ListView in depth-first order, whether or not it has rows.
		if (v instanceof ListView && v.isShown())
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = firstList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The shown row of the list whose texts contain text, or null. */
	public static View row(ListView lv, String text) {
		// Only laid-out children are checked, matching is by substring, and the first matching row
		// wins.
		for (int i = 0; i < lv.getChildCount(); i++)
			for (String t : AppHost.texts(lv.getChildAt(i)))
				if (t.contains(text))
					return lv.getChildAt(i);
		return null;
	}

	public static void tap(ListView lv, String text) {
		View r = row(lv, text);
		assertTrue("a row with " + text, r != null);
		// The position comes from the list, so header rows are counted, and the item id comes from
		// the adapter at that position.
		int pos = lv.getPositionForView(r);
		lv.performItemClick(r, pos, lv.getItemIdAtPosition(pos));
	}

	/**
	 * Prints what the screen shows; with -Dlook also writes target/screens/NAME.png (to be run
	 * with -Drobolectric.graphicsMode=NATIVE).
	 */
	public static void look(Activity a, String name) throws Exception {
		// The texts are always printed; a screenshot is written only when the look property is
		// set.
		System.out.println("== " + name + ": " + AppHost.texts(a.getWindow().getDecorView()));
		if (System.getProperty("look") != null)
			AppHost.screenshot(a, name);
	}
}
