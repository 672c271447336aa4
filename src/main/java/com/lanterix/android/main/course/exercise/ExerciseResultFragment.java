/*
 * Shows the checked results of a courseware exercise inside ExerciseMainActivity and offers the
 * ways back into it. Once the view exists, and only if the host has cached answers, a background
 * thread asks the course service to check them. init() then fills the page on the UI thread while
 * the score circle is animated from another thread. The review buttons set the host's edit mode
 * and switch it to the edit page; the previous and next buttons open the neighbouring courseware's
 * exercise and close this screen. Both listeners read state that init() leaves in view tags:
 * courseware ids on the neighbour buttons and the scoring rate on its text.
 */
package com.lanterix.android.main.course.exercise;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.CacheType;
import com.lanterix.android.app.DBCacheDao;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.course.course.model.HomeworkResult;
import com.lanterix.android.service.course.ware.CourseWareService;
import com.lanterix.android.service.course.ware.impl.CourseWareServiceImpl;
import com.lanterix.android.service.course.ware.model.ExerResult;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.ContextUtil;
import com.lanterix.android.util.NetworkUtil;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.util.Snippet;
import com.lanterix.android.widegt.CircleView;
import com.lanterix.android.widegt.HeadView;

import java.util.List;

public class ExerciseResultFragment extends BaseFragment {
	private ExerciseMainActivity mainAcivity;
	private CircleView testConvas;
	private TextView avg, answerResults, scringRate;
	private LinearLayout resolveWrongTitle, resolveEntire, reAnswer, pevious_ll,
			next_ll, hsv_ll, headView_ll;
	private CourseWareService service = new CourseWareServiceImpl();
	private ExerResult exerResult;

	private PopupMessage popupMessage;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an ExerciseMainActivity; any other activity makes this cast throw.
		mainAcivity = (ExerciseMainActivity) activity;
		popupMessage = new PopupMessage(activity);
	}
	
	LayoutInflater inflater;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		return inflater.inflate(R.layout.wkt_exercise_result_fragment,
				container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		testConvas = (CircleView) getView().findViewById(R.id.circleProgressBar);
		avg = (TextView) getView()
				.findViewById(R.id.exercise_result_avg);
		answerResults = (TextView) getView().findViewById(
				R.id.exercise_result_answer_results);
		scringRate = (TextView) getView().findViewById(
				R.id.exercise_result_answer_scoringRate);

		// This page hides the submit time and the score basics and shows the answer-review row.
		getView().findViewById(R.id.exercise_result_submit_time).setVisibility(
				View.INVISIBLE);
		getView().findViewById(R.id.score_basics_ll).setVisibility(View.GONE);
		getView().findViewById(R.id.see_answer_ll).setVisibility(View.VISIBLE);

		resolveWrongTitle = (LinearLayout) getView().findViewById(
				R.id.resolve_wrong_title_ll);
		// All three review buttons share one listener, which tells them apart by the integer in
		// each view's tag; this code sets none of those tags.
		resolveWrongTitle.setOnClickListener(backToEditingClickListener);

		resolveEntire = (LinearLayout) getView().findViewById(
				R.id.resolve_entire_ll);
		resolveEntire.setOnClickListener(backToEditingClickListener);

		reAnswer = (LinearLayout) getView().findViewById(R.id.re_answer_ll);
		reAnswer.setOnClickListener(backToEditingClickListener);

		hsv_ll = (LinearLayout) getView().findViewById(
				R.id.exercise_result_hsv_ll);
		pevious_ll = (LinearLayout) getView().findViewById(
				R.id.previous_set_ll);
		next_ll = (LinearLayout) getView().findViewById(R.id.next_set_ll);
		// Both neighbour buttons share one listener that reads the courseware id init() puts in
		// their tags.
		pevious_ll.setOnClickListener(nextOnClickListener);
		next_ll.setOnClickListener(nextOnClickListener);

		headView_ll = (LinearLayout) getView().findViewById(
				R.id.unknow_ll);

		// Results are checked only when answers are cached; otherwise the page keeps its layout
		// defaults.
		if (mainAcivity.getWorkModels() != null) {
			popupMessage.setShowDialog(true);
			new Thread() {
				public void run() {
					exerResult = service.checkExer(mainAcivity.getCourseId(),
							mainAcivity.getCourseWareId());
					// init() runs on this worker thread and posts its own view work.
					init(exerResult);
					popupMessage.setShowDialog(false);
				};
			}.start();
		}
	}
	HomeworkResult homeworkResult;
	@Override
	public void onResume() {
		super.onResume();
		
	}

	public void init(final ExerResult result) {
		// A null result leaves the page untouched.
		if (result != null) {
			this.exerResult = result;
			// Posted through the activity this page was attached to: the user may have left it
			// while the result was fetched, and getActivity() is null then.
			mainAcivity.runOnUiThread(new Runnable() {
				public void run() {
					// Id 0 means there is no neighbour in that direction, and that button is
					// hidden.
					if (result.getNextCoursewareId() == 0) {
						next_ll.setVisibility(View.GONE);
					}
					if (result.getPreviousCoursewareId() == 0) {
						pevious_ll.setVisibility(View.GONE);
					}
					next_ll.setTag(result.getNextCoursewareId());
					pevious_ll.setTag(result.getPreviousCoursewareId());

					avg.setText("最高得分率：" + result.getMaxScoringAverage() + "%");
					Snippet.SpliceModel model = new Snippet.SpliceModel();
					// The correct count is spliced between the two parts of the sentence. It is
					// padded with spaces and drawn bold italic and white, at 25dp converted to
					// pixels.
					model.setContent(" " + result.getCorrectCount() + " ");
					model.setTextSize(ContextUtil.dipTopx(
							mainAcivity.getSuperResources().getDisplayMetrics(), 25));
					model.setTextStyle(Typeface.BOLD_ITALIC);
					model.setTextColor(mainAcivity.getResources().getColor(
							android.R.color.white));
					Snippet.splice(answerResults, "本作业共"
							+ result.getExerciseCount() + "题，答对", model, "题");
					scringRate.setText("答题得分率：" + result.getScoringAverage()
							+ "%");
					// Kept as the tag so the wrong-answer review can check for a full score.
					scringRate.setTag(result.getScoringAverage());
					List<User> mList = result.getFriends();
					if (mList != null && !mList.isEmpty()) {
						DisplayMetrics dm = mainAcivity.getSuperResources()
								.getDisplayMetrics();
						// Cleared first so a second init() does not repeat the heads; each friend
						// gets a 50dp square view with a 10px right gap.
						headView_ll.removeAllViews();
						for (User u : mList) {
							HeadView imgView = new HeadView(mainAcivity);
							imgView.setHeadView(u);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									ContextUtil.dipTopx(dm, 50),
									ContextUtil.dipTopx(dm, 50));
							params.setMargins(0, 0, 10, 0);
							imgView.setLayoutParams(params);
							headView_ll.addView(imgView);
						}
					} else {
						// With no friends, the whole scrolling row is hidden.
						hsv_ll.setVisibility(View.GONE);
					}
				}
			});
			// Runs on the caller's thread, so the progress is set through the not-in-UI-thread
			// calls.
			setpro(result.getScoringAverage());
		}
	}

	private void setpro(final int score) {
		// Score 0 is drawn at once, which also keeps 0 out of the division below.
		if (score == 0) {
			testConvas.setProgressNotInUiThread(0);
		} else {
			new Thread() {
				public void run() {
					// The animation takes about a second in all: score 40 gives 25ms per step over
					// 41 steps, about 1.03s, and score 1 waits 1000ms per step.
					int s = 1000 / score;
					for (int i = 0; i <= score; i++) {
						testConvas.setProgressNotInUiThread(i);
						try {
							sleep(s);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		}
	}
	
	View.OnClickListener backToEditingClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int tag = Integer.parseInt(v.getTag().toString());
			// Tag 1 reviews only wrong answers, tag 2 reviews all of them, and any other tag
			// starts answering again.
			if (tag == 1) {
				// No tag before the result has come: the rate is not known, and the review goes on.
				int max = scringRate.getTag() == null ? 0 : Integer.parseInt("" + scringRate.getTag());
				// At a rate of 100 there are no wrong answers to review, so a toast is shown and
				// the page stays.
				if (max == 100) {
					mainAcivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mainAcivity, "已经没有错题了！",
									Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				mainAcivity
						.setEditType(ExerciseMainActivity.EditType.wrongTitleResolve);
			} else if (tag == 2) {
				mainAcivity.setEditType(ExerciseMainActivity.EditType.wrongEntire);
			} else {
				// Answering again needs the network; the two reviews do not check it.
				if (!NetworkUtil.isNetworkConnected(mainAcivity
						.getApplicationContext())) {
					Toast.makeText(mainAcivity, "网络不可用,请先联网！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				mainAcivity.setEditType(ExerciseMainActivity.EditType.answer);
			}
			// The mode is set before the switch, so it is in place when the edit page shows.
			mainAcivity.toEdit();
		}
	};

	/** 打开上一个或下一个课件的练习 */
	View.OnClickListener nextOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int wardId = Integer.parseInt("" + v.getTag());
			// Id 0 is ignored; init() hides such a button anyway.
			if (wardId > 0) {
				// When offline, the neighbouring courseware opens only if its answers are already
				// in cache key EXERCISE_EDIT.
				if (!NetworkUtil.isNetworkConnected(mainAcivity)) {
					String gsonStr = DBCacheDao.getJsonFromCache(BaseService
							.unionInt(CacheType.EXERCISE_EDIT,
									wardId));
					if (gsonStr == null || gsonStr.length() == 0) {
						mainAcivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mainAcivity, "没有记录,且网络不可用。",
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				}
				// The new screen is opened before this one finishes, so back does not return to
				// this exercise.
				ToActivity.exercise(mainAcivity, wardId, mainAcivity.getCourseId());
				mainAcivity.finish();
			}
		}
	};
}
