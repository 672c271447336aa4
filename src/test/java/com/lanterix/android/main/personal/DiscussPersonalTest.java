/*
 * Tests the two discussion lists reached from the Personal tab's menu, each with a course page and
 * a circle page in a ViewPager. menu logs in, selects tab 3, finds the visible clickable view
 * carrying the entry's text, clicks it and follows to the activity it starts. waitRow then polls
 * until a ListView holding a given row text exists. Row lookup, tapping and list finding come from
 * DiscussTest.
 */
package com.lanterix.android.main.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.circle.CircleListActivity;
import com.lanterix.android.main.course.discuss.DiscussHomeActivity;
import com.lanterix.android.main.course.discuss.DiscussTest;

/** Personal → 我发起的 and 我的消息. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscussPersonalTest {

	@Test
	public void topicsIStarted() throws Exception {
		// The circle row's source link opens CircleListActivity with id 4; tapping the row itself
		// opens the topic, which must show the reply.
		Activity a = menu("我发起的");
		ListView course = waitRow(a, "二次函数的对称轴怎么求？");
		AppHost.waitFor("the counts", 15000, () -> AppHost.texts(a.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList("我发起的", "课程(1)", "圈子(1)")));
		DiscussTest.look(a, "discuss-7-course");
		((ViewPager) a.findViewById(R.id.wkt_tab_pager)).setCurrentItem(1);
		// Page 1 of the pager is the circle list; its rows are waited for separately from the
		// course list.
		ListView circle = waitRow(a, "循环作业写完了");
		DiscussTest.look(a, "discuss-7-circle");
		View from = DiscussTest.row(circle, "循环作业写完了").findViewById(R.id.wkt_discuss_from_tv);
		assertEquals("来自: Java 编程入门", ((TextView) from).getText().toString());
		from.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CircleListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("id", 0));
		DiscussTest.tap(circle, "循环作业写完了");
		DiscussHomeActivity topic = (DiscussHomeActivity) AppHost.follow(a, 15000);
		// The reply may appear either as text in the window or as a row of the topic's list, so
		// either one ends the wait.
		AppHost.waitFor("the topic page", 15000, () -> AppHost.texts(topic.getWindow().getDecorView()).contains("我也写完了[微笑]") 
				|| DiscussTest.row(DiscussTest.list(topic), "我也写完了") != null);
	}

	@Test
	public void myMessages() throws Exception {
		Activity a = menu("我的消息");
		ListView course = waitRow(a, "x = -b/2a");
		DiscussTest.look(a, "discuss-8-course");
		// Each message row also names the topic it belongs to.
		assertTrue(AppHost.texts(DiscussTest.row(course, "x = -b/2a")).contains("二次函数的对称轴怎么求？"));
		((ViewPager) a.findViewById(R.id.wkt_tab_pager)).setCurrentItem(1);
		ListView circle = waitRow(a, "循环作业写完了");
		DiscussTest.look(a, "discuss-8-circle");
		DiscussTest.tap(circle, "循环作业写完了");
		// Here the started intent is only inspected, not followed: it must target
		// DiscussHomeActivity with topicId 3.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DiscussHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("topicId", 0));
	}

	/** Logs in as user 1 and taps an entry of the Personal tab's menu. */
	private static Activity menu(String entry) throws Exception {
		HomePageActivity home = AppHost.login("13800000001", "123456");
		((TabHost) home.findViewById(R.id.wkt_main_tabhost)).setCurrentTab(3);
		// A one-element array lets the lambda hand the found view back, since a lambda cannot
		// assign a local variable.
		final View[] v = new View[1];
		AppHost.waitFor(entry, 15000, () -> (v[0] = clickable(home.getWindow().getDecorView(), entry)) != null);
		v[0].performClick();
		return AppHost.follow(home, 15000);
	}

	/** The shown clickable view whose texts contain text, innermost first. */
	private static View clickable(View v, String text) {
		// Depth-first with children before their parent, so the innermost match wins; a view that
		// is not shown is skipped along with its whole subtree. A group is returned only when none
		// of its children matched and it has a click listener itself.
		if (!v.isShown())
			return null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = clickable(((ViewGroup) v).getChildAt(i), text);
				if (c != null)
					return c;
			}
		return v.hasOnClickListeners() && AppHost.texts(v).contains(text) ? v : null;
	}

	private static ListView waitRow(Activity a, String text) throws Exception {
		final ListView[] lv = new ListView[1];
		// Same array trick as menu: the lambda both tests for and stores the list that
		// DiscussTest.find returns.
		AppHost.waitFor(text, 15000, () -> (lv[0] = DiscussTest.find(a.getWindow().getDecorView(), text)) != null);
		return lv[0];
	}
}
