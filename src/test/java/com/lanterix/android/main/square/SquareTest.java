package com.lanterix.android.main.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.course.CourseDetailActivity;
import com.lanterix.android.main.course.CourseSearchActivity;
import com.lanterix.android.main.personal.signup.SignupActivity;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.widegt.WjPullToRefreshListView;

@RunWith(AppTestRunner.class)
public class SquareTest {

	@Test
	public void squareShowsBannerNewsSignupAndSearch() throws Exception {
		HomePageActivity home = AppHost.login("13800000001", "123456");
		ViewPager banner = (ViewPager) home.findViewById(R.id.wkt_square_newspager);
		// Polls for up to 15 s until the pager has an adapter, since getCount below would fail on
		// a null adapter.
		AppHost.waitFor("the banner", 15000, () -> banner.getAdapter() != null);
		assertEquals(2, banner.getAdapter().getCount());
		View dots = home.findViewById(R.id.indicator);
		// A shown indicator that is only as wide as its padding has no content, so that case fails
		// too.
		assertTrue(dots.isShown() && dots.getWidth() > dots.getPaddingLeft() + dots.getPaddingRight());
		assertEquals("函数入门：本学期最受欢迎的课程", text(home, R.id.wkt_square_newstitle));
		// Clicking each page covers both banner kinds: page 0 opens course detail 1, and page 1
		// sends an ACTION_VIEW intent for a web page.
		page(banner, 0).performClick();
		Intent course = shadowOf(home).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(1, course.getIntExtra("id", 0));
		banner.setCurrentItem(1);
		// Runs pending work so the title has followed the new item before it is read.
		AppHost.idle();
		assertEquals("编程兴趣小组招新", text(home, R.id.wkt_square_newstitle));
		page(banner, 1).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("/files/page/info3.html?mUid=1"));

		// the news, newest first, ten a page; pulling up at the end brings the next page
		WjPullToRefreshListView news = (WjPullToRefreshListView) home.findViewById(R.id.pull_to_refresh_listview);
		ListView list = news.getRefreshableView();
		// rows() leaves out header and footer views, so 10 means one full page of news items.
		AppHost.waitFor("the news", 15000, () -> list.getAdapter() != null && rows(list) == 10);
		pullUp(news);
		// One more row means the second page held a single item, and the request log shows that
		// p=2 was asked for.
		AppHost.waitFor("page 2", 15000, () -> rows(list) == 11);
		assertTrue(AppHost.server().requests().toString().contains("GET wwk/infsormations?p=2&"));
		View oldest = rowWith(list, "英语角活动");
		// performItemClick needs the adapter position, which getPositionForView gives only for a
		// child on screen; rowWith has scrolled the row there.
		list.performItemClick(oldest, list.getPositionForView(oldest), 0);
		Activity article = AppHost.follow(home, 15000);
		assertEquals("英语角活动", AppHost.texts(article.findViewById(R.id.bar)).get(0));
		assertTrue(shadowOf((WebView) article.findViewById(R.id.wkt_special_detail_content)).getLastLoadedUrl()
				.endsWith("/files/page/info4.html"));

		home.findViewById(R.id.wkt_signup).performClick();
		SignupActivity signup = (SignupActivity) AppHost.follow(home, 15000);
		String url = shadowOf((WebView) signup.findViewById(R.id.wkt_webview)).getLastLoadedUrl();
		assertEquals("http://portal.example/res/html/xindex.htm#list", url);
		// Cookies are read for the exact URL the page loaded, and must carry the token StuApp
		// holds and uid 1.
		String cookies = CookieManager.getInstance().getCookie(url);
		assertTrue(cookies.contains("token=" + StuApp.getUserDataHolder().getToken()) && cookies.contains("uid=1"));

		EditText search = (EditText) home.findViewById(R.id.wkt_et_keyword);
		search.setText("函数");
		// Acts as the keyboard's search key; the typed keyword must arrive as the "key" extra.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent found = shadowOf(home).getNextStartedActivity();
		assertEquals(CourseSearchActivity.class.getName(), found.getComponent().getClassName());
		assertEquals("函数", found.getStringExtra("key"));
	}

	@Test
	public void albumShowsItsDailyOrIntroAndCourses() throws Exception {
		HomePageActivity home = AppHost.login("13800000001", "123456");
		ToActivity.toSpecialTopicActivity(home, 1, "数学专题", null, 1);
		Activity album = AppHost.follow(home, 15000);
		// The texts are returned once the awaited one appears, so shown holds the other texts as
		// they are at that moment.
		List<String> shown = waitForTexts(album, "期末复习讲座");
		assertTrue(shown.contains("数学竞赛报名通知") && shown.contains("专辑日志"));
		tab(album, "专辑课程").performClick();
		waitForTexts(album, "初中数学：统计与概率");

		ToActivity.toSpecialTopicActivity(home, 2, "编程入门专辑", null, 2);
		Activity intro = AppHost.follow(home, 15000);
		// Takes the first WebView met in a depth-first walk from the decor view.
		WebView page = find(intro.getWindow().getDecorView(), WebView.class);
		AppHost.waitFor("the intro page", 15000, () -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/page/info3.html"));
		assertTrue(AppHost.texts(intro.getWindow().getDecorView()).contains("专辑介绍"));
	}

	@Test
	public void homeLeftBeforeTheBannerComes() throws Exception {
		AppHost.login("13800000001", "123456");
		List<Throwable> crashes = AppHost.crashes();
		// A second HomePageActivity runs its whole lifecycle inside whileServerWaits. The test
		// then waits for at least two banner requests, because the login's home screen also asks.
		AppHost.whileServerWaits(() -> Robolectric.buildActivity(HomePageActivity.class).setup().pause().stop().destroy());
		AppHost.waitFor("the banner asked again", 15000,
				() -> AppHost.server().requests().stream().filter(r -> r.startsWith("GET course/recommend?")).count() >= 2);
		// Runs one more second so callbacks that arrive after destroy can record a crash before
		// the list is checked.
		AppHost.run(1000);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	private static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The view of a banner page (inside the frame the support library puts round a fragment's view). */
	private static View page(ViewPager pager, int n) {
		// Children are matched by left edge rather than index: page n sits at n times the pager
		// width (width 480 gives page 1 at left 480). Child 0 unwraps the fragment's frame.
		for (int k = 0; k < pager.getChildCount(); k++) {
			View v = pager.getChildAt(k);
			if (v.getLeft() == n * pager.getWidth())
				return ((android.view.ViewGroup) v).getChildAt(0);
		}
		throw new AssertionError("no banner page " + n);
	}

	/** A finger drags the list up from its end and lets go. */
	private static void pullUp(WjPullToRefreshListView news) throws Exception {
		ListView list = news.getRefreshableView();
		// Scrolls at most 20 screen heights until the last item shows, so the drag starts at the
		// list's end.
		for (int k = 0; k < 20 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
			list.scrollListBy(list.getHeight());
			AppHost.run(50);
		}
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom edge. Ten moves of 40 px, 10 ms apart, then an up event at
		// 120 ms make a 400 px upward drag.
		float x = news.getWidth() / 2f, y = news.getHeight() - 10;
		news.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++)
			news.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x, y - 40 * k, 0));
		news.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** The row that shows this text, the list scrolled down to it. */
	private static View rowWith(ListView list, String text) throws Exception {
		// Steps of half a height, at most 20, so no row is passed between checks; the children are
		// searched before each scroll.
		for (int k = 0; k < 20; k++, list.scrollListBy(list.getHeight() / 2), AppHost.run(50))
			for (int c = 0; c < list.getChildCount(); c++)
				if (AppHost.texts(list.getChildAt(c)).contains(text))
					return list.getChildAt(c);
		throw new AssertionError("no row " + text);
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View tab(Activity a, String title) {
		View root = a.getWindow().getDecorView();
		// Matches the exact text among touchable views only, so a plain label with the same title
		// is not taken.
		for (View v : root.getTouchables())
			if (v instanceof android.widget.TextView && title.equals(((android.widget.TextView) v).getText().toString()))
				return v;
		throw new AssertionError("no tab " + title);
	}

	private static List<String> waitForTexts(Activity a, String text) throws Exception {
		// Uses a 5 s wall-clock deadline and runs the app 50 ms between checks; on timeout the
		// message lists every text shown.
		long end = System.currentTimeMillis() + 5000;
		while (!AppHost.texts(a.getWindow().getDecorView()).contains(text)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + text + " in " + AppHost.texts(a.getWindow().getDecorView()));
			AppHost.run(50);
		}
		return AppHost.texts(a.getWindow().getDecorView());
	}

	/**
	 * Returns null when no view of the type exists, so the caller fails later rather than here.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof android.view.ViewGroup)
			for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(k), cls);
				if (t != null)
					return t;
			}
		return null;
	}
}
