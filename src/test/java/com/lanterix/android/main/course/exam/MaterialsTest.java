/*
 * Robolectric tests drive the exam-materials tab of the course page as the student account. They
 * cover the list's order, a download that is paused and resumed, the info dialog and the file it
 * names, and opening that file with and without a viewer app. They also cover a download the
 * server cannot serve and a second course whose materials request gets no answer. Each test opens
 * the page through helpers from HomeworkTest and finds the ListView by a title it shows. It then
 * reaches rows and their action icon through row and button, which only see rows the ListView has
 * laid out as children.
 */
package com.lanterix.android.main.course.exam;

import static com.lanterix.android.main.course.work.HomeworkTest.STUDENT;
import static com.lanterix.android.main.course.work.HomeworkTest.openCourse;
import static com.lanterix.android.main.course.work.HomeworkTest.rowsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.course.CourseDetailActivity;

/**
 * The qualifiers fix the screen at 360x640 dp, xhdpi, and NATIVE graphics draws real pixels, so
 * layouts and the saved screenshots come out the same on each run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaterialsTest {

	@Test
	public void materialsListSortsDownloadsAndOpens() throws Exception {
		CourseDetailActivity page = openCourse(STUDENT, R.id.mygroup_mainpage_tab_exam);
		ListView lv = rowsWith(page, "课程大纲");
		// by chapter
		assertEquals(List.of("课程大纲", "一次函数讲义", "二次函数习题"), titles(lv));
		// The row's texts come out in view order: category, title, format, size; the chapter rows
		// show "第1章" where this one shows "综合".
		assertEquals("[综合, 课程大纲, 格式: doc, 大小: 20 KB]", AppHost.texts(row(lv, "课程大纲")).toString());
		assertTrue(AppHost.texts(row(lv, "一次函数讲义")).containsAll(List.of("第1章", "格式: pdf", "大小: 2 MB")));
		// nothing downloaded yet, so no "new version" mark
		assertFalse(row(lv, "一次函数讲义").findViewById(R.id.update_tips).isShown());
		AppHost.screenshot(page, "ex-1-list");
		page.findViewById(R.id.orderby_date).performClick();
		// waitFor polls up to 15000 ms because the list is re-sorted asynchronously; the selected
		// state of the date button is checked only once the new order is seen.
		AppHost.waitFor("by date", 15000, () -> titles(lv).equals(List.of("二次函数习题", "课程大纲", "一次函数讲义")));
		assertTrue(page.findViewById(R.id.orderby_date).isSelected());

		// download, pause, resume
		button(lv, "一次函数讲义").performClick();
		// The same icon acts by state: first tap starts the download, second pauses, third
		// resumes, and once complete a tap opens the info dialog.
		ProgressBar bar = (ProgressBar) row(lv, "一次函数讲义").findViewById(R.id.progressBar);
		assertTrue(bar.isShown());
		button(lv, "一次函数讲义").performClick();
		AppHost.run(500);
		AppHost.screenshot(page, "ex-2-paused");
		// The bar must hold still over a further 500 ms to prove the pause, and 2097152 bytes (2 ×
		// 1024 × 1024, the listed 2 MB) must not be reached yet.
		int paused = bar.getProgress();
		AppHost.run(500);
		assertEquals(paused, bar.getProgress());
		assertTrue(paused < 2097152);
		button(lv, "一次函数讲义").performClick();
		AppHost.waitFor("the download", 20000, () -> row(lv, "一次函数讲义").findViewById(R.id.progress_complete).isShown());
		// The traces table must hold a download event for course 1, material 1.
		assertTrue(AppHost.table("traces").stream().anyMatch(t -> "course/1/exam/1/download".equals(t.get("what"))));

		// the info dialog: folder and file name; open
		button(lv, "一次函数讲义").performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(info).getMessage().toString();
		assertEquals("资料信息", shadowOf(info).getTitle().toString());
		assertTrue(msg, msg.startsWith("存储目录：") && msg.endsWith("\n文件名称：一次函数讲义(1).pdf"));
		// "存储目录：" is five characters, so substring(5, first newline) yields the folder path; the
		// file must have all 2097152 bytes.
		File file = new File(msg.substring(5, msg.indexOf('\n')), "一次函数讲义(1).pdf");
		assertEquals(2097152, file.length());
		shot(info, "ex-3-info");
		// a reader app is there
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.idle();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals(file.getPath(), open.getData().getPath());
	}

	@Test
	public void downloadAgainOpenWithoutAppAndFailedDownload() throws Exception {
		CourseDetailActivity page = openCourse(STUDENT, R.id.mygroup_mainpage_tab_exam);
		ListView lv = rowsWith(page, "课程大纲");
		button(lv, "课程大纲").performClick();
		AppHost.waitFor("the download", 20000, () -> row(lv, "课程大纲").findViewById(R.id.progress_complete).isShown());
		// The request count taken here lets the later check look only at requests made by the
		// second download.
		int files = AppHost.server().requests().size();
		button(lv, "课程大纲").performClick();
		// Tapping a finished row raises a dialog whose positive button downloads again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("downloading again", 20000, () -> AppHost.server().requests().size() > files
				&& row(lv, "课程大纲").findViewById(R.id.progress_complete).isShown());
		assertTrue(AppHost.server().requests().subList(files, AppHost.server().requests().size()).contains("GET /files/material/2.doc"));
		// no app opens a .doc here
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		button(lv, "课程大纲").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.idle();
		assertEquals("抱歉，您手机上没有能打开该文件的应用。", ShadowToast.getTextOfLatestToast());
		// the file of 二次函数习题 is gone from the server
		button(lv, "二次函数习题").performClick();
		AppHost.waitFor("the error", 15000, () -> "网络异常或资源有误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anotherCourseOfflineGetsNotTheFirstCoursesMaterials() throws Exception {
		// Opening a first course and showing its materials fills the app's cache, so the offline
		// fallback of the second course could show them by mistake.
		HomePageActivity home = AppHost.login(STUDENT, "123456");
		((TabHost) home.findViewById(R.id.wkt_main_tabhost)).setCurrentTab(1);
		AppHost.tap(rowsWith(home, "初中数学：函数入门"), "初中数学：函数入门");
		CourseDetailActivity first = (CourseDetailActivity) AppHost.follow(home, 15000);
		first.findViewById(R.id.mygroup_mainpage_tab_exam).performClick();
		rowsWith(first, "课程大纲");
		first.finish();
		AppHost.tap(rowsWith(home, "Java 编程入门"), "Java 编程入门");
		CourseDetailActivity page = (CourseDetailActivity) AppHost.follow(home, 15000);
		// The second course page runs for a second before its materials tab is opened.
		AppHost.run(1000);
		// the server does not answer until the app's request times out and it falls back to its cache
		AppHost.whileServerWaits(() -> {
			page.findViewById(R.id.mygroup_mainpage_tab_exam).performClick();
			AppHost.waitFor("the empty list", 30000, () -> AppHost.texts(page.getWindow().getDecorView()).contains("暂无资料"));
			AppHost.run(300);
		});
		AppHost.screenshot(page, "ex-4-offline");
		// The info line must count zero materials, matching the "暂无资料" empty text.
		assertEquals("资料总数：0", ((TextView) page.findViewById(R.id.wkt_course_detail_info_content)).getText().toString());
	}

	/** Draws a dialog's window into target/screens/NAME.png. */
	static void shot(AlertDialog d, String name) throws Exception {
		View root = d.getWindow().getDecorView();
		AppHost.idle();
		// A dialog window that was never laid out has width 0, and createBitmap rejects a zero
		// size, so it is measured here at exactly 640 px wide and at most 1280 px high.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The target/screens folder must already exist, or FileOutputStream throws.
		File f = new File("target/screens/" + name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Rows without a name_tv view are skipped, so the result holds titles only, in screen
		// order.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View name = lv.getChildAt(i).findViewById(R.id.name_tv);
			if (name != null)
				out.add(((TextView) name).getText().toString());
		}
		return out;
	}

	/**
	 * Returns the first laid-out row whose texts include the title, and fails the test with an
	 * AssertionError when no row matches.
	 */
	static View row(ListView lv, String title) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (AppHost.texts(lv.getChildAt(i)).contains(title))
				return lv.getChildAt(i);
		throw new AssertionError("no row " + title);
	}

	static View button(ListView lv, String title) {
		return row(lv, title).findViewById(R.id.ope_iv);
	}
}
