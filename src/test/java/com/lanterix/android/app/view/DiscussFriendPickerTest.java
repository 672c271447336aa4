package com.lanterix.android.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.DBHelper;
import com.lanterix.android.main.course.CourseDetailActivity;
import com.lanterix.android.main.course.discuss.DiscussFormActivity;
import com.lanterix.android.main.course.discuss.DiscussTest;
import com.lanterix.android.service.friend.impl.FriendServiceImpl;
import com.lanterix.android.widegt.WjPullToRefreshListView;

/** The friend picker of the discussion form's @ button. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscussFriendPickerTest {

	@Test
	public void pickFriendForTopic() throws Exception {
		CourseDetailActivity page = DiscussTest.discussTab("13800000001", "初中数学：函数入门");
		// as right after the first login: the local friend table is still empty
		DBHelper.singleInstance().getWritableDatabase().delete("friend", null, null);
		page.findViewById(R.id.wkt_titlebar_txtBtn).performClick();
		DiscussFormActivity form = (DiscussFormActivity) AppHost.follow(page, 15000);
		form.findViewById(R.id.wkt_discuss_btn_at).performClick();
		AppFriendListActivity picker = (AppFriendListActivity) AppHost.follow(form, 15000);
		// The picker's list is the standard list inside the contacts view, else whatever
		// DiscussTest.list finds; it is copied to a final variable for the wait's lambda.
		ListView lv = (ListView) picker.findViewById(R.id.contacts_list_view).findViewById(android.R.id.list);
		if (lv == null)
			lv = DiscussTest.list(picker);
		final ListView list = lv;
		// With the table emptied, no friend shows before the refresh.
		assertTrue(DiscussTest.row(list, "李明") == null);
		// refresh from the server
		picker.findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.waitFor("the friends", 15000, () -> DiscussTest.row(list, "王老师") != null);
		DiscussTest.look(picker, "discuss-4-picker");
		assertTrue(AppHost.texts(DiscussTest.row(list, "李明")).contains("L"));
		assertTrue(AppHost.texts(DiscussTest.row(list, "王老师")).contains("W"));
		// the letter bar: a touch on W shows the floating letter
		View bar = picker.findViewById(R.id.alphabetButton);
		// The touch lands 23.5/27 of the way down the bar, 470 px on a 540 px bar, a point the
		// test expects to fall on W; down then up makes one tap.
		float y = bar.getHeight() * (23.5f / 27f);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertTrue(picker.findViewById(R.id.section_toast_layout).isShown());
		assertEquals("W", ((TextView) picker.findViewById(R.id.section_toast_text)).getText().toString());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		// search by name
		((EditText) picker.findViewById(R.id.wkt_et_keyword)).setText("李");
		picker.findViewById(R.id.wkt_btn_search).performClick();
		AppHost.idle();
		assertTrue(DiscussTest.row(list, "王老师") == null);
		// pick: back in the form as an @
		DiscussTest.tap(list, "李明");
		assertTrue(picker.isFinishing());
		// The picker only sets its result and finishes; the result is handed to the form here,
		// with the picker's intent as the request, and idle lets the form show "@李明 ".
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppHost.idle();
		assertEquals("@李明 ", ((TextView) form.findViewById(R.id.wkt_discuss_at_content)).getText().toString());
		DiscussTest.look(form, "discuss-4-form-at");
		DiscussTest.submit(form, page, "一起讨论");
		ListView topics = DiscussTest.list(page);
		AppHost.waitFor("the topic", 15000, () -> DiscussTest.row(topics, "一起讨论") != null);
		// The topic row's text joins the title and the mention with a newline.
		assertTrue(AppHost.texts(DiscussTest.row(topics, "一起讨论")).contains("一起讨论\n@李明 "));
		// the picked friend is now a recent one
		form = (DiscussFormActivity) openForm(page);
		form.findViewById(R.id.wkt_discuss_btn_at).performClick();
		AppFriendListActivity again = (AppFriendListActivity) AppHost.follow(form, 15000);
		// The first recent slot ends with the picked name and the second stays hidden, so exactly
		// one recent friend is offered.
		List<String> head = AppHost.texts(again.findViewById(R.id.app_friends_recently_item_a));
		assertEquals("李明", head.get(head.size() - 1));
		assertFalse(again.findViewById(R.id.app_friends_recently_item_b).isShown());
	}

	@Test
	public void searchFindsFriendsThatCameLaterAndARecentOneInAnyCase() throws Exception {
		AppHost.table("users").stream().filter(u -> "李明".equals(u.get("name"))).findFirst().get().put("name", "Lily");
		CourseDetailActivity page = DiscussTest.discussTab("13800000001", "初中数学：函数入门");
		DBHelper.singleInstance().getWritableDatabase().delete("friend", null, null);
		DiscussFormActivity form = openForm(page);
		form.findViewById(R.id.wkt_discuss_btn_at).performClick();
		AppFriendListActivity picker = (AppFriendListActivity) AppHost.follow(form, 15000);
		// the friends come after the picker opened on the empty table, as a slow sync brings them
		new FriendServiceImpl().refreshFriendList();
		search(picker, "li");
		DiscussTest.tap(((WjPullToRefreshListView) picker.findViewById(R.id.contacts_list_view)).getRefreshableView(), "Lily");
		form.findViewById(R.id.wkt_discuss_btn_at).performClick();
		AppFriendListActivity again = (AppFriendListActivity) AppHost.follow(form, 15000);
		// In the reopened picker the search must still show the recent slot.
		search(again, "lily");
		assertTrue(again.findViewById(R.id.app_friends_recently_item_a).isShown());
	}

	private static void search(AppFriendListActivity picker, String keyword) {
		((EditText) picker.findViewById(R.id.wkt_et_keyword)).setText(keyword);
		picker.findViewById(R.id.wkt_btn_search).performClick();
		AppHost.idle();
	}

	private static DiscussFormActivity openForm(CourseDetailActivity page) throws Exception {
		// The title bar's text button opens the form; follow waits up to 15 s for it to start.
		page.findViewById(R.id.wkt_titlebar_txtBtn).performClick();
		return (DiscussFormActivity) AppHost.follow(page, 15000);
	}
}
