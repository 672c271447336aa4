/*
 * Robolectric tests that drive the courseware tab of a course page through its real views. Each
 * test opens a course with openCourse, finds a ware's row by title with row and wareList, taps its
 * views, and polls with AppHost.waitFor until the server's request log or the row's text shows the
 * expected state. The home field keeps the logged-in home screen between openCourse calls in one
 * test. detailScreen holds the course page's controller so a test can pause, stop and destroy it.
 * roomOnStorage registers free space before every test, and shot captures a screen only when the
 * static shots flag is set.
 */
package com.lanterix.android.main.course.ware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.AppFileDir;
import com.lanterix.android.util.StorageUtil;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.service.course.ware.model.CourseWare;

import stubserver.WareApi;

/** The courseware tab of a course page: list, download, play, praise, delete (course 1, user 张小雨). */
@RunWith(AppTestRunner.class)
public class CoursewareTest {
	/**
	 * The course whose row openCourse taps; its courseware list holds the four wares the tests
	 * look up by title.
	 */
	public static final String COURSE = "初中数学：函数入门";
	/** Set by a screenshot run: each screen is also written to target/screens/. */
	public static boolean shots;
	/**
	 * Null until the first openCourse in a test logs in; later calls reuse it and only tap another
	 * course row, since JUnit makes a new instance for each test.
	 */
	HomePageActivity home;
	/** The course page that openCourse opened last. */
	ActivityController<Activity> detailScreen;

	@Test
	public void listShowsWaresProgressAndEmpty() throws Exception {
		Activity detail = openCourse(COURSE);
		// 1 of 6 items done: ware 4's exercise (50%)
		assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("学习进度：16%"));
		assertEquals("第2章", text(row(detail, "二次函数入门"), R.id.chapter_text));
		assertEquals("综合", text(row(detail, "函数综合练习"), R.id.chapter_text));
		// The size in KB depends on the served file, so only its digits are matched by the
		// pattern.
		assertTrue(text(row(detail, "一次函数的图像"), R.id.schedule_tv).matches("课件: \\d+ KB , 未读; 答题得分率: 0%"));
		assertEquals("课件: 2 KB , 未读", text(row(detail, "一次函数的性质"), R.id.schedule_tv));
		assertEquals("答题得分率: 50%", text(row(detail, "函数综合练习"), R.id.schedule_tv));
		assertEquals("下载", text(row(detail, "一次函数的图像"), R.id.courseware_ope_iv));
		// A row with only an exercise hides its operate button, so there is nothing to download
		// there.
		assertEquals(View.GONE, row(detail, "函数综合练习").findViewById(R.id.courseware_ope_iv).getVisibility());
		shot(detail, "ware-1-list");
		detail.finish();
		// That course has no wares, so openCourse waits for the empty-list text instead of a ware
		// title.
		Activity empty = openCourse("Java 编程入门", "暂无课件");
		shot(empty, "ware-1-empty");
	}

	@Test
	public void downloadPauseResumeAndUpdate() throws Exception {
		Activity detail = openCourse(COURSE);
		View ope = row(detail, "一次函数的图像").findViewById(R.id.courseware_ope_iv);
		// The button turns to the pause label at once, before any bytes arrive.
		ope.performClick();
		assertEquals("暂停", ((TextView) ope).getText().toString());
		// Waiting for a request under the ware's file path makes sure the pause below lands while
		// the download is running.
		AppHost.waitFor("the download to start", 20000, () -> AppHost.server().requests().toString().contains("/files/ware/1/"));
		// The row is looked up again rather than reusing ope, so the click goes to whichever view
		// now shows this ware.
		row(detail, "一次函数的图像").findViewById(R.id.courseware_ope_iv).performClick();
		AppHost.run(500);
		View r = row(detail, "一次函数的图像");
		assertEquals("下载", text(r, R.id.courseware_ope_iv));
		// A paused download keeps its progress area showing a whole percentage.
		assertEquals(View.VISIBLE, r.findViewById(R.id.prgs_ll).getVisibility());
		assertTrue(text(r, R.id.progress_tv).matches("\\d+%"));
		shot(detail, "ware-2-paused");
		// Tapping the download label again resumes; waitRow then polls up to 30 s for the
		// downloaded label.
		r.findViewById(R.id.courseware_ope_iv).performClick();
		waitRow(detail, "一次函数的图像", "已下载");
		// The download writes the zip and the separate media files into this one directory, and
		// each must be non-empty.
		File dir = new AppFileDir(detail).getCoursewareDir(1, 1);
		for (String f : new String[] { "pack.zip", "p2.mp3", "p3.mp4", "p3.jpg" })
			assertTrue(f, new File(dir, f).length() > 0);
		shot(detail, "ware-2-downloaded");

		// After publishing a new version on the server, a reopened course page must offer an
		// update, and the update must fetch the v2 zip.
		WareApi.publish(AppHost.server(), 1);
		detail.finish();
		detail = openCourse(COURSE);
		assertEquals("更新", text(row(detail, "一次函数的图像"), R.id.courseware_ope_iv));
		shot(detail, "ware-2-update");
		row(detail, "一次函数的图像").findViewById(R.id.courseware_ope_iv).performClick();
		waitRow(detail, "一次函数的图像", "已下载");
		assertTrue(AppHost.server().requests().contains("GET /files/ware/1/v2/pack.zip"));
	}

	@Test
	public void failedDownloadToastsAndKeepsOtherDownloads() throws Exception {
		Activity detail = openCourse(COURSE);
		row(detail, "一次函数的性质").findViewById(R.id.courseware_ope_iv).performClick();
		waitRow(detail, "一次函数的性质", "已下载");
		row(detail, "二次函数入门").findViewById(R.id.courseware_ope_iv).performClick();
		// The second ware's files cannot be fetched; the toast text is matched exactly, and the
		// reopened page below shows the first download kept and the failed one back to download.
		AppHost.waitFor("the failure toast", 20000, () -> ShadowToast.showedToast("课件二次函数入门的资源已不存在, 下载失败"));
		detail.finish();
		detail = openCourse(COURSE);
		assertEquals("已下载", text(row(detail, "一次函数的性质"), R.id.courseware_ope_iv));
		assertEquals("下载", text(row(detail, "二次函数入门"), R.id.courseware_ope_iv));
	}

	@Test
	public void playDownloaded() throws Exception {
		Activity detail = openCourse(COURSE);
		row(detail, "一次函数的图像").findViewById(R.id.courseware_ope_iv).performClick();
		waitRow(detail, "一次函数的图像", "已下载");
		// A tap on a downloaded ware opens the player, whose controller AppHost.controlled
		// returns.
		row(detail, "一次函数的图像").findViewById(R.id.courseware_ope_iv).performClick();
		ActivityController<FragmentActivity> player = AppHost.controlled(detail, 20000);
		FragmentActivity play = player.get();
		AppHost.waitFor("the pages", 20000, () -> "一次函数的图像 (1/3)".equals(text(play.getWindow().getDecorView(), R.id.cc_m_title)));
		File dir = new AppFileDir(play).getCoursewareDir(1, 1);
		// Playing unpacks the zip into the same directory and removes pack.zip, leaving page
		// images and their thumbnails as files.
		assertFalse(new File(dir, "pack.zip").exists());
		for (String f : new String[] { "p1.jpg", "p1_t.jpg", "p2.jpg", "p2_t.jpg", "p3_t.jpg" })
			assertTrue(f, new File(dir, f).isFile());
		AppHost.run(1000);
		shot(play, "ware-3-play");
		VideoView video = (VideoView) play.findViewById(R.id.course_m_play_video);
		// For pages 2 and 3 the page is picked from the page list and the device turned before
		// playing; page 2 sets the mp3 and page 3 the mp4 on the same VideoView.
		for (int page = 2; page <= 3; page++) {
			pickPage(play, page);
			turn(player);
			assertEquals("一次函数的图像 (" + page + "/3)", text(play.getWindow().getDecorView(), R.id.cc_m_title));
			currentPage(play).findViewById(R.id.course_play_btn).performClick();
			AppHost.idle();
			assertEquals(new File(dir, page == 2 ? "p2.mp3" : "p3.mp4").getPath(), shadowOf(video).getVideoPath());
			assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
			// While media plays, back only stops it and the player stays open.
			play.findViewById(R.id.cc_m_fanhui).performClick();
			assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
			assertFalse(play.isFinishing());
		}
		// made anew by the system (its pages restored): the page shown is still page 3's, a video
		assertEquals(View.VISIBLE, currentPage(player.recreate().get()).findViewById(R.id.course_play_btn).getVisibility());
		// With nothing playing, back finishes the player.
		player.get().findViewById(R.id.cc_m_fanhui).performClick();
		assertTrue(player.get().isFinishing());
	}

	@Test
	public void playOnline() throws Exception {
		Activity detail = openCourse(COURSE);
		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: tapping play shows the no-network dialog instead of the player.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(detail, "一次函数的图像").findViewById(R.id.courseware_play).performClick();
		AppHost.idle();
		List<String> t = AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		assertTrue(t.toString(), t.contains("没有网络"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// A connected mobile network makes play ask first whether to use mobile data.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		row(detail, "一次函数的图像").findViewById(R.id.courseware_play).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前正在使用流量，确定要播放一次函数的图像吗?", shadowOf(ask).getMessage().toString());
		shot(detail, "ware-4-mobile");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActivityController<FragmentActivity> player = AppHost.controlled(detail, 20000);
		FragmentActivity play = player.get();
		assertEquals("一次函数的图像 (1/3)", text(play.getWindow().getDecorView(), R.id.cc_m_title));
		AppHost.waitFor("the page image", 20000, () -> AppHost.server().requests().contains("GET /files/ware/1/v1/p1.jpg"));
		shot(play, "ware-4-online");
		pickPage(play, 3);
		turn(player);
		assertEquals("一次函数的图像 (3/3)", text(play.getWindow().getDecorView(), R.id.cc_m_title));
		currentPage(play).findViewById(R.id.course_play_btn).performClick();
		AppHost.idle();
		VideoView video = (VideoView) play.findViewById(R.id.course_m_play_video);
		// Online play streams from the server: the expected URL is its base URL with the /v3 part
		// replaced by the file's path.
		assertEquals(AppHost.server().baseUrl().replace("/v3", "/files/ware/1/v1/p3.mp4"), shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// the media fails: the loading dialog goes with the player
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading.isShowing());
		// The error listener is called directly to simulate a media failure; the toast must show
		// and the loading dialog close.
		shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AppHost.idle();
		assertEquals("播放异常中止，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());
		// made anew by the system (its pages restored): the page shown is still page 3's, a video
		assertEquals(View.VISIBLE, currentPage(player.recreate().get()).findViewById(R.id.course_play_btn).getVisibility());
	}

	@Test
	public void leaveWhileOnlinePlayLoads() throws Exception {
		// Throwables that reach AppHost's list during the test; it must still be empty at the end.
		List<Throwable> crashes = AppHost.crashes();
		Activity detail = openCourse(COURSE);
		row(detail, "一次函数的图像").findViewById(R.id.courseware_play).performClick();
		// the course page left while the player's frames are fetched
		AppHost.whileServerWaits(() -> {
			// Inside whileServerWaits the confirm tap starts the player, the frames request is
			// seen, and the course page is destroyed before the reply comes.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.waitFor("the frames asked", 20000, () -> AppHost.server().requests().toString().contains("/frames"));
			detailScreen.pause().stop().destroy();
		});
		// 1.5 s lets the held reply arrive at the destroyed page before the crash list is checked.
		AppHost.run(1500);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void praiseCounts() throws Exception {
		Activity detail = openCourse(COURSE);
		assertEquals("+1", text(row(detail, "一次函数的图像"), R.id.wkt_praise_tv));
		row(detail, "一次函数的图像").findViewById(R.id.praise_widget).performClick();
		// After the praise request the row's count shows 3.
		AppHost.waitFor("the new count", 20000, () -> "3".equals(text(row(detail, "一次函数的图像"), R.id.wkt_praise_tv)));
		shot(detail, "ware-5-praised");
		// praised once only: the count stays
		row(detail, "一次函数的图像").findViewById(R.id.praise_widget).performClick();
		// 1.5 s gives any reply to the second tap time to change the count before it is checked.
		AppHost.run(1500);
		assertEquals("3", text(row(detail, "一次函数的图像"), R.id.wkt_praise_tv));
	}

	@Test
	public void deleteDownload() throws Exception {
		Activity detail = openCourse(COURSE);
		row(detail, "一次函数的性质").findViewById(R.id.courseware_ope_iv).performClick();
		waitRow(detail, "一次函数的性质", "已下载");
		File dir = new AppFileDir(detail).getCoursewareDir(1, 2);
		assertTrue(new File(dir, "pack.zip").isFile());
		View r = row(detail, "一次函数的性质");
		ListView lv = wareList(detail.getWindow().getDecorView());
		int pos = lv.getPositionForView(r);
		// The long press is fired through the list's listener with the row's adapter position and
		// item id, which opens the delete dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, r, pos, lv.getItemIdAtPosition(pos));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("要删除课件一次函数的性质吗?", shadowOf(ask).getMessage().toString());
		shot(detail, "ware-6-delete");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("下载", text(row(detail, "一次函数的性质"), R.id.courseware_ope_iv));
		// Confirming deletes the whole ware directory, and the row goes back to download.
		assertFalse(dir.exists());
	}

	/** The device's storage has room (the player unzips only when it has twice the size free). */
	@Before
	public void roomOnStorage() {
		// ShadowStatFs takes total, free and available blocks; with all three equal the files
		// directory reports itself entirely free.
		ShadowStatFs.registerStats(StorageUtil.getFilesDir(RuntimeEnvironment.getApplication()), 100000, 100000, 100000);
	}

	// ---- helpers shared with ExerciseTest ----

	public static void shot(Activity a, String name) throws Exception {
		// When shots is off nothing runs, so normal tests pay no delay; when on, 300 ms of running
		// lets the screen settle before capture.
		if (shots) {
			AppHost.run(300);
			AppHost.screenshot(a, name);
		}
	}

	public Activity openCourse(String title) throws Exception {
		// Waits for the first ware's title, which only the main course shows.
		return openCourse(title, "一次函数的图像");
	}

	/** Home's course tab, a tap on the course's row; its page shows the courseware tab. */
	Activity openCourse(String title, String shows) throws Exception {
		// Only the first call logs in and switches to the course tab; later calls find that tab
		// already shown.
		if (home == null) {
			home = AppHost.login("13800000001", "123456");
			((TabHost) home.findViewById(R.id.wkt_main_tabhost)).setCurrentTab(1);
		}
		// A one-element array lets the lambda hand back the list it found.
		ListView[] lv = new ListView[1];
		AppHost.waitFor("my courses", 20000, () -> (lv[0] = AppHost.rowList(home.getWindow().getDecorView(), title)) != null);
		for (int k = 0; k < lv[0].getChildCount(); k++)
			if (AppHost.texts(lv[0].getChildAt(k)).contains(title)) {
				// k counts visible children, so adding the first visible position gives the
				// adapter position; e.g. first visible 3 and child 1 give position 4.
				int pos = lv[0].getFirstVisiblePosition() + k;
				lv[0].performItemClick(lv[0].getChildAt(k), pos, lv[0].getItemIdAtPosition(pos));
				break;
			}
		// Waits up to 20 s for the screen the tap started and keeps its controller for lifecycle
		// calls.
		detailScreen = AppHost.controlled(home, 20000);
		Activity detail = detailScreen.get();
		// The course page fills in asynchronously, so this waits until the given text appears
		// anywhere on it.
		AppHost.waitFor(shows, 20000, () -> AppHost.texts(detail.getWindow().getDecorView()).contains(shows));
		return detail;
	}

	static void waitRow(Activity detail, String title, String button) throws Exception {
		// Each poll looks the row up again, so a view rebound after a state change is never read
		// stale.
		AppHost.waitFor(title + " " + button, 30000, () -> button.equals(text(row(detail, title), R.id.courseware_ope_iv)));
	}

	/** The courseware list's row that shows this title, scrolled into view. */
	public static View row(Activity a, String title) {
		// Scanning adapter items rather than child views finds rows that are off screen too.
		ListView lv = wareList(a.getWindow().getDecorView());
		for (int k = 0; lv != null && k < lv.getCount(); k++)
			if (lv.getItemAtPosition(k) instanceof CourseWare && title.equals(((CourseWare) lv.getItemAtPosition(k)).getTitle())) {
				// For a row outside the visible range, setSelection scrolls it in and idle lays it
				// out before the child is read.
				if (k < lv.getFirstVisiblePosition() || k > lv.getLastVisiblePosition()) {
					lv.setSelection(k);
					AppHost.idle();
				}
				// The child index is the adapter position minus the first visible position.
				return lv.getChildAt(k - lv.getFirstVisiblePosition());
			}
		// Reached when no CourseWare item has this title or no courseware list is on screen.
		throw new AssertionError("no row " + title);
	}

	static ListView wareList(View v) {
		// Depth-first search; a ListView counts only when it has more than one item and its item
		// at position 1 is a CourseWare, so a single-item list never matches.
		if (v instanceof ListView && ((ListView) v).getCount() > 1 && ((ListView) v).getItemAtPosition(1) instanceof CourseWare)
			return (ListView) v;
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			ListView found = wareList(((ViewGroup) v).getChildAt(k));
			if (found != null)
				return found;
		}
		return null;
	}

	public static String text(View v, int id) {
		// A missing id gives a NullPointerException and a view that is not a TextView a
		// ClassCastException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The player's page list (cc_m_fenye), a tap on page n. */
	static void pickPage(FragmentActivity play, int n) throws Exception {
		play.findViewById(R.id.cc_m_fenye).performClick();
		AppHost.idle();
		// The page list opens in the application's latest popup window.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView pages = (ListView) pw.getContentView().findViewById(R.id.cm_fenye_select);
		// The page rows fill in asynchronously; n rows must exist before child n-1, the zero-based
		// row of page n, is tapped.
		AppHost.waitFor("page " + n + " in the list", 15000, () -> pages.getChildCount() >= n);
		pages.getChildAt(n - 1).performClick();
		AppHost.run(600);
	}

	/** The view of the player's current page. */
	/** The device turned: the player takes the change itself and stays the same screen. */
	static void turn(ActivityController<FragmentActivity> player) {
		FragmentActivity play = player.get();
		// A copy of the current configuration with the orientation set to landscape; assertSame
		// holds only if the player handles the change without being recreated.
		Configuration c = new Configuration(play.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		assertSame(play, player.configurationChange(c).get());
		AppHost.idle();
	}

	static View currentPage(FragmentActivity play) {
		// Returns the view of the first fragment marked user-visible that has a view; null entries
		// in the list are skipped.
		for (Fragment f : play.getSupportFragmentManager().getFragments())
			if (f != null && f.getUserVisibleHint() && f.getView() != null)
				return f.getView();
		throw new AssertionError("no current page");
	}
}
