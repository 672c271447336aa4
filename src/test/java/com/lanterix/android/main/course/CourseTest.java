/*
 * Exercises the course catalogue tab and the pages reached from it: paging, sorting and filtering
 * the list, search, the course page's tabs and folding panel, follow and unfollow, the info page
 * and its rating dialog, members, and followed lists. Each test logs in through AppHost and then
 * acts on real views by clicking, tapping labelled texts, opening title-bar drop-downs and
 * dispatching touch events. It asserts both the texts shown and the requests that AppHost's fake
 * server recorded. The private helpers find the catalogue fragment, read course titles from the
 * adapter's row tags and call the pull-to-refresh listener through reflection. Most waits go
 * through until, which advances the app's clock in 20 ms steps until a condition holds or W
 * milliseconds pass.
 */
package com.lanterix.android.main.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanterix.android.AppHost.find;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.service.course.course.model.CourseModel;

/** The course jobs: catalogue, sort, filter, search, course page, follow, info, rating, members, followed. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CourseTest {

	// ---- the jobs

	@Test
	public void catalogueShowsPagesAndRefreshes() throws Exception {
		// courseTab has already waited for a non-empty catalogue, so the list is filled before
		// anything is asserted.
		CourseFragment f = courseTab(login());
		ListView lv = f.getListView();
		// Page 1: most followed first (热度), then by id.
		assertEquals(Arrays.asList("初中数学：函数入门", "Java 编程入门", "初中英语听说", "物理实验基础"), titles(lv).subList(0, 4));
		// titles reads the adapter rather than the visible children, so the count of 10 covers the
		// whole first page even when rows are off screen.
		assertEquals(10, titles(lv).size());
		// getChildAt counts header views among the children, so skipping getHeaderViewsCount lands
		// on the first course row while the list sits at its top.
		View row = lv.getChildAt(lv.getHeaderViewsCount());
		assertEquals(Arrays.asList("初中数学：函数入门", "从一次函数到二次函数的图像与性质"), AppHost.texts(row));
		// The cover loads asynchronously, so the test polls until the ImageView has a drawable
		// instead of checking it once.
		until("the cover", W,
				() -> ((ImageView) row.findViewById(R.id.wkt_special_course_cover)).getDrawable() != null);
		// Pulling up asks for the next page; the list growing from 10 to 12 shows that page 2's
		// two courses were appended, not swapped in.
		pull(f.getView(), true);
		until("page 2", W, () -> titles(lv).size() == 12);
		// The recorded request proves that page 2 was asked for with the same sort order as page
		// 1.
		assertTrue(AppHost.server().requests().toString().contains("course/open/list/c0?p=2&order=0"));
		// Pulling down refreshes, which replaces the list with page 1 alone, so the count drops
		// back to 10.
		pull(f.getView(), false);
		until("page 1 again", W, () -> titles(lv).size() == 10);
	}

	@Test
	public void sortByHeatReloadsInThatOrder() throws Exception {
		HomePageActivity home = login();
		CourseFragment f = courseTab(home);
		// Following 物理实验基础 now makes it today's hottest.
		Activity d = openRow(home, f, "物理实验基础");
		tap(d, "关注课程");
		until("followed", W, () -> find(d.getWindow().getDecorView(), "取消关注") != null);
		// Finishing the detail page leaves Home, and with it the fragment, in place for the
		// drop-down taps that follow.
		d.finish();
		choose(f, R.id.wkt_titlebar_course, "本日最热");
		until("today's order", W, () -> titles(f.getListView()).get(0).equals("物理实验基础"));
		assertEquals("本日最热", titleOf(f, R.id.wkt_titlebar_course));
		choose(f, R.id.wkt_titlebar_course, "全部课程");
		until("newest first", W, () -> titles(f.getListView()).get(0).equals("初中数学：统计与概率"));
		assertEquals("全部课程", titleOf(f, R.id.wkt_titlebar_course));
		// Choosing 全部课程 must send page 1 with order=2, and the title bar then shows the chosen
		// entry's label.
		assertTrue(AppHost.server().requests().toString().contains("c0?p=1&order=2"));
		// the first choice is listed too: back to 热度
		choose(f, R.id.wkt_titlebar_course, "热度");
		until("most followed first", W, () -> titles(f.getListView()).get(0).equals("初中数学：函数入门"));
		assertEquals("热度", titleOf(f, R.id.wkt_titlebar_course));
	}

	@Test
	public void categoryFilterShowsOnlyItsCourses() throws Exception {
		CourseFragment f = courseTab(login());
		choose(f, R.id.wkt_titlebar_category, "编程");
		// The wait ends only when exactly three rows are left, which is the number of courses the
		// fake server has in 编程.
		until("the filter", W, () -> titles(f.getListView()).size() == 3);
		assertEquals(Arrays.asList("Java 编程入门", "Python 数据处理", "网页制作基础"), titles(f.getListView()));
		assertEquals("编程", titleOf(f, R.id.wkt_titlebar_category));
		// A first- or second-level heading is not a filter: nothing reloads, the drop-down stays.
		int calls = AppHost.server().requests().size();
		// choose returns the drop-down's content view so that 全部 can be tapped in the same
		// drop-down, which must still be open.
		View list = choose(f, R.id.wkt_titlebar_category, "计算机");
		// 300 ms gives any reload the heading might trigger time to reach the server before the
		// requests are counted again.
		AppHost.run(300);
		assertEquals(calls, AppHost.server().requests().size());
		assertEquals("编程", titleOf(f, R.id.wkt_titlebar_category));
		AppHost.tap(list, "全部");
		until("all again", W, () -> titles(f.getListView()).size() == 10);
		// 全部 inside the category reloads list c121 from page 1, not the unfiltered c0.
		assertTrue(AppHost.server().requests().toString().contains("course/open/list/c121?p=1"));
	}

	@Test
	public void searchShowsCountAndPagedMatches() throws Exception {
		HomePageActivity home = login();
		CourseFragment f = courseTab(home);
		// With the keyword field still empty, the search button must start nothing, so the next
		// started activity is null.
		f.getView().findViewById(R.id.wkt_btn_search).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		((EditText) f.getView().findViewById(R.id.wkt_et_keyword)).setText("与");
		f.getView().findViewById(R.id.wkt_btn_search).performClick();
		Activity s = AppHost.follow(home, W);
		// The keyword 与 matches 11 courses; the first page shows 10, and pulling up brings the
		// 11th.
		until("results", W, () -> texts(s).contains("共有11个搜索结果"));
		// The results list sits inside the pull-to-refresh container under the platform id
		// android.R.id.list.
		ListView lv = (ListView) ((ViewGroup) s.findViewById(R.id.pull_to_refresh_listview)).findViewById(android.R.id.list);
		assertEquals(10, titles(lv).size());
		pull(s.getWindow().getDecorView(), true);
		until("page 2", W, () -> titles(lv).size() == 11);
		tap(s, "初中英语听说");
		Activity d = AppHost.follow(s, W);
		// The detail page receives the course id in its "id" extra; 2 is the id of 初中英语听说.
		assertEquals(2, d.getIntent().getIntExtra("id", 0));
		until("the course", W, () -> texts(d).contains("关注课程"));
	}

	@Test
	public void searchOutlivesATurnAndALeaveWhileLoading() throws Exception {
		// The list is taken before anything runs so that it holds every crash AppHost records
		// during the test, and the final assertion reads it.
		List<Throwable> crashes = AppHost.crashes();
		CourseFragment f = courseTab(login());
		((EditText) f.getView().findViewById(R.id.wkt_et_keyword)).setText("与");
		f.getView().findViewById(R.id.wkt_btn_search).performClick();
		// A controller is needed so that the results page can be recreated, as on a rotation, and
		// later destroyed.
		ActivityController<Activity> c = AppHost.controlled(f.getActivity(), W);
		until("results", W, () -> texts(c.get()).contains("共有11个搜索结果"));
		// After recreate, the new instance must load and show the same count; c.get() now returns
		// the recreated activity.
		c.recreate();
		until("results after the turn", W, () -> texts(c.get()).contains("共有11个搜索结果"));
		// left while its first page loads
		f.getView().findViewById(R.id.wkt_btn_search).performClick();
		ListView[] lv = new ListView[1];
		// The results page is built, its list kept and the page destroyed inside the block passed
		// to whileServerWaits, so the page is gone before its first page of results arrives.
		AppHost.whileServerWaits(() -> {
			ActivityController<Activity> s = AppHost.controlled(f.getActivity(), W);
			lv[0] = (ListView) s.get().findViewById(R.id.pull_to_refresh_listview).findViewById(android.R.id.list);
			s.pause().stop().destroy();
		});
		// The wait ends on either outcome, a recorded crash or the late page of 10 reaching the
		// destroyed page's adapter; the assertion then prints any crash as its message.
		until("the page's end", W, () -> !crashes.isEmpty()
				|| ((HeaderViewListAdapter) lv[0].getAdapter()).getWrappedAdapter().getCount() == 10);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void coursePageShowsTabsAndTheirCounts() throws Exception {
		HomePageActivity home = login();
		Activity d = openRow(home, courseTab(home), "初中数学：函数入门");
		// 取消关注 appears only once the page has loaded and the user follows this course.
		until("the course", W, () -> texts(d).contains("取消关注"));
		assertEquals("初中数学：函数入门", ((TextView) d.findViewById(R.id.wkt_course_detail_info_title)).getText().toString());
		assertTrue(texts(d).containsAll(Arrays.asList("课件", "作业", "资料", "讨论", "成员")));
		// The member tab shows its count in the info panel as 小组成员：3.
		d.findViewById(R.id.mygroup_mainpage_tab_member).performClick();
		until("the member count", W, () -> texts(d).contains("小组成员：3"));
		// Only the courseware and discussion tabs have a title-bar button.
		assertFalse(texts(d).contains("取消关注"));
		// From the wait labels, the tabs are courseware 0, topic 3 and member 4; the title-bar
		// button shows 发起 on the topic tab, nothing on the member tab and the follow label on
		// courseware.
		d.findViewById(R.id.mygroup_mainpage_tab_topic).performClick();
		until("tab 3", W, () -> texts(d).contains("发起"));
		d.findViewById(R.id.mygroup_mainpage_tab_member).performClick();
		until("tab 4", W, () -> !texts(d).contains("发起"));
		d.findViewById(R.id.mygroup_mainpage_tab_courseware).performClick();
		until("tab 0", W, () -> texts(d).contains("取消关注"));
		assertTrue(((TextView) d.findViewById(R.id.wkt_course_detail_info_content)).getText().toString().startsWith("学习进度："));
		// a count posted for this tab that arrives after the pager moved: the panel keeps the shown tab's
		Thread late = new Thread(() -> ((CourseDetailActivity) d).updateTopCount(0, 42));
		late.start();
		late.join();
		d.findViewById(R.id.mygroup_mainpage_tab_member).performClick();
		AppHost.idle();
		assertEquals("小组成员：3", textOf(d, R.id.wkt_course_detail_info_content));
	}

	@Test
	@Config(qualifiers = "w360dp-h320dp-xhdpi")
	public void panelFoldsWhileAListScrollsAndComesBack() throws Exception {
		HomePageActivity home = login();
		Activity d = onTab(home, 1, 4);
		until("the members", W, () -> texts(d).contains("姓名: 赵晨"));
		View panel = d.findViewById(R.id.wkt_course_detail_info);
		// The panel's full height is recorded before any drag so that its return can be compared
		// exactly.
		int h = panel.getHeight();
		assertTrue(h > 0);
		View lv = d.findViewById(R.id.list_content_fl).findViewById(android.R.id.list);
		// Dragging up by 150 px scrolls the list; 600 ms of clock lets the fold finish at height
		// 0.
		drag(d, lv, -150);
		AppHost.run(600);
		assertEquals(0, panel.getHeight());
		// Dragging down by 250 px pulls the list back to its top, and after 800 ms the panel is
		// back to its full height.
		drag(d, lv, 250);
		AppHost.run(800);
		assertEquals(h, panel.getHeight());
	}

	@Test
	public void courseOpenedOnATabKeepsThatTabsButton() throws Exception {
		HomePageActivity home = login();
		// Course 1 opened directly on tab 3, the discussion tab, must show 发起 and not the follow
		// label.
		Activity d = onTab(home, 1, 3);
		until("the course", W, () -> texts(d).contains("初中数学：函数入门"));
		// 300 ms lets any late load reach the title bar, so a button switched back after loading
		// would be caught.
		AppHost.run(300);
		assertTrue(texts(d).contains("发起"));
		assertFalse(texts(d).contains("取消关注"));
	}

	@Test
	public void followAndUnfollowTurnTheLabelAndTheFollowedList() throws Exception {
		HomePageActivity home = login();
		Activity d = openRow(home, courseTab(home), "Java 编程入门");
		until("the course", W, () -> texts(d).contains("取消关注"));
		// the text button stays at the right, clear of back
		assertTrue(d.findViewById(R.id.wkt_titlebar_txtBtn).getLeft() > d.findViewById(R.id.wkt_titlebar_back).getRight());
		tap(d, "取消关注");
		until("unfollowed", W, () -> texts(d).contains("关注课程"));
		// After the unfollow, the personal followed list holds only the other course.
		assertEquals(Arrays.asList("初中数学：函数入门"), followed(home));
		tap(d, "关注课程");
		until("followed", W, () -> texts(d).contains("取消关注"));
		// Following again puts Java 编程入门 back, ahead of the other course.
		assertEquals(Arrays.asList("Java 编程入门", "初中数学：函数入门"), followed(home));
		// The server no longer knows the session: the label stays and a toast tells.
		AppHost.server().reset();
		tap(d, "取消关注");
		until("the failure", W, () -> "操作失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(d).contains("取消关注"));
	}

	@Test
	public void courseInfoShowsCourseTeacherAndEditors() throws Exception {
		Activity info = info("初中数学：函数入门");
		assertTrue(texts(info).containsAll(Arrays.asList("课程名称：初中数学：函数入门", "课程类型：数学", "课程评分：")));
		// (4 + 5) / 2, rounded.
		assertEquals(5f, ((RatingBar) info.findViewById(R.id.wkt_course_info__commentstar)).getRating(), 0);
		assertNotNull(((ImageView) info.findViewById(R.id.wkt_course_info_bookcover)).getDrawable());
		assertEquals("从一次函数到二次函数的图像与性质", textOf(info, R.id.wkt_course_info_desc));
		assertEquals("高级教师", textOf(info, R.id.wkt_course_info_teacher_desc));
		// The 编辑老师 tab fills the horizontal strip; its first child holds one view per editor, and
		// the teacher icon is hidden on this tab.
		tap(info, "编辑老师");
		AppHost.idle();
		ViewGroup editors = (ViewGroup) ((ViewGroup) info.findViewById(R.id.wkt_course_info_editors_hsv)).getChildAt(0);
		assertEquals(1, editors.getChildCount());
		assertEquals(View.GONE, info.findViewById(R.id.wkt_course_info_teacher_icon).getVisibility());
	}

	@Test
	public void courseInfoWithoutTextsShowsNone() throws Exception {
		Activity info = info("Java 编程入门");
		// A course without teacher text shows the 暂无介绍 placeholder, and one without ratings shows
		// zero stars.
		assertEquals("暂无介绍", textOf(info, R.id.wkt_course_info_teacher_desc));
		assertEquals(0f, ((RatingBar) info.findViewById(R.id.wkt_course_info__commentstar)).getRating(), 0);
	}

	@Test
	public void ratingIsStoredAndThePageShowsTheReturnedStar() throws Exception {
		Activity info = info("初中数学：函数入门");
		info.findViewById(R.id.wkt_course_info_star_ll).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// OK with no star set is refused locally: a toast, no course/comment request, and the
		// dialog stays open.
		dlg.findViewById(R.id.wkt_star_ok).performClick();
		until("the refusal", W, () -> "至少评一星！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AppHost.server().requests().toString().contains("course/comment"));
		assertTrue(dlg.isShowing());
		((RatingBar) dlg.findViewById(R.id.wkt_star_ratingbar)).setRating(3);
		dlg.findViewById(R.id.wkt_star_ok).performClick();
		until("the rating", W, () -> "评分成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The server's star is the average of 4, 5 and this 3.
		assertEquals(4f, ((RatingBar) info.findViewById(R.id.wkt_course_info__commentstar)).getRating(), 0);
		assertFalse(dlg.isShowing());
		assertTrue(AppHost.server().requests().toString().contains("course/comment?course=1&star=3"));
		// The dialog is opened again and the server reset, so the resend through the dialog held
		// from before fails and shows 评分失败.
		info.findViewById(R.id.wkt_course_info_star_ll).performClick();
		AppHost.server().reset();
		dlg.findViewById(R.id.wkt_star_ok).performClick();
		until("the failure", W, () -> "评分失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void membersShowRanksMedalsAndProgress() throws Exception {
		HomePageActivity home = login();
		Activity d = onTab(home, 1, 4);
		until("the members", W, () -> texts(d).contains("姓名: 赵晨"));
		// myrank_tv holds the logged-in user's own rank among the course's members.
		assertEquals("3", textOf(d, R.id.myrank_tv));
		ListView lv = (ListView) d.findViewById(R.id.list_content_fl).findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// Only member rows have a rank image, so rows without one are skipped and each
			// remaining row adds its name and progress.
			if (row.findViewById(R.id.rank_iv) == null)
				continue;
			names.add(textOf(row, R.id.wkt_circle_name_tv) + " " + ((ProgressBar) row.findViewById(R.id.progressbar)).getProgress());
			assertEquals(View.VISIBLE, row.findViewById(R.id.rank_iv).getVisibility());
		}
		// The rows come ordered by progress, from highest to lowest: 90, 75, 40.
		assertEquals(Arrays.asList("姓名: 赵晨 90", "姓名: 李明 75", "姓名: 张小雨 40"), names);
	}

	@Test
	public void courseWithoutMembersSaysSo() throws Exception {
		HomePageActivity home = login();
		// Course 3 has no members, so the list shows its empty text, the rank shows 暂无排名 and the
		// count is 0.
		Activity d = onTab(home, 3, 4);
		until("no members", W, () -> texts(d).contains("暂无成员"));
		assertTrue(texts(d).contains("暂无排名"));
		assertTrue(texts(d).contains("小组成员：0"));
	}

	@Test
	public void followedCoursesOfMeAndOfAnotherUser() throws Exception {
		HomePageActivity home = login();
		assertEquals(Arrays.asList("Java 编程入门", "初中数学：函数入门"), followed(home));
		// Another user's: from a member of a course, his page, 他的关注.
		Activity d = onTab(home, 1, 4);
		until("the members", W, () -> texts(d).contains("姓名: 李明"));
		((View) find(d.getWindow().getDecorView(), "姓名: 李明").getParent().getParent()).findViewById(R.id.wkt_circle_head_iv).performClick();
		Activity p = AppHost.follow(d, W);
		until("his page", W, () -> find(p.getWindow().getDecorView(), "他的关注") != null);
		tap(p, "他的关注");
		Activity c = AppHost.follow(p, W);
		until("his courses", W, () -> texts(c).contains("初中英语听说"));
		assertTrue(texts(c).contains("他的关注"));
		ListView lv = (ListView) c.findViewById(R.id.pull_to_refresh_listview).findViewById(android.R.id.list);
		// The other member follows three courses, listed in this order.
		assertEquals(Arrays.asList("Java 编程入门", "初中英语听说", "初中数学：函数入门"), titles(lv));
		tap(c, "初中英语听说");
		assertEquals(2, AppHost.follow(c, W).getIntent().getIntExtra("id", 0));
	}

	// ---- helpers

	/** Waits of the app's threads: long, since the host may be busy. */
	private static final long W = 15000;

	/** AppHost.waitFor, with the clock running: the app's timers and posted work come due. */
	private static void until(String what, long millis, AppHost.Condition c) throws Exception {
		// The deadline uses the wall clock while each failed check advances the app's clock by 20
		// ms, so timers and posted work come due between checks; the error names what was awaited.
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			AppHost.run(20);
		}
	}

	private static HomePageActivity login() throws Exception {
		return AppHost.login("13800000001", "123456");
	}

	/** A course page opened on one of its tabs, as a push or another screen opens it. */
	private static Activity onTab(HomePageActivity home, int course, int tab) throws Exception {
		// toCourseDetail starts the course page from Home with the given course id and tab index,
		// just as other screens do, and follow returns the started page.
		com.lanterix.android.to.ToActivity.toCourseDetail(home, course, tab);
		return AppHost.follow(home, W);
	}

	private static CourseFragment courseTab(HomePageActivity home) throws Exception {
		TabHost tabs = (TabHost) home.findViewById(R.id.wkt_main_tabhost);
		// Tab 1 is the catalogue; its fragment is found under the current tab's tag once idle has
		// let the switch run.
		tabs.setCurrentTab(1);
		AppHost.idle();
		CourseFragment f = (CourseFragment) home.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
		until("the catalogue", W, () -> titles(f.getListView()).size() > 0);
		// A second idle lets any work queued by the first load finish before the fragment is
		// handed over.
		AppHost.idle();
		return f;
	}

	private static Activity openRow(HomePageActivity home, CourseFragment f, String title) throws Exception {
		ListView lv = f.getListView();
		// The adapter position is the header count plus the title's index; the child index then
		// subtracts the first visible position, because getChildAt counts visible rows only.
		int pos = lv.getHeaderViewsCount() + titles(lv).indexOf(title);
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, 0);
		return AppHost.follow(home, W);
	}

	private static Activity info(String title) throws Exception {
		HomePageActivity home = login();
		Activity d = openRow(home, courseTab(home), title);
		// Either follow label means that the course page has finished loading.
		until("the course", W, () -> texts(d).contains("关注课程") || texts(d).contains("取消关注"));
		// A tap on the info panel opens the course info page.
		d.findViewById(R.id.wkt_course_detail_info).performClick();
		Activity info = AppHost.follow(d, W);
		AppHost.idle();
		return info;
	}

	/** Personal → 我的关注: the titles listed. */
	private static List<String> followed(HomePageActivity home) throws Exception {
		TabHost tabs = (TabHost) home.findViewById(R.id.wkt_main_tabhost);
		// Tab 3 is the personal page that holds the 我的关注 entry.
		tabs.setCurrentTab(3);
		until("the personal page", W, () -> find(home.getWindow().getDecorView(), "我的关注") != null);
		tap(home, "我的关注");
		Activity c = AppHost.follow(home, W);
		ListView lv = (ListView) c.findViewById(R.id.pull_to_refresh_listview).findViewById(android.R.id.list);
		until("the followed list", W, () -> titles(lv).size() > 0);
		// The followed page is closed before returning, but its ListView object still holds the
		// adapter, so the titles are read after finish.
		c.finish();
		return titles(lv);
	}

	/** Opens a drop-down of the catalogue's title bar and taps an entry; returns the drop-down. */
	private static View choose(CourseFragment f, int drop, String entry) throws Exception {
		// A tap within 500 ms of closing a drop-down is taken as the closing tap; a person is slower.
		AppHost.run(600);
		// The drop id names a title-bar container, and its inner wkt_titlebar_root is the view
		// that opens the popup.
		f.getView().findViewById(drop).findViewById(R.id.wkt_titlebar_root).performClick();
		AppHost.idle();
		// The popup is found as the application's latest popup window; its content view is the
		// list of entries.
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppHost.tap(list, entry);
		return list;
	}

	private static String titleOf(CourseFragment f, int drop) {
		return textOf(f.getView().findViewById(drop), R.id.wkt_titlebar_title_tv);
	}

	/** The courses of the list's rows, as its adapter makes them. */
	private static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		// The header wrapper is unwrapped so that indices match course rows only; with no adapter,
		// the loop yields an empty list.
		ListAdapter a = lv.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// getView builds a fresh row for each position, and the CourseModel is read from the
			// tag under the key wkt_course_item; rows without one are not counted.
			Object c = a.getView(i, null, lv).getTag(R.layout.wkt_course_item);
			if (c instanceof CourseModel)
				out.add(((CourseModel) c).getTitle());
		}
		return out;
	}

	/** Lets go of a pull on the list under root: up for the next page, down to refresh. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void pull(View root, boolean up) throws Exception {
		PullToRefreshBase ptr = (PullToRefreshBase) root.findViewById(R.id.pull_to_refresh_listview);
		// The listener sits in a private field, so reflection calls it directly; the pull gesture
		// and its animation are skipped.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(ptr);
		if (up)
			l.onPullUpToRefresh(ptr);
		else
			l.onPullDownToRefresh(ptr);
	}

	/** A finger on the view, moved slowly by dy, then lifted. */
	private static void drag(Activity a, View v, int dy) throws Exception {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// An upward drag starts 5 px above the view's bottom and a downward one 5 px below its
		// top, so the whole move stays on the list; with dy = -150 and height 400 it runs from
		// offset 395 to 245.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + (dy < 0 ? v.getHeight() - 5 : 5);
		long t = SystemClock.uptimeMillis();
		View root = a.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 50 ms apart each travel a tenth of dy, 25 px apiece for dy = 250, and the lift
		// comes at 600 ms, slow enough to read as a scroll and not a fling.
		for (int i = 1; i <= 10; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + dy, 0));
		AppHost.idle();
	}

	private static List<String> texts(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	private static String textOf(Object in, int id) {
		// Accepts either an Activity or a View as the place to look up the id.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void tap(Activity a, String text) {
		AppHost.tap(a.getWindow().getDecorView(), text);
	}
}
