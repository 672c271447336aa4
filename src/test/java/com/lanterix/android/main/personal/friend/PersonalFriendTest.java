/*
 * Robolectric tests that drive the friend screens of the personal section against the in-process
 * test server that AppHost provides. Each test logs in through PersonalTest.personal, opens a
 * friend list with friends, then taps rows, answers dialogs or calls refresh listeners. It then
 * waits with AppHost.waitFor until the screen texts or the server's request log show the outcome.
 * Some tests first change server state through PersonalTest.as, acting as another account, so the
 * app has to fetch the change rather than see it locally. Within a test, every tap that starts an
 * activity is followed by AppHost.follow before that activity's views are read.
 */
package com.lanterix.android.main.personal.friend;

import static com.lanterix.android.main.personal.PersonalTest.as;
import static com.lanterix.android.main.personal.PersonalTest.personal;
import static com.lanterix.android.AppHost.tap;
import static com.lanterix.android.main.personal.PersonalTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.model.User;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.personal.PersonalTest;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PersonalFriendTest {


	/** Personal → 我的好友 / 他的好友, with the list shown. */
	static Activity friends(Activity from, String item) throws Exception {
		// Taps the row labelled item on the decor view of from and takes the activity it starts
		// within 15 s. It then lets the looper run 1.5 s so the list's first load can land.
		// Callers must pass a label that is on screen, and still wait for the specific views they
		// assert on.
		tap(from.getWindow().getDecorView(), item);
		Activity a = AppHost.follow(from, 15000);
		AppHost.run(1500);
		return a;
	}

	@Test
	public void ownAndOtherFriendLists() throws Exception {
		HomePageActivity home = personal("13800000001");
		Activity mine = friends(home, "我的好友");
		// Waiting until the request bar is shown, not just present, makes the text snapshot below
		// include its count.
		AppHost.waitFor("the request bar", 15000, () -> mine.findViewById(R.id.wkt_btn_friend_request).isShown());
		List<String> t = texts(mine);
		// L and W sit among the names as letter entries of the sorted list; the index check below
		// proves the L name comes before the W name.
		assertTrue(t.toString(), t.containsAll(Arrays.asList("我的好友", "好友申请(1)", "L", "李明", "W", "王老师")));
		assertTrue(t.indexOf("李明") < t.indexOf("王老师"));

		// a row opens the profile; 他的好友 comes from the server
		tap(mine.getWindow().getDecorView(), "李明");
		Activity li = AppHost.follow(mine, 15000);
		AppHost.waitFor("李明's profile", 15000, () -> texts(li).contains("李明"));
		Activity his = friends(li, "他的好友");
		t = texts(his);
		assertTrue(t.toString(), t.containsAll(Arrays.asList("他的好友", "Z", "张小雨")));
		assertFalse(t.toString(), t.contains("好友申请(1)"));
		// Another user's friends are fetched by that user's id, here fid=2 for the profile just
		// opened, starting at page 1; startsWith ignores the query parameters that follow.
		assertTrue(AppHost.server().requests().stream().anyMatch(c -> c.startsWith("GET friend/other/list?fid=2&p=1&")));
	}

	@Test
	public void emptyOwnListShowsRecommendedThenRefreshFillsIt() throws Exception {
		// This account starts with an empty own list, so the screen shows the recommended strip
		// instead of the request bar.
		HomePageActivity home = personal("13800000004");
		Activity mine = friends(home, "我的好友");
		LinearLayout strip = (LinearLayout) ((HorizontalScrollView) mine
				.findViewById(R.id.news_friend_request_empty_hsv_mcampus)).getChildAt(0);
		// The strip fills asynchronously, so its child count is waited for before the exact count
		// of two is checked.
		AppHost.waitFor("the recommended friends", 15000, () -> strip.getChildCount() > 0);
		// everybody but me and 张小雨, whom I have asked already
		assertEquals(2, strip.getChildCount());
		assertTrue(strip.isShown());
		assertFalse(mine.findViewById(R.id.wkt_btn_friend_request).isShown());
		// 推荐好友 below the floating letter header, not under it
		int[] header = new int[2], title = new int[2];
		// Window y coordinates are compared: the title's top must be at or below the header's
		// bottom, e.g. a header at y 100 with height 48 requires the title at y 148 or more.
		mine.findViewById(R.id.title_layout).getLocationInWindow(header);
		mine.findViewById(R.id.news_friend_request_empty_title).getLocationInWindow(title);
		assertTrue(title[1] >= header[1] + mine.findViewById(R.id.title_layout).getHeight());

		// 张小雨 agrees elsewhere; the title-bar button fetches the list again
		assertTrue(as("13800000001", "friend/relation/4/agree").contains("\"success\":true"));
		// The agreement was made on the server only; the app sees it after its own title-bar
		// button reloads the list.
		mine.findViewById(R.id.wkt_titlebar_btn2).performClick();
		AppHost.waitFor("the refreshed list", 15000, () -> texts(mine).contains("张小雨"));
	}

	@Test
	public void requestsAgreeAndIgnoreUntilNoneAreLeft() throws Exception {
		// Deleting relation 1 and sending the request again as the second account leaves the
		// logged-in account with two pending requests, shown as 好友申请(2).
		as("13800000002", "friend/relation/1/delete");
		as("13800000002", "friend/relation/add?fid=1");
		HomePageActivity home = personal("13800000001");
		Activity mine = friends(home, "我的好友");
		AppHost.waitFor("the request bar", 15000, () -> texts(mine).contains("好友申请(2)"));
		tap(mine.getWindow().getDecorView(), "好友申请(2)");
		Activity req = AppHost.follow(mine, 15000);
		AppHost.waitFor("the requests", 15000, () -> texts(req).containsAll(Arrays.asList("李明", "赵晨")));

		tap(req.getWindow().getDecorView(), "赵晨");
		// getLatestAlertDialog returns the dialog the tap just opened, so the positive button
		// agrees with that row's request; the negative one below refuses the other.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("赵晨 agreed", 15000, () -> !texts(req).contains("赵晨"));
		tap(req.getWindow().getDecorView(), "李明");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.waitFor("no requests left", 15000, () -> texts(req).contains("没有好友申请哦~"));
		// The request log proves that both answers reached the server with their relation ids: 4
		// agreed and 2 refused.
		assertTrue(AppHost.server().requests().stream().anyMatch(c -> c.startsWith("GET friend/relation/4/agree?")));
		assertTrue(AppHost.server().requests().stream().anyMatch(c -> c.startsWith("GET friend/relation/2/refuse?")));
		// Finishing the request screen leaves the friend list, whose refresh then reflects the
		// server's new relations.
		req.finish();

		// both are friends on the server: the refreshed list has 赵晨, no longer 李明
		mine.findViewById(R.id.wkt_titlebar_btn2).performClick();
		AppHost.waitFor("the refreshed list", 15000, () -> texts(mine).contains("赵晨"));
		assertFalse(texts(mine).contains("李明"));
		// The friendship holds on both sides: the agreeing account's own friend list, read from
		// the server, names the logged-in user.
		assertTrue(as("13800000004", "friend/list").contains("张小雨"));
	}

	@Test
	public void aRequestAnsweredWhileAnEarlierOneIsUnderWayRemovesItsOwnRow() throws Exception {
		as("13800000002", "friend/relation/1/delete");
		as("13800000002", "friend/relation/add?fid=1");
		Activity mine = friends(personal("13800000001"), "我的好友");
		AppHost.waitFor("the request bar", 15000, () -> texts(mine).contains("好友申请(2)"));
		tap(mine.getWindow().getDecorView(), "好友申请(2)");
		Activity req = AppHost.follow(mine, 15000);
		AppHost.waitFor("the requests", 15000, () -> texts(req).containsAll(Arrays.asList("李明", "赵晨")));
		// Rows are taken in on-screen order, so the test holds whatever order the server returns
		// them in.
		String first = texts(req).indexOf("李明") < texts(req).indexOf("赵晨") ? "李明" : "赵晨";
		String second = first.equals("李明") ? "赵晨" : "李明";
		// the first row agreed, the second opened before the answer comes
		AppHost.whileServerWaits(() -> {
			// Inside whileServerWaits the agree is sent and the second row's dialog is opened
			// before the reply is handled. When the reply lands, only the agreed row may
			// disappear, and the open dialog stays with the other row.
			tap(req.getWindow().getDecorView(), first);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			tap(req.getWindow().getDecorView(), second);
		});
		AppHost.waitFor(first + " agreed", 15000, () -> !texts(req).contains(first));
		// The dialog still on top belongs to the second row, so refusing it empties the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.waitFor("no requests left", 15000, () -> texts(req).contains("没有好友申请哦~"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void requestsComePaged() throws Exception {
		// eleven new users ask 张小雨; with 赵晨 that is two pages
		for (int k = 10; k < 21; k++) {
			// k runs from 10 to 20, giving eleven accounts from 13800000010 to 13800000020. Each
			// one registers and asks the first user, which makes twelve requests together with the
			// earlier one.
			String phone = "138000000" + k;
			PersonalTest.register(phone);
			as(phone, "friend/relation/add?fid=1");
		}
		HomePageActivity home = personal("13800000001");
		Activity mine = friends(home, "我的好友");
		// The bar shows 10 although twelve are pending; the first page must also hold at least ten
		// rows before paging is tried.
		AppHost.waitFor("the request bar", 15000, () -> texts(mine).contains("好友申请(10)"));
		tap(mine.getWindow().getDecorView(), "好友申请(10)");
		Activity req = AppHost.follow(mine, 15000);
		AppHost.waitFor("page 1", 15000, () -> req.findViewById(R.id.listview) != null
				&& ((PullToRefreshListView) req.findViewById(R.id.listview)).getRefreshableView().getAdapter() != null
				&& ((PullToRefreshListView) req.findViewById(R.id.listview)).getRefreshableView().getAdapter().getCount() >= 10);
		PullToRefreshListView list = (PullToRefreshListView) req.findViewById(R.id.listview);
		assertFalse(texts(req).contains("赵晨"));
		// pull up: page 2 brings the oldest request
		Field pull = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		pull.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) pull.get(list)).onPullUpToRefresh(list);
		AppHost.waitFor("page 2", 15000, () -> AppHost.server().requests().stream()
				.anyMatch(c -> c.startsWith("GET friend/request/list?p=2&")));
		AppHost.run(1000);
		ListView lv = list.getRefreshableView();
		// Header and footer views are subtracted from the adapter count. Twelve rows means both
		// pages are loaded, and the last item before the footers is the oldest request.
		assertEquals(12, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertEquals("赵晨", ((User) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1 - lv.getFooterViewsCount())).getName());
	}
}
