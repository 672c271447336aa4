/*
 * Walks from login to Home's circle tab (index 2), opens a circle's topic list, checks that a
 * smiley in a topic is drawn as a single ImageSpan, posts a new topic through DiscussFormActivity
 * and checks what tapping a topic row starts. It has no helpers of its own and leans on
 * DiscussTest's static ones (find, row, tap, list, submit, look) together with AppHost.waitFor and
 * follow. Because of that, each step waits until the rows it needs are shown rather than sleeping
 * for a fixed time.
 */
package com.lanterix.android.main.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.course.discuss.DiscussFormActivity;
import com.lanterix.android.main.course.discuss.DiscussTest;

/** Home's circle tab, a circle's discussion and a topic started there. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscussCircleTest {

	@Test
	public void circleDiscussionAndNewTopic() throws Exception {
		HomePageActivity home = AppHost.login("13800000001", "123456");
		((TabHost) home.findViewById(R.id.wkt_main_tabhost)).setCurrentTab(2);
		// A one-element array is used because the lambda may only capture effectively final
		// locals; the condition stores the found list as a side effect, so the test can use it
		// once the wait ends.
		final ListView[] circles = new ListView[1];
		AppHost.waitFor("the circles", 15000,
				() -> (circles[0] = DiscussTest.find(home.getWindow().getDecorView(), "Java 编程入门")) != null);
		DiscussTest.look(home, "discuss-6-circles");
		assertTrue(DiscussTest.row(circles[0], "初中数学：函数入门") != null);
		DiscussTest.tap(circles[0], "Java 编程入门");
		// The cast fails the test at once if the tap opened any activity other than the circle's
		// list.
		CircleListActivity circle = (CircleListActivity) AppHost.follow(home, 15000);
		ListView lv = DiscussTest.list(circle);
		AppHost.waitFor("the topics", 15000, () -> DiscussTest.row(lv, "循环作业写完了") != null);
		DiscussTest.look(circle, "discuss-6-circle");
		assertTrue(AppHost.texts(circle.getWindow().getDecorView()).contains("Java 编程入门"));
		// the smiley is drawn as an image
		TextView text = (TextView) DiscussTest.row(lv, "循环作业写完了").findViewById(R.id.wkt_discuss_content_tv);
		// getSpans over the whole text counts image spans, so exactly one means the single smiley
		// code became an image and nothing else did.
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
		// 发起: the new topic, and the list refreshed with it
		circle.findViewById(R.id.wkt_titlebar_txtBtn).performClick();
		DiscussFormActivity form = (DiscussFormActivity) AppHost.follow(circle, 15000);
		DiscussTest.submit(form, circle, "谁有循环的例题");
		AppHost.waitFor("the new topic", 15000, () -> DiscussTest.row(lv, "谁有循环的例题") != null);
		// a row opens the topic as a circle topic
		DiscussTest.tap(lv, "谁有循环的例题");
		// getIntExtra falls back to 0 when the extra is absent, so a row that started its topic
		// without the circle marker fails the assertion rather than passing by default.
		assertEquals(1, org.robolectric.Shadows.shadowOf(circle).getNextStartedActivity().getIntExtra("extraTr", 0));
	}
}
