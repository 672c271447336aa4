/*
 * Robolectric tests for the homework tab of a course page, run at a fixed screen size with native
 * graphics so screenshots render. Each test logs in as a student or teacher through openCourse,
 * opens the homework tab, and reaches the answering screen, the list of who answered or one
 * answer's view by tapping rows found with rowsWith and tap. Question pages are found in the
 * ViewPager by their question-number text, and options by a recursive CompoundButton search.
 * Several tests leave, stop or recreate a screen inside whileServerWaits before its data comes,
 * then check that the crash list stayed empty and call settle so no animation runs into the next
 * test.
 */
package com.lanterix.android.main.course.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.lanterix.android.AppHost;
import com.lanterix.android.AppTestRunner;
import com.lanterix.android.R;
import com.lanterix.android.app.DBHelper;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.course.CourseDetailActivity;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeworkTest {
	/**
	 * Phones of the student and teacher accounts; every login uses the same password.
	 */
	public static final String STUDENT = "13800000001", TEACHER = "13800000003";

	@Test
	public void listShowsHomeworkOfTheCourse() throws Exception {
		CourseDetailActivity page = openCourse(STUDENT, R.id.mygroup_mainpage_tab_assigment);
		ListView lv = rowsWith(page, "一次函数练习");
		// The rows load asynchronously; the checks below read children 1 to 3, so at least four
		// must exist.
		AppHost.waitFor("the rows", 15000, () -> lv.getChildCount() >= 4);
		List<String> row1 = AppHost.texts(lv.getChildAt(1)), row3 = AppHost.texts(lv.getChildAt(3));
		assertEquals("[第1章, 一次函数练习, 起止时间：2025-03-01-2099-12-31, 计分]", row1.toString());
		assertEquals("[综合, 寒假复习, 起止时间：2025-01-10-2025-02-10, 计分]", row3.toString());
		assertEquals("不计分", AppHost.texts(lv.getChildAt(2)).get(3));
		// unfinished: the pencil; done: the eye
		assertEquals(R.drawable.wkt_titlebar_modify, shadowOf(icon(lv, 1).getDrawable()).getCreatedFromResId());
		// The row icon shows the pencil for homework not yet done and the eye for done homework.
		assertEquals(R.drawable.wkt_titlebar_view, shadowOf(icon(lv, 3).getDrawable()).getCreatedFromResId());
		// 1 of 3 done
		AppHost.waitFor("the progress", 15000,
				() -> AppHost.texts(page.findViewById(R.id.wkt_course_detail_info)).contains("学习进度：33%"));
		AppHost.screenshot(page, "hw-1-list");
	}

	@Test
	public void noHomeworkDoneShowsNoProgress() throws Exception {
		// An account that has done none of the course's homework, so the progress must read 0%.
		CourseDetailActivity page = openCourse("13800000004", R.id.mygroup_mainpage_tab_assigment);
		rowsWith(page, "一次函数练习");
		AppHost.waitFor("the progress", 15000,
				() -> AppHost.texts(page.findViewById(R.id.wkt_course_detail_info)).contains("学习进度：0%"));
	}

	@Test
	public void listIsKeptOnAnUpgradedInstallToo() throws Exception {
		// an install of version 6 or before has no homework (and exam) table; the upgrade to 7 makes them
		SQLiteDatabase db = DBHelper.singleInstance().getWritableDatabase();
		// Dropping both tables and setting version 5 makes createInstance open the database as an
		// older install, so its upgrade must rebuild the tables before the list loads.
		db.execSQL("DROP TABLE homework");
		db.execSQL("DROP TABLE exam");
		db.setVersion(5);
		DBHelper.createInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		CourseDetailActivity page = openCourse(STUDENT, R.id.mygroup_mainpage_tab_assigment);
		rowsWith(page, "寒假复习");
	}

	@Test
	public void answerKeepsTheDraftWhenLeaving() throws Exception {
		CourseDetailActivity page = openCourse(STUDENT, R.id.mygroup_mainpage_tab_assigment);
		ActivityController<WorkMainAcivity> c = open(page, "一次函数练习");
		WorkMainAcivity w = c.get();
		assertTrue(AppHost.texts(page(w, 1)).containsAll(List.of("本题为单选题", "本题10分", "一次函数 y=2x+1 的斜率是？")));
		// On the question page the left title button opens the explanation panel and a second tap
		// closes it; the 900 and 700 ms runs let its animation end.
		w.getTitlebar().getLeftBtn().performClick();
		AppHost.run(900);
		View explain = w.findViewById(R.id.exercise_edit_explain);
		assertTrue(explain.isShown());
		assertTrue(AppHost.texts(explain).containsAll(List.of("作业说明：", "完成本章的选择题和判断题，每题10分。")));
		AppHost.screenshot(w, "hw-2-explain");
		w.getTitlebar().getLeftBtn().performClick();
		AppHost.run(700);
		assertFalse(explain.isShown());
		// Question 1 gets a single choice; question 2, multiple choice, gets two ticked boxes.
		choose(w, 1, "2");
		next(w);
		choose(w, 2, "y=x+1");
		choose(w, 2, "y=3x");
		assertTrue(AppHost.texts(page(w, 2)).contains("本题为多选题"));
		AppHost.screenshot(w, "hw-2-answer");
		// Destroying the screen without submitting must keep the answers as a draft.
		c.pause().stop().destroy();

		w = open(page, "一次函数练习").get();
		// the draft is back, on the last answered page
		assertEquals(1, ((ViewPager) w.findViewById(R.id.exercise_edit_VP)).getCurrentItem());
		assertTrue(button(page(w, 1), "2").isChecked());
		assertTrue(button(page(w, 2), "y=x+1").isChecked() && button(page(w, 2), "y=3x").isChecked());
		assertFalse(button(page(w, 2), "y=x²").isChecked());
		next(w);
		choose(w, 3, "对");
		next(w);
		// the restored answers are graded as they were given: all right
		WorkMainAcivity done = w;
		// done is an effectively final copy of w for the lambda; three questions of 10 points
		// each, all right, give 30 points.
		AppHost.waitFor("the result", 15000, () -> AppHost.texts(result(done)).contains("实际得分：30分"));
	}

	@Test
	public void submitStoresAnswersAndShowsTheResult() throws Exception {
		CourseDetailActivity page = openCourse(STUDENT, R.id.mygroup_mainpage_tab_assigment);
		WorkMainAcivity w = open(page, "一次函数练习").get();
		// Submitting with no answer shows this toast and no dialog.
		w.getTitlebar().getReghtBtn().performClick();
		assertEquals("最少做一题才能提交！", ShadowToast.getTextOfLatestToast());
		next(w);
		// a box ticked and taken back leaves the other ticked ones: an answer
		for (String option : List.of("y=x+1", "y=3x", "y=x²", "y=x²"))
			choose(w, 2, option);
		// With only question 2 answered, submit first asks to confirm an incomplete submission.
		w.getTitlebar().getReghtBtn().performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未完整答题，是否提交？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One right answer of three gives 10 of 30 points, and 1 of 3 is shown as 33%.
		AppHost.waitFor("the result", 15000, () -> AppHost.texts(result(w)).contains("实际得分：10分"));
		AppHost.run(1500);
		List<String> shown = AppHost.texts(result(w));
		assertTrue(shown.toString(), shown.containsAll(List.of("起始时间：2025-03-01-2099-12-31", "最高得分：10分",
				"作业得分：30分", "本作业共3题，答对 1 题", "答题得分率：33%")));
		// The submission time comes from the clock, and since the homework's end date is far ahead
		// it is not marked expired.
		assertTrue(shown.stream().anyMatch(t -> t.startsWith("提交时间：20") && !t.contains("已过期")));
		// The stored submission must record one answered question and the answer string for
		// question 2.
		Object stored = row(1);
		assertTrue(stored.toString(), stored.toString().contains("answerCount=1")
				&& stored.toString().contains("answer=[{id=12, answer=121,123}]"));
		AppHost.screenshot(w, "hw-3-result");
		// answer again: a fresh first page
		w.findViewById(R.id.re_answer_ll).performClick();
		AppHost.run(600);
		assertTrue(page(w, 1).isShown());
		assertFalse(button(page(w, 2), "y=x+1").isChecked());
	}

	@Test
	public void finishedHomeworkShowsTheStoredResult() throws Exception {
		CourseDetailActivity page = openCourse(STUDENT, R.id.mygroup_mainpage_tab_assigment);
		// A finished homework opens straight on its stored result.
		WorkMainAcivity w = open(page, "寒假复习").get();
		AppHost.waitFor("the result", 15000, () -> AppHost.texts(result(w)).contains("实际得分：10分"));
		AppHost.run(1500);
		List<String> shown = AppHost.texts(result(w));
		assertTrue(shown.toString(), shown.containsAll(List.of("最高得分：20分", "作业得分：20分",
				"本作业共2题，答对 1 题", "答题得分率：50%", "提交时间：2025-01-21 19:30:00  已过期 ")));
		assertFalse(w.findViewById(R.id.see_answer_ll).isShown());
		// the friend who answered too (李明)
		assertEquals(1, ((LinearLayout) w.findViewById(R.id.unknow_ll)).getChildCount());
		AppHost.screenshot(w, "hw-4-finished");
		// The previous-set button starts the screen for homework 2 and finishes this one.
		w.findViewById(R.id.previous_set_ll).performClick();
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("workId", 0));
		assertTrue(w.isFinishing());
	}

	@Test
	public void managerSeesWhoAnsweredAndTheirAnswers() throws Exception {
		CourseDetailActivity page = openCourse(TEACHER, R.id.mygroup_mainpage_tab_assigment);
		ListView lv = rowsWith(page, "寒假复习");
		// For the teacher even this row shows the eye icon, and a tap opens the list of who
		// answered.
		assertEquals(R.drawable.wkt_titlebar_view, shadowOf(icon(lv, 1).getDrawable()).getCreatedFromResId());
		tap(lv, "寒假复习");
		HomeworkUsersActivity users = (HomeworkUsersActivity) AppHost.follow(page, 15000);
		ListView ul = rowsWith(users, "张小雨");
		assertTrue(AppHost.texts(users.getWindow().getDecorView()).containsAll(List.of("答题学员列表", "李明", "张小雨")));
		AppHost.screenshot(users, "hw-5-users");
		tap(ul, "张小雨");
		Activity view = AppHost.follow(users, 15000);
		AppHost.waitFor("the answers", 15000, () -> page(view, 1) != null);
		CompoundButton right = button(page(view, 1), "抛物线"), wrong = button(page(view, 1), "直线");
		// Red marks the right option: the chosen right one is checked and red, the other is
		// neither and cannot be clicked, so the view is read-only.
		int red = view.getResources().getColor(R.color.wkt_red);
		assertTrue(right.isChecked() && right.getCurrentTextColor() == red);
		assertTrue(!wrong.isChecked() && wrong.getCurrentTextColor() != red && !wrong.isClickable());
		// her "对" was wrong: 错 is marked right
		assertTrue(button(page(view, 2), "对").isChecked());
		assertEquals(red, button(page(view, 2), "错").getCurrentTextColor());
		AppHost.screenshot(view, "hw-5-answers");
	}

	@Test
	public void textHomeworkCountsCharactersAndNeedsOneAnswer() throws Exception {
		CourseDetailActivity page = openCourse(STUDENT, R.id.mygroup_mainpage_tab_assigment);
		WorkMainAcivity w = open(page, "函数图像小短文").get();
		w.getTitlebar().getReghtBtn().performClick();
		assertEquals("最少答一题才能提交！", ShadowToast.getTextOfLatestToast());
		// The counter shows 300 minus the text's length: this 14-character reply leaves 286.
		EditText reply = (EditText) page(w, 1).findViewById(R.id.exercise_edit_item_reply);
		reply.setText("函数是两个量之间的对应关系。");
		assertTrue(AppHost.texts(page(w, 1)).contains("剩余 286 字"));
		// typing one more character at the limit
		reply.setText(new String(new char[300]).replace('\0', '字'));
		// With 300 characters already typed, the appended one is dropped, so the length stays 300
		// and the counter shows 0.
		reply.setSelection(300);
		reply.getText().append("字");
		assertEquals(300, reply.getText().length());
		assertTrue(AppHost.texts(page(w, 1)).contains("剩余 0 字"));
		AppHost.screenshot(w, "hw-2-text");
		w.getTitlebar().getLeftBtn().performClick();
		AppHost.run(900);
		// A homework without an explanation shows the placeholder text in the panel.
		assertTrue(AppHost.texts(w.findViewById(R.id.exercise_edit_explain)).contains("暂无说明！"));
		next(w);
		// Next on the last page submits; the result shows the completion rate and hides the actual
		// score.
		AppHost.waitFor("the result", 15000, () -> AppHost.texts(result(w)).contains("答题完成率：100%"));
		assertTrue(AppHost.texts(result(w)).contains("本作业共1题，已答 1 题"));
		assertFalse(w.findViewById(R.id.exercise_result_actual).isShown());
		// submitted with no view focused: the keyboard stays hidden
		assertFalse(shadowOf((InputMethodManager) w.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void listLeftWhileItLoads() throws Exception {
		List<Throwable> crashes = AppHost.crashes();
		HomePageActivity home = AppHost.login(STUDENT, "123456");
		((TabHost) home.findViewById(R.id.wkt_main_tabhost)).setCurrentTab(1);
		ListView courses = rowsWith(home, "初中数学：函数入门");
		// A one-element array lets the lambda hand out the homework fragment found.
		MyGroupWorkFragment[] f = new MyGroupWorkFragment[1];
		AppHost.whileServerWaits(() -> {
			tap(courses, "初中数学：函数入门");
			ActivityController<Activity> c = AppHost.controlled(home, 15000);
			f[0] = (MyGroupWorkFragment) ((CourseDetailActivity) c.get()).getSupportFragmentManager().getFragments()
					.stream().filter(x -> x instanceof MyGroupWorkFragment).findFirst().get();
			// The course page is destroyed while its homework list is still on the way.
			c.pause().stop().destroy();
		});
		// Returns as soon as a crash is recorded or the destroyed page's fragment has received its
		// list.
		AppHost.waitFor("the page's end", 15000, () -> !crashes.isEmpty() || !f[0].list.isEmpty());
		assertTrue(crashes.toString(), crashes.isEmpty());
		settle();
	}

	@Test
	public void homeworkLeftOrTurnedWhileLoading() throws Exception {
		List<Throwable> crashes = AppHost.crashes();
		CourseDetailActivity page = openCourse(STUDENT, R.id.mygroup_mainpage_tab_assigment);
		// left (its state saved) while the questions load, then back
		ActivityController<WorkMainAcivity> c = whileLoading(page, "一次函数练习", true);
		// The questions arrive while the screen is stopped; restart and resume must then show the
		// first one.
		AppHost.waitFor("the questions", 15000, () -> c.get().getEm() != null);
		c.restart().resume();
		AppHost.waitFor("the first question", 15000, () -> page(c.get(), 1) != null);
		c.pause().stop().destroy();
		// turned while the questions load
		ActivityController<WorkMainAcivity> t = whileLoading(page, "一次函数练习", false);
		AppHost.waitFor("the first question", 15000, () -> page(t.get(), 1) != null);
		// turned once they are there: one edit and one result page, the answer kept
		choose(t.get(), 1, "2");
		t.recreate();
		AppHost.waitFor("the first question", 15000, () -> page(t.get(), 1) != null);
		// After recreation exactly two fragments are added, so restoring did not stack a second
		// edit or result page.
		assertEquals(2, t.get().getSupportFragmentManager().getFragments().stream().filter(x -> x != null && x.isAdded()).count());
		assertTrue(button(page(t.get(), 1), "2").isChecked());
		AppHost.screenshot(t.get(), "hw-6-turned");
		assertTrue(crashes.toString(), crashes.isEmpty());
		settle();
	}

	@Test
	public void answersLeftOrTurnedWhileLoading() throws Exception {
		List<Throwable> crashes = AppHost.crashes();
		CourseDetailActivity page = openCourse(TEACHER, R.id.mygroup_mainpage_tab_assigment);
		tap(rowsWith(page, "寒假复习"), "寒假复习");
		Activity users = AppHost.follow(page, 15000);
		ActivityController<WorkViewAcivity> c = whileLoading(users, "张小雨", true);
		AppHost.waitFor("the answers", 15000, () -> c.get().getEm() != null);
		c.restart().resume();
		AppHost.waitFor("the first answer", 15000, () -> page(c.get(), 1) != null);
		ActivityController<WorkViewAcivity> t = whileLoading(users, "张小雨", false);
		AppHost.waitFor("the first answer", 15000, () -> page(t.get(), 1) != null);
		t.recreate();
		AppHost.waitFor("the first answer", 15000, () -> page(t.get(), 1) != null);
		// The answer view holds a single fragment after recreation.
		assertEquals(1, t.get().getSupportFragmentManager().getFragments().stream().filter(x -> x != null && x.isAdded()).count());
		AppHost.screenshot(t.get(), "hw-7-answers-turned");
		assertTrue(crashes.toString(), crashes.isEmpty());
		settle();
	}

	@Test
	public void resultLeftWhileItLoads() throws Exception {
		List<Throwable> crashes = AppHost.crashes();
		CourseDetailActivity page = openCourse(STUDENT, R.id.mygroup_mainpage_tab_assigment);
		ListView lv = rowsWith(page, "寒假复习");
		List<ActivityController<WorkMainAcivity>> c = new java.util.ArrayList<>();
		AppHost.whileServerWaits(() -> {
			tap(lv, "寒假复习");
			c.add(AppHost.controlled(page, 15000));
		});
		// the questions come while the main looper waits; then the result waits on the stand-in
		WorkMainAcivity w = c.get(0).get();
		// Polls with sleep, 750 times 20 ms for up to 15 s, without running the main looper.
		for (int i = 0; i < 750 && w.getEm() == null; i++)
			Thread.sleep(20);
		Dialog[] loading = new Dialog[1];
		AppHost.whileServerWaits(() -> {
			AppHost.waitFor("the result page", 15000, () -> w.findViewById(R.id.previous_set_ll) != null
					&& w.findViewById(R.id.previous_set_ll).isShown());
			// The latest dialog is the result's loading dialog; the screen is destroyed while it
			// waits, and the dialog must then close without a crash.
			loading[0] = ShadowDialog.getLatestDialog();
			c.get(0).pause().stop().destroy();
		});
		AppHost.waitFor("the result's end", 15000, () -> !crashes.isEmpty() || !loading[0].isShowing());
		assertTrue(crashes.toString(), crashes.isEmpty());
		settle();
	}

	/**
	 * Lets the pages' fades run out, as time would: one left running when a test ends keeps the
	 * next test's animations from their frames.
	 */
	static void settle() {
		// Advances the main looper's clock by one second, running the tasks due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps a row; the screen it opens is left (leave) or turned while the stand-in waits. */
	static <T extends Activity> ActivityController<T> whileLoading(Activity from, String row, boolean leave) throws Exception {
		// A list lets the lambda hand back the controller it gets.
		List<ActivityController<T>> c = new java.util.ArrayList<>();
		ListView lv = rowsWith(from, row);
		AppHost.whileServerWaits(() -> {
			tap(lv, row);
			c.add(AppHost.controlled(from, 15000));
			// Leaving pauses and stops the screen without destroying it; otherwise it is recreated
			// as on a turn.
			if (leave)
				c.get(0).pause().stop();
			else
				c.get(0).recreate();
		});
		return c.get(0);
	}

	/** Logs in, opens course 1 from Home's course tab (a row) and taps a tab of the course page. */
	public static CourseDetailActivity openCourse(String phone, int tab) throws Exception {
		// Logs in afresh on each call, so a test may switch between accounts.
		HomePageActivity home = AppHost.login(phone, "123456");
		((TabHost) home.findViewById(R.id.wkt_main_tabhost)).setCurrentTab(1);
		tap(rowsWith(home, "初中数学：函数入门"), "初中数学：函数入门");
		CourseDetailActivity page = (CourseDetailActivity) AppHost.follow(home, 15000);
		// 300 ms of running lets the tapped tab show its content.
		page.findViewById(tab).performClick();
		AppHost.run(300);
		return page;
	}

	/** Taps a homework row and starts the homework screen, waiting for its first question. */
	static ActivityController<WorkMainAcivity> open(CourseDetailActivity page, String title) throws Exception {
		tap(rowsWith(page, title), title);
		ActivityController<WorkMainAcivity> c = AppHost.controlled(page, 15000);
		// Ready when the homework has loaded and either question 1 is shown or, for finished
		// homework, the result's average is.
		AppHost.waitFor("the homework", 15000, () -> c.get().getEm() != null
				&& (page(c.get(), 1) != null || c.get().findViewById(R.id.exercise_result_avg).isShown()));
		return c;
	}

	/** The page of question n (1-based) of the pager on screen, or null. */
	static View page(Activity a, int n) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.exercise_edit_VP);
		// Only the pages the pager currently holds are searched, so a question far from the
		// current one gives null.
		for (int i = 0; vp != null && i < vp.getChildCount(); i++)
			if (AppHost.texts(vp.getChildAt(i)).stream().anyMatch(t -> t.startsWith("当前第" + n + "题")))
				return vp.getChildAt(i);
		return null;
	}

	static CompoundButton button(View v, String text) {
		// Depth-first; the first button whose text matches exactly is returned, or null.
		if (v instanceof CompoundButton && text.equals(((CompoundButton) v).getText().toString()))
			return (CompoundButton) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CompoundButton b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null)
				return b;
		}
		return null;
	}

	static void choose(Activity a, int question, String option) {
		// Fails with a NullPointerException if the page or the option is not found.
		button(page(a, question), option).performClick();
	}

	static void next(Activity a) throws Exception {
		a.findViewById(R.id.exercise_edit_next_iv).performClick();
		// 400 ms lets the page turn finish.
		AppHost.run(400);
	}

	static View result(Activity a) {
		// The root of the progress circle's hierarchy, whose texts are the result page's.
		return a.findViewById(R.id.circleProgressBar).getRootView();
	}

	static ImageView icon(ListView lv, int row) {
		return (ImageView) lv.getChildAt(row).findViewById(R.id.mygroup_work_list_item_ope_iv);
	}

	/** The last stored submission of a homework. */
	static Object row(int hwid) throws Exception {
		Object last = null;
		// Rows are read in table order, and the last one for this homework wins.
		for (Map<String, Object> r : AppHost.table("homeworkAnswers"))
			if (((Number) r.get("hwid")).intValue() == hwid)
				last = r;
		return last;
	}

	/** The shown list that has a row showing this text, once it has. */
	public static ListView rowsWith(Activity a, String text) throws Exception {
		ListView[] found = new ListView[1];
		// Polls up to 15 s until some list on the screen has a row showing the text.
		AppHost.waitFor("a row " + text, 15000, () -> (found[0] = AppHost.rowList(a.getWindow().getDecorView(), text)) != null);
		return found[0];
	}

	/** Taps the row of the list that shows this text. */
	static void tap(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (AppHost.texts(lv.getChildAt(i)).contains(text)) {
				// Adds the first visible position to the child index to get the adapter position
				// that performItemClick needs.
				int p = lv.getFirstVisiblePosition() + i;
				lv.performItemClick(lv.getChildAt(i), p, lv.getItemIdAtPosition(p));
				return;
			}
		// Only visible children are searched, so a row scrolled out of view is not found.
		throw new AssertionError("no row " + text);
	}
}
