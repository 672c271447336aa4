/*
 * Robolectric tests drive the exercise screen opened from a courseware row on the course page.
 * They cover answering and submitting, the result and review pages, a kept draft, the offline
 * case, and the screen being stopped, recreated or destroyed while the server's answer is held
 * back. Screens are followed through ActivityControllers so a test can pause, stop, restore or
 * destroy them at chosen moments. AppHost.whileServerWaits holds server replies during its block,
 * so lifecycle steps run before the data arrives. Options are found by their visible text through
 * button and find, and next and tap let the main looper settle after each click.
 */
package com.lanterix.android.main.course.exercise;

import static com.lanterix.android.main.course.ware.CoursewareTest.COURSE;
import static com.lanterix.android.main.course.ware.CoursewareTest.row;
import static com.lanterix.android.main.course.ware.CoursewareTest.shot;
import static com.lanterix.android.main.course.ware.CoursewareTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.main.course.ware.CoursewareTest;

/** The exercise of a courseware, from the course page's row (course 1, user 张小雨). */
@RunWith(AppTestRunner.class)
public class ExerciseTest {
	/**
	 * openCourse is an instance method of CoursewareTest, so an instance is kept to reach it; it
	 * opens the course page used by every test here.
	 */
	final CoursewareTest app = new CoursewareTest();

	@Test
	public void answerSubmitReviewAndNext() throws Exception {
		Activity detail = app.openCourse(COURSE);
		row(detail, "一次函数的图像").findViewById(R.id.exercise_iv).performClick();
		ActivityController<ExerciseMainActivity> c = follow(detail);
		ExerciseMainActivity ex = c.get();
		AppHost.waitFor("the questions", 20000, () -> texts(ex).contains("当前第1题共3题"));
		assertTrue(texts(ex).containsAll(java.util.Arrays.asList("初中数学：函数入门", "本题为单选题", "本题10分", "函数 y=2x+1 的斜率是？")));
		ViewGroup pages = (ViewGroup) ex.findViewById(R.id.exercise_edit_VP);
		// Each page the ViewPager holds as a child is checked, and exactly one of them shows a
		// question picture.
		int pictures = 0;
		for (int k = 0; k < pages.getChildCount(); k++)
			pictures += pages.getChildAt(k).findViewById(R.id.exercise_edit_item_title_iv_mcampus).isShown() ? 1 : 0;
		assertEquals(1, pictures); // the question of page 1 has a picture
		shot(ex, "ware-7-question");
		// Submitting with nothing answered must be refused with a toast and no dialog.
		ex.findViewById(R.id.wkt_titlebar_btn1).performClick();
		assertEquals("最少做一题才能提交！", ShadowToast.getTextOfLatestToast());

		tap(ex, "2");
		next(ex);
		assertTrue(texts(ex).contains("本题为多选题"));
		// a choice taken back and made again still counts
		for (String option : new String[] { "y=2x", "y=3x+1", "y=2x", "y=2x" })
			tap(ex, option);
		next(ex);
		assertTrue(texts(ex).contains("本题为判断题"));
		// Pressing next on the last, unanswered page asks whether to submit the incomplete work.
		next(ex);
		AppHost.idle();
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog()).contains("您还未完整答题，是否提交？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AppHost.waitFor("the result", 20000, () -> texts(ex).contains("答题得分率：75%"));
		assertEquals("本作业共3题，答对 2 题", text(ex.getWindow().getDecorView(), R.id.exercise_result_answer_results));
		// The unknow_ll group holds one entry per other user's answer; here there is one.
		assertEquals(1, ((ViewGroup) ex.findViewById(R.id.unknow_ll)).getChildCount()); // 李明 answered it too
		shot(ex, "ware-7-result");
		ex.findViewById(R.id.resolve_wrong_title_ll).performClick();
		AppHost.run(300);
		assertEquals("没有选错的题目！", ShadowToast.getTextOfLatestToast());
		ex.findViewById(R.id.resolve_entire_ll).performClick();
		AppHost.run(500);
		assertTrue(texts(ex).contains("y=kx+b 中 k 是斜率，这里 k=2。"));
		assertTrue(button(ex, "2").isChecked());
		shot(ex, "ware-7-review");
		ex.findViewById(R.id.wkt_titlebar_back).performClick();
		AppHost.idle();
		// Re-answering clears the earlier choices, so option "2" is no longer checked.
		ex.findViewById(R.id.re_answer_ll).performClick();
		AppHost.run(500);
		assertFalse(button(ex, "2").isChecked());
		ex.findViewById(R.id.wkt_titlebar_back).performClick();
		AppHost.idle();

		Intent result = shadowOf(ex).getResultIntent();
		assertEquals(75, result.getIntExtra("score", -1));
		// the list gets the result (as it would when this screen finishes)
		shadowOf(detail).receiveResult(ex.getIntent(), Activity.RESULT_OK, result);
		// The next-set link finishes this screen and starts the next exercise, courseware 3.
		ex.findViewById(R.id.next_set_ll).performClick();
		assertTrue(ex.isFinishing());
		ExerciseMainActivity next = ExerciseTest.<ExerciseMainActivity>follow(ex).get();
		AppHost.waitFor("the next exercise", 20000, () -> texts(next).contains("二次函数的图像是抛物线。"));
		assertEquals(3, next.getCourseWareId());
		// back on the list, its score rate follows the result
		AppHost.waitFor("the new score rate", 20000,
				() -> text(row(detail, "一次函数的图像"), R.id.schedule_tv).endsWith("答题得分率: 75%"));
	}

	@Test
	public void draftKeptAndOfflineNeedsRecord() throws Exception {
		Activity detail = app.openCourse(COURSE);
		row(detail, "一次函数的图像").findViewById(R.id.exercise_iv).performClick();
		ActivityController<ExerciseMainActivity> c = follow(detail);
		AppHost.waitFor("the questions", 20000, () -> texts(c.get()).contains("当前第1题共3题"));
		// a box ticked and taken back leaves the other ticked one: an answer
		next(c.get());
		for (String option : new String[] { "y=2x", "y=3x+1", "y=3x+1" })
			tap(c.get(), option);
		c.get().findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.idle();
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog()).contains("您还未完整答题，是否提交？"));
		// Declining to submit and leaving keeps a draft, so the next open returns to page 2 with
		// y=2x still checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		c.get().findViewById(R.id.wkt_titlebar_back).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();

		row(detail, "一次函数的图像").findViewById(R.id.exercise_iv).performClick();
		ActivityController<ExerciseMainActivity> c2 = follow(detail);
		ExerciseMainActivity again = c2.get();
		AppHost.waitFor("the questions", 20000, () -> texts(again).contains("当前第2题共3题"));
		AppHost.run(500);
		assertTrue(button(again, "y=2x").isChecked());
		// page 1 answered wrong, submitted, the wrong answers reviewed: no draft, the next open has all three
		again.findViewById(R.id.exercise_edit_previous_iv).performClick();
		AppHost.run(400);
		// Option "1" on page 1 is a wrong answer, so the submitted result has 0 of 3 correct.
		tap(again, "1");
		again.findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("the result", 20000, () -> texts(again).contains("本作业共3题，答对 0 题"));
		again.findViewById(R.id.resolve_wrong_title_ll).performClick();
		AppHost.run(500);
		c2.pause().stop().destroy();
		// With a result on record, opening again shows the result page first; re-answering brings
		// back page 1 of 3.
		row(detail, "一次函数的图像").findViewById(R.id.exercise_iv).performClick();
		ExerciseMainActivity third = ExerciseTest.<ExerciseMainActivity>follow(detail).get();
		AppHost.waitFor("the result", 20000, () -> texts(third).contains("本作业共3题，答对 0 题"));
		third.findViewById(R.id.re_answer_ll).performClick();
		AppHost.run(500);
		assertTrue(texts(third).contains("当前第1题共3题"));

		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and a courseware never opened before, no cached record exists, so
		// only a toast appears and no screen starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(detail, "函数综合练习").findViewById(R.id.exercise_iv).performClick();
		AppHost.idle();
		assertEquals("习题没纪录,网络也不可用！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void fetchEndsOffTheScreenAndTurn() throws Exception {
		List<Throwable> crashes = AppHost.crashes();
		Activity detail = app.openCourse(COURSE);
		// the exercise comes while its screen is in the background: back on it, the questions show
		row(detail, "一次函数的图像").findViewById(R.id.exercise_iv).performClick();
		List<ActivityController<ExerciseMainActivity>> opened = new ArrayList<ActivityController<ExerciseMainActivity>>();
		// Inside whileServerWaits the new screen is paused, saves its state and is stopped before
		// any reply, so the fetch ends while it is in the background.
		AppHost.whileServerWaits(() -> opened.add(ExerciseTest.<ExerciseMainActivity>follow(detail).pause().saveInstanceState(new Bundle()).stop()));
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.waitFor("the fetch", 20000, () -> !loading.isShowing());
		ActivityController<ExerciseMainActivity> c = opened.get(0).restart().resume();
		AppHost.waitFor("the questions", 20000, () -> texts(c.get()).contains("当前第1题共3题"));
		// turned: the questions, and not the result page over them
		c.recreate();
		AppHost.waitFor("the questions", 20000, () -> texts(c.get()).contains("当前第1题共3题"));
		assertFalse(texts(c.get()).contains("错题解析"));
		c.pause().stop().destroy();
		// left while it loads
		row(detail, "一次函数的图像").findViewById(R.id.exercise_iv).performClick();
		// This screen is destroyed while its fetch is pending; the 1500 ms run lets the late reply
		// arrive, and AppHost.crashes must stay empty.
		AppHost.whileServerWaits(() -> follow(detail).pause().stop().destroy());
		AppHost.run(1500);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void resultPageBeforeItsResultAndLeft() throws Exception {
		List<Throwable> crashes = AppHost.crashes();
		Activity detail = app.openCourse(COURSE);
		row(detail, "一次函数的图像").findViewById(R.id.exercise_iv).performClick();
		ActivityController<ExerciseMainActivity> c = follow(detail);
		AppHost.waitFor("the questions", 20000, () -> texts(c.get()).contains("当前第1题共3题"));
		tap(c.get(), "1");
		c.get().findViewById(R.id.wkt_titlebar_btn1).performClick();
		AppHost.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("the result", 20000, () -> texts(c.get()).contains("本作业共3题，答对 0 题"));
		c.pause().stop().destroy();
		// opened again, its result on the way: the next link and the review of wrong answers
		ExerciseMainActivity ex = openWhileServerWaits(detail).get();
		// Once the next link shows while the result fetch is held back, both links are clicked
		// before the data arrives. The screen must stay open and show only the one wrong question.
		onceWhileServerWaits(() -> ex.findViewById(R.id.next_set_ll) != null && ex.findViewById(R.id.next_set_ll).isShown(), () -> {
			ex.findViewById(R.id.next_set_ll).performClick();
			ex.findViewById(R.id.resolve_wrong_title_ll).performClick();
		});
		AppHost.run(500);
		assertFalse(ex.isFinishing());
		assertTrue(texts(ex).contains("当前第1题共1题"));
		// and left before its result
		ActivityController<ExerciseMainActivity> left = openWhileServerWaits(detail);
		// This screen is destroyed as soon as the next link exists, before its result arrives.
		onceWhileServerWaits(() -> left.get().findViewById(R.id.next_set_ll) != null, () -> left.pause().stop().destroy());
		AppHost.run(1500);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	/** The exercise of 一次函数的图像 opened, its fetch waiting. */
	static ActivityController<ExerciseMainActivity> openWhileServerWaits(Activity detail) throws Exception {
		List<ActivityController<ExerciseMainActivity>> c = new ArrayList<ActivityController<ExerciseMainActivity>>();
		row(detail, "一次函数的图像").findViewById(R.id.exercise_iv).performClick();
		// follow runs inside whileServerWaits, so the screen is returned created and shown while
		// its fetch is still waiting.
		AppHost.whileServerWaits(() -> c.add(follow(detail)));
		return c.get(0);
	}

	/**
	 * Runs the main looper, the stand-in answering between turns, until the condition holds; then
	 * the step, the stand-in's answers waiting (what the screen asked meanwhile comes after it).
	 */
	static void onceWhileServerWaits(AppHost.Condition c, AppHost.Step then) throws Exception {
		// The one-element array lets the lambda set the flag, which the loop reads after each
		// round. Each round checks the condition once more, sleeping 20 ms between rounds, and the
		// loop gives up after 20000 ms.
		boolean[] done = new boolean[1];
		for (long end = System.currentTimeMillis() + 20000; !done[0]; Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the screen");
			AppHost.whileServerWaits(() -> {
				AppHost.idle();
				if (done[0] = c.holds())
					then.run();
			});
		}
	}

	/** The activity that this one started, created and shown, with its controller. */
	static <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
		// AppHost.controlled is given a limit of 20000 ms to find the activity that from started.
		return AppHost.controlled(from, 20000);
	}

	static java.util.List<String> texts(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	static java.util.List<String> texts(android.app.Dialog d) {
		return AppHost.texts(d.getWindow().getDecorView());
	}

	static void next(Activity ex) throws Exception {
		ex.findViewById(R.id.exercise_edit_next_iv).performClick();
		// The looper runs 400 ms after the click so the next page is shown before its texts are
		// read.
		AppHost.run(400);
	}

	static void tap(Activity ex, String option) throws Exception {
		button(ex, option).performClick();
		AppHost.idle();
	}

	/** The shown radio button or check box with this text. */
	static CompoundButton button(Activity a, String text) {
		// A missing or hidden option fails the test at once instead of returning null.
		CompoundButton b = find(a.getWindow().getDecorView(), text);
		if (b == null)
			throw new AssertionError("no option " + text);
		return b;
	}

	private static CompoundButton find(View v, String text) {
		// The text must match exactly and the view must be shown, so options on pages the
		// ViewPager keeps off screen are skipped.
		if (v instanceof CompoundButton && text.equals(((TextView) v).getText().toString()) && v.isShown())
			return (CompoundButton) v;
		// The search is depth-first in child order and returns the first match; for a view that is
		// not a ViewGroup, the loop ends before its first step.
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			CompoundButton b = find(((ViewGroup) v).getChildAt(k), text);
			if (b != null)
				return b;
		}
		return null;
	}
}
