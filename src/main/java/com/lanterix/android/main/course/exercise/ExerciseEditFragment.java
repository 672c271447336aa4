/*
 * Presents a quiz one question per ViewPager page, records the user's choices and submits a score.
 * onActivityCreated loads the exercises from the hosting ExerciseMainActivity on a worker thread,
 * builds one WorkModel per question, then builds the pages on the UI thread and restores a saved
 * draft when its version matches. onHiddenChanged rebuilds the pages for the activity's current
 * edit type: a fresh attempt, only the wrong answers, or a full review. The radio and checkbox
 * listeners update workModels by the question index stored in each view's int[] tag. The next
 * button, once on the last page, leads through verifySubmit to submit, which scores the answers
 * locally and sends the result on a worker thread.
 */
package com.lanterix.android.main.course.exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.main.course.exercise.ExerciseMainActivity.EditType;
import com.lanterix.android.service.course.course.model.Addition;
import com.lanterix.android.service.course.course.model.Answer;
import com.lanterix.android.service.course.course.model.WorkModel;
import com.lanterix.android.service.course.course.model.WorkModel.HeadingType;
import com.lanterix.android.service.course.ware.CourseWareService;
import com.lanterix.android.service.course.ware.impl.CourseWareServiceImpl;
import com.lanterix.android.service.course.ware.model.Exer;
import com.lanterix.android.service.course.ware.model.ExerModel;
import com.lanterix.android.service.course.ware.model.ExerResult;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题和错题回顾，页面内容一致放在一起，接下按钮或右边按钮控制
 *
 */
public class ExerciseEditFragment extends BaseFragment {

	/**
	 * Intent extra key under which submit stores the server's max scoring average.
	 */
	public static final String extra_result_score = "score";
	/**
	 * Captured in onCreateView, so getView, createRadioButton and createCheckBox can only run
	 * after that callback.
	 */
	LayoutInflater inflater;
	private ViewPager viewPager;
	private ViewPageAdapter pageAdapter;
	private ExerciseMainActivity mainAcivity;
	private ExerModel model;
	/**
	 * Page views shown by the pager; the adapter holds this same list, so adding to or clearing it
	 * and then notifying the adapter changes the pages.
	 */
	private List<View> list = new ArrayList<View>();
	private CourseWareService service = new CourseWareServiceImpl();
	private ImageView previous;
	private ImageView next;
	/**
	 * 15dp converted to pixels in onAttach; used as the margin and padding of the option buttons.
	 */
	private int dip_15;
	/**
	 * Drawable applied as the check mark of every checkbox built in getView.
	 */
	private int resCheckBox;
	/**
	 * Cached in onAttach so submit can look up the fragment tagged "result".
	 */
	private FragmentManager manager;
	/**
	 * Per-type question counts filled by ininWorkModel; getView numbers questions within their
	 * type by subtracting these from the overall index, which gives a within-type position when
	 * radio questions come first, then check, then judgment.
	 */
	int radioSize;
	int checkSize;
	int judgmentSize;
	/**
	 * Holds the page most recently inflated by getView; each call overwrites it.
	 */
	private View itemView;
	/**
	 * One model per question in exercise order; the indexes stored in view tags point into this
	 * list, and submit scores from it.
	 */
	List<WorkModel> workModels = new ArrayList<WorkModel>();
	int score;// 答题分数
	int correctCount;// 正确题数
	/**
	 * Set on any radio change; together with isCheckEdit it decides in verifySubmit whether
	 * anything has been answered.
	 */
	boolean isRadioEdit;// radio是否作了修改
	boolean isCheckEdit;
	/**
	 * Sum of exercise scores, added to by ininWorkModel.
	 */
	int totalScore;// 总分数
	/**
	 * Rebuilt by submit with one entry per answered question.
	 */
	List<Answer> answers;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for submit, which needs it after the worker thread finishes.
		manager = getFragmentManager();
		// The cast requires the host to be an ExerciseMainActivity; any other host throws
		// ClassCastException here.
		mainAcivity = (ExerciseMainActivity) activity;
		dip_15 = ContextUtil.dipTopx(mainAcivity, 15);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored because the pages are inflated later, outside this callback.
		this.inflater = inflater;
		return inflater.inflate(R.layout.wkt_exercise_edit_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		previous = (ImageView) getView().findViewById(
				R.id.exercise_edit_previous_iv);
		
		// Page 0 is shown first, so there is nothing to go back to; onPageSelected shows it again
		// from page 1 on.
		previous.setVisibility(View.INVISIBLE);
		previous.setOnClickListener(previousOnClickListener);
		next = (ImageView) getView().findViewById(R.id.exercise_edit_next_iv);
		next.setOnClickListener(nextOnClickListener);
		viewPager = (ViewPager) getView().findViewById(R.id.exercise_edit_VP);
		// ViewPager raises limits below 1 to 1, so neighbouring pages are still kept alive.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// Passing the field's list lets later list changes reach the adapter without setting it
		// again.
		pageAdapter = new ViewPageAdapter(list);
		viewPager.setAdapter(pageAdapter);
		// Assigned before the worker thread starts, so the pages built from it see the drawable.
		resCheckBox = R.drawable.wkt_checkbox;
		// Reads the model off the UI thread, then posts page building back through runOnUiThread
		// because views may only be touched on the main thread.
		new Thread() {
			public void run() {
				model = mainAcivity.getModel();
				// With no model or no exercise list, the pager stays empty and no WorkModels are
				// made.
				if (model == null || model.getExercises() == null) {
					return;
				}
				final List<Exer> exercise = model.getExercises();
				// Fills workModels and the type counts on this thread before the UI runnable reads
				// them.
				ininWorkModel(exercise);
				if (exercise != null && !exercise.isEmpty()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The draft counts only if its first model carries the same version as
							// the activity; otherwise the fresh models are kept.
							List<WorkModel> tempWorkModels = mainAcivity.getTempWorkModels();
							// 如果上次有答题记录有一个则进行填充
							if (tempWorkModels != null
									&& !tempWorkModels.isEmpty()
									&& tempWorkModels.get(0).getVersion() == mainAcivity
											.getVersion()) {
								// After this, workModels refers to the list returned by
								// getTempWorkModels, with its saved selections.
								workModels.clear();
								workModels = tempWorkModels;
								for (int i = 0; i < exercise.size(); i++) {
									// continueAnswer mode makes getView check the options already
									// chosen in the restored models.
									list.add(getView(exercise.get(i), i,
											EditType.continueAnswer,
											createTag(radioSize, checkSize,
													judgmentSize), null));
									pageAdapter.notifyDataSetChanged();
								}
								// Scans from the end, so the pager opens on the last answered
								// question; with answers on questions 0 and 2 of five, it opens on
								// page 2.
								for (int i = workModels.size() - 1; i >= 0; i--) {
									if (!(workModels.get(i).getSelectedIdString()
											.equals(""))) {
										viewPager.setCurrentItem(i, true);
										break;
									}
								}

							} else {
								// No usable draft: the current version is stamped on the first
								// model so that a draft saved by onPause can be matched next time.
								workModels.get(0).setVersion(mainAcivity.getVersion());
								for (int i = 0; i < exercise.size(); i++) {
									list.add(getView(exercise.get(i), i,
											EditType.answer,
											createTag(radioSize, checkSize,
													judgmentSize), null));
									pageAdapter.notifyDataSetChanged();
								}
							}
							// With one question the first page is also the last, and
							// onPageSelected does not fire for the initial page, so the submit
							// icon and tag 1 are set here.
							if (exercise.size() == 1) {
								next.setImageResource(R.drawable.wkt_titlebar_ok);
								next.setTag(1);
								previous.setVisibility(View.INVISIBLE);
							}

						}

					});
				}

			}
		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a fresh attempt is saved as a draft; review modes leave the saved draft untouched.
		if (mainAcivity.getEditType() == EditType.answer)
			mainAcivity.saveTempWorkModels(workModels);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Pages are rebuilt each time the fragment is shown again, because the activity may have
		// changed the edit type while it was hidden.
		if (!hidden) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clearing the list, notifying and removing the child views drops every old
					// page before the new ones are added.
					list.clear();
					viewPager.getAdapter().notifyDataSetChanged();
					viewPager.removeAllViews();

					// Relies on model having been set by the loader thread in onActivityCreated.
					List<Exer> exercise = model.getExercises();
					// 回到答题页面
					if (mainAcivity.getEditType() == EditType.answer) {
						// A new attempt rebuilds the models from the exercises, discarding earlier
						// choices, and resets both edit flags so verifySubmit again needs at least
						// one answer.
						workModels.clear();
						ininWorkModel(exercise);
						for (int i = 0; i < exercise.size(); i++) {
							list.add(getView(exercise.get(i), i,
									EditType.answer,
									createTag(radioSize, checkSize,
											judgmentSize), null));
							pageAdapter.notifyDataSetChanged();
						}
						isCheckEdit = false;
						isRadioEdit = false;
					}
					// 如果是错题
					else if (mainAcivity.getEditType() == EditType.wrongTitleResolve) {
						workModels.clear();
						// Review works from the models the activity saved after submission, not
						// from this fragment's live ones.
						workModels.addAll(mainAcivity.getWorkModels());
						List<Exer> exersTemp = new ArrayList<Exer>();
						// Keeps exercises that were answered but not correct; unanswered ones are
						// left out.
						for (int i = 0; i < exercise.size(); i++) {
							if (!workModels.get(i).isCorrect()
									&& workModels.get(i)
											.getSelectedIdString().length() > 0)
								exersTemp.add(exercise.get(i));
						}
						// Local copies of the counts are lowered for each dropped question, so the
						// per-type totals on the pages count only the wrong ones.
						int radioSizeTemp = radioSize;
						int checkSizeTemp = checkSize;
						int judgmentSizeTemp = judgmentSize;
					
						// Removes correct or unanswered models in place; j-- keeps the index on
						// the element that shifts down. Models [correct, wrong, blank, wrong]
						// become [wrong, wrong], lining up with the two exercises in exersTemp.
						for (int j = 0; j < workModels.size(); j++) {
							if (workModels.get(j).isCorrect()
									|| workModels.get(j).getSelectedIdString().length() <= 0) {
								if (workModels.get(j).getHeadingType() == HeadingType.radio)
									radioSizeTemp--;
								else if (workModels.get(j).getHeadingType() == HeadingType.check)
									checkSizeTemp--;
								else if (workModels.get(j).getHeadingType() == HeadingType.judgment) {
									judgmentSizeTemp--;
								}
								workModels.remove(j);
								j--;
							}
						}
						// Nothing was answered wrongly: a toast is shown and the activity goes
						// straight to the result page with no pages built.
						if (exersTemp.size() == 0) {
							Toast.makeText(mainAcivity, "没有选错的题目！",
									Toast.LENGTH_SHORT).show();
							mainAcivity.toResult();
							return;
						}
						for (int i = 0; i < exersTemp.size(); i++) {
							// Review pages show the saved choice, the correct option in red and
							// the explanation, with options not clickable.
							list.add(getView(exersTemp.get(i), i,
									EditType.wrongEntire, createTag(
											radioSizeTemp, checkSizeTemp,
											judgmentSizeTemp), null));
							pageAdapter.notifyDataSetChanged();
						}
					} else if (mainAcivity.getEditType() == EditType.wrongEntire) {
						// Full review shows every question against the saved models.
						workModels.clear();
						workModels.addAll(mainAcivity.getWorkModels());
						for (int i = 0; i < exercise.size(); i++) {
							list.add(getView(exercise.get(i), i,
									EditType.wrongEntire,
									createTag(radioSize, checkSize,
											judgmentSize), null));
							pageAdapter.notifyDataSetChanged();
						}
					}

					pageAdapter.notifyDataSetChanged();
					// Deferred by 200ms so the pager has taken the new pages before it is reset to
					// page 0 and the next button's icon and tag are chosen.
					viewPager.postDelayed(new Runnable() {

						@Override
						public void run() {
							previous.setVisibility(View.INVISIBLE);
							viewPager.setCurrentItem(0);
							// Asks the pager to redraw again after two seconds.
							viewPager.postInvalidateDelayed(2000);
							// A single page is both first and last, so next submits at once (tag
							// 1); otherwise it moves forward (tag 0).
							if (list.size() == 1) {
								next.setImageResource(R.drawable.wkt_titlebar_ok);
								next.setTag(1);
							} else {
								next.setImageResource(R.drawable.wkt_titlebar_right);
								next.setTag(0);
							}
						}
					}, 200);
				}
			});

		}
	}

	/**
	 * Appends one WorkModel per exercise, so callers clear workModels first when rebuilding. Type
	 * 0 is single choice, type 1 multiple choice and any other value a judgment question. Correct
	 * ids are those of answers flagged "Y"; for judgment only the first answer counts, giving "1"
	 * for "Y" and "0" otherwise, matching the ids of the true and false buttons built in getView.
	 * A judgment exercise with an empty answer list makes get(0) throw.
	 */
	private void ininWorkModel(List<Exer> exercise) {
		radioSize = 0;
		checkSize = 0;
		judgmentSize = 0;
		for (int i = 0; i < exercise.size(); i++) {
			WorkModel model = new WorkModel();
			if (exercise.get(i).getType() == 0) {
				model.setHeadingType(HeadingType.radio);
				radioSize++;
				for (int j = 0; j < exercise.get(i).getAnswer().size(); j++) {
					Answer answer = exercise.get(i).getAnswer().get(j);
					if (answer.getAnswer().equals("Y")) {
						model.setAnswerId(answer.getId() + "",
								HeadingType.radio);
					}
				}
			} else if (exercise.get(i).getType() == 1) {
				model.setHeadingType(HeadingType.check);
				checkSize++;
				for (Answer answer : exercise.get(i).getAnswer()) {
					if (answer.getAnswer().equals("Y")) {
						model.setAnswerId(answer.getId() + "",
								HeadingType.check);
					}
				}
			} else {
				model.setHeadingType(HeadingType.judgment);
				judgmentSize++;
				if (exercise.get(i).getAnswer().get(0).getAnswer()
						.equals("Y")) {
					model.setAnswerId("1", HeadingType.radio);
				} else {
					model.setAnswerId("0", HeadingType.radio);
				}
			}
			totalScore = totalScore + exercise.get(i).getScore();
			model.setScoreAmount(exercise.get(i).getScore());
			model.setId(exercise.get(i).getId());
			workModels.add(model);
		}

	}

	/**
	 * 页面滑动监听器
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Position 0 is tested first, so with a single page this branch wins; the page
			// builders set the single-page submit state directly.
			if (position == 0) {
				previous.setVisibility(View.INVISIBLE);
				next.setTag(0);
				next.setImageResource(R.drawable.wkt_titlebar_right);
			} else if (position == pageAdapter.getCount() - 1) {
				next.setImageResource(R.drawable.wkt_titlebar_ok);
				next.setTag(1);
				previous.setVisibility(View.VISIBLE);
			} else {
				next.setTag(0);
				next.setImageResource(R.drawable.wkt_titlebar_right);
				previous.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Packs its varargs into an array used as a view tag: [question index] on radio groups,
	 * [question index, option id] on checkboxes, or the three type counts for getView.
	 */
	private int[] createTag(int... param) {
		return param;
	}

	/**
	 * Opens the zoom screen with the full image URL that getView stored in the image's tag.
	 */
	View.OnClickListener title_ivOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ToActivity.zoomImageViewActivity(mainAcivity, v.getTag()
					.toString());
		}
	};

	/**
	 * 创建一道题目的页面
	 * 
	 * @param exercise
	 * @param exerIndex
	 *            题目序号
	 * @param type
	 *            编辑类型
	 * @param typeSzie
	 *            单选、多选、判断题的数量
	 * @return
	 */
	private View getView(Exer exercise, int exerIndex, final EditType type,
			int[] typeSzie,ViewGroup vg) {
		// Counts arrive in the order radio, check, judgment, as packed by createTag.
		int radioSize = typeSzie[0];
		int checkSize = typeSzie[1];
		int judgmentSize = typeSzie[2];
		// Callers pass null, so the inflated page is returned without being attached; the adapter
		// adds it later.
		itemView = inflater.inflate(R.layout.wkt_exercise_edit_item_fragment,vg);
		TextView title = (TextView) itemView
				.findViewById(R.id.exercise_edit_item_title);
		ImageView title_iv =  (ImageView) itemView
				.findViewById(R.id.exercise_edit_item_title_iv_mcampus);
		TextView type_tv = (TextView) itemView
				.findViewById(R.id.exercise_edit_item_type_tv);
		TextView amount = (TextView) itemView
				.findViewById(R.id.exercise_edit_item_scoreAmount);
		TextView groupSize = (TextView) itemView
				.findViewById(R.id.exercise_edit_item_groupSize);
		TextView groupIndex = (TextView) itemView
				.findViewById(R.id.exercise_edit_item_groupIndex);
		TextView index = (TextView) itemView
				.findViewById(R.id.exercise_edit_item_index);
		final LinearLayout explanation_ll = (LinearLayout) itemView
				.findViewById(R.id.explanation_ll);
		TextView explanation_tv = (TextView) itemView
				.findViewById(R.id.explanation_tv);
		RadioGroup radioGroup = (RadioGroup) itemView
				.findViewById(R.id.exercise_edit_item_radio_Group);
		LinearLayout linearLayout = (LinearLayout) itemView
				.findViewById(R.id.exercise_edit_item_checkBox_group);
		// The total is workModels.size(), so in wrong-answer review it counts only the wrong
		// questions.
		index.setText("当前第" + (exerIndex + 1) + "题共" + workModels.size() + "题");
		if (exercise.getTitle() != null
				&& exercise.getTitle().trim().length() != 0) {
			title.setVisibility(View.VISIBLE);
			title.setText(exercise.getTitle());
		} else
			title.setVisibility(View.GONE);

		// Any exception while reading the resource, for example a missing resource object, is
		// printed and the image keeps its layout visibility.
		try {
			String url = exercise.getResourceUrl().getUrl();
			if (url != null && url.trim().length() != 0) {
				title_iv.setVisibility(View.VISIBLE);
				title_iv.setTag(exercise.getResourceUrl().getUrl());
				// Shows the thumbnail while the full URL stays in the tag for zooming.
				runOnUiThreadUpdateImageView(exercise.getResourceUrl().getThumbnailUrl(), title_iv);
				title_iv.setOnClickListener(title_ivOnClickListener);
			} else
				title_iv.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		amount.setText("本题" + exercise.getScore() + "分");
		List<Addition> addresses = exercise.getAddition();
		// Read as parallel to the additions: answers.get(i) holds the correctness flag of option
		// i.
		final List<Answer> answers = exercise.getAnswer();
		if (exercise.getType() == 0) {
			type_tv.setText("本题为单选题");
			groupSize.setText(radioSize + "");
			groupIndex.setText((exerIndex + 1) + "");
			for (int i = 0; i < addresses.size(); i++) {
				final Addition addition = addresses.get(i);
				RadioButton radioButton = createRadioButton(null);
				// Using the option id as the button id makes checkedId in radioOnChangeListener
				// the option id compared with the answer id.
				radioButton.setId(addition.getId());

				// 显示解析
				if (type == EditType.wrongEntire
						|| type == EditType.wrongEntire) {
					radioButton.setClickable(false);
					if (exercise.getExplanation() != null
							&& exercise.getExplanation().length() > 0) {

						explanation_ll.setVisibility(View.VISIBLE);
						explanation_tv.setText(exercise.getExplanation());
					}
				}
				// 继续作答
				if (type == EditType.continueAnswer) {
					// Restores the draft by comparing the saved selection string with this
					// option's id.
					if (workModels.get(exerIndex).getSelectedIdString()
							.equals(addition.getId() + "")) {
						radioButton.setChecked(true);
					} else {
						radioButton.setChecked(false);
					}
				}
				radioButton.setText(addition.getDescription());
				// 错题回顾
				if (type == EditType.wrongEntire) {
					if (workModels.get(exerIndex).getSelectedIdString()
							.equals(addition.getId() + "")) {

						radioButton.setChecked(true);
					}
					// Marks the correct option in red during review.
					if (answers.get(i).getAnswer().equals("Y")) {
						radioButton.setTextColor(Color.RED);
					}
				}
				// 设置tag
				radioGroup.setTag(createTag(exerIndex));
				radioGroup.setOnCheckedChangeListener(radioOnChangeListener);
				radioGroup.addView(radioButton);
				if (i < addresses.size() - 1)
					radioGroup.addView(createLine());
			}

		}
		// 多选题
		else if (exercise.getType() == 1) {
			type_tv.setText("本题为多选题");
			groupSize.setText(checkSize + "");
			// Numbers within the multiple-choice group: with three radio questions first, overall
			// index 3 shows as 1.
			groupIndex.setText((exerIndex + 1 - radioSize) + "");
			// 遍历addresses创建多选按钮
			for (int i = 0; i < addresses.size(); i++) {
				final Addition addition = addresses.get(i);
				final CheckBox checkBox = createCheckBox(null);
				checkBox.setText(addition.getDescription());
				// The listener needs both the question index and this option's id.
				checkBox.setTag(createTag(exerIndex, addition.getId()));
				checkBox.setButtonDrawable(resCheckBox);

				// 显示解析
				if (type == EditType.wrongEntire
						|| type == EditType.wrongEntire) {
					checkBox.setClickable(false);
					if (exercise.getExplanation() != null
							&& exercise.getExplanation().length() > 0) {

						explanation_ll.setVisibility(View.VISIBLE);
						explanation_tv.setText(exercise.getExplanation());
					}
				}
				// 进行继续作答还原原来答案
				if (type == EditType.continueAnswer) {
					String str = workModels.get(exerIndex).getSelectedIdString();
					// A checkbox is restored as checked when its id occurs anywhere in the saved
					// selection string.
					if (str.indexOf(addition.getId() + "") != -1) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				}
				// 错题回顾时还原答案
				if (type == EditType.wrongEntire) {
					if (workModels.get(exerIndex).getSelectedIdString()
							.indexOf(addition.getId() + "") != -1) {

						checkBox.setChecked(true);
					}
					if (answers.get(i).getAnswer().equals("Y")) {
						checkBox.setTextColor(Color.RED);
					}
				}
				// 10dp side margins for each checkbox row.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(ContextUtil.dipTopx(mainAcivity, 10),
						0, ContextUtil.dipTopx(mainAcivity, 10), 0);
				checkBox.setLayoutParams(layoutParams);
				checkBox.setOnCheckedChangeListener(checkBoxOnChangeListener);
				linearLayout.addView(checkBox);
				// 显示分割线
				if (i < addresses.size() - 1)
					linearLayout.addView(createLine());

			}
		}
		// 判断题
		else {
			type_tv.setText("本题为判断题");
			groupSize.setText(judgmentSize + "");
			// Numbers within the judgment group by subtracting both earlier groups, assuming radio
			// and check questions come first.
			groupIndex.setText((exerIndex + 1 - radioSize - checkSize) + "");

			// Adds a true/false pair for each answer entry, so a judgment exercise is expected to
			// carry exactly one.
			for (int i = 0; i < answers.size(); i++) {
				RadioButton rbRight = createRadioButton(null);
				RadioButton rbWrong = createRadioButton(null);
				// Ids 1 and 0 match the answer ids from ininWorkModel and the Y/N mapping in
				// submit.
				rbRight.setId(1);
				rbWrong.setId(0);
				rbWrong.setText("错误");
				rbRight.setText("正确");
				// 答错点出解析
				if (type == EditType.wrongEntire
						|| type == EditType.wrongEntire) {
					rbRight.setClickable(false);
					rbWrong.setClickable(false);
					if (exercise.getExplanation() != null
							&& exercise.getExplanation().length() > 0) {

						explanation_ll.setVisibility(View.VISIBLE);
						explanation_tv.setText(exercise.getExplanation());
					}
				}
				if (type == EditType.continueAnswer) {
					if (workModels.get(exerIndex).getSelectedIdString()
							.equals("1")) {
						rbRight.setChecked(true);
					} else if (workModels.get(exerIndex)
							.getSelectedIdString().equals("0")) {
						rbWrong.setChecked(true);
					} else {
						rbWrong.setChecked(false);
						rbRight.setChecked(false);
					}
				}

				if (type == EditType.wrongEntire) {
					if (workModels.get(exerIndex).getSelectedIdString()
							.equals("1")) {
						rbRight.setChecked(true);
					} else if (workModels.get(exerIndex)
							.getSelectedIdString().equals("0")) {
						rbWrong.setChecked(true);
					}
					// 正确答案标红
					if (answers.get(i).getAnswer().equals("Y")) {
						rbRight.setTextColor(Color.RED);
					} else {
						rbWrong.setTextColor(Color.RED);
					}
				}
				radioGroup.addView(rbRight);
				radioGroup.addView(createLine());
				radioGroup.addView(rbWrong);
				radioGroup.setTag(createTag(exerIndex));
				radioGroup.setOnCheckedChangeListener(radioOnChangeListener);
			}

		}
		return itemView;
	}

	/**
	 * Full-width divider 0.7dp high, placed between options.
	 */
	private View createLine() {
		View view = new View(mainAcivity);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ContextUtil.dipTopx(mainAcivity, 0.7f)));
		view.setBackgroundResource(R.color.wkt_divider);
		return view;
	}
	
	private RadioButton createRadioButton(ViewGroup vg) {
		// With a null root the inflated view itself is returned, so the layout's root must be a
		// RadioButton for this cast.
		RadioButton radioButton = (RadioButton)inflater.inflate(R.layout.wkt_radio_buton, vg);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(dip_15, 0, dip_15, 0);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setMinHeight(ContextUtil.dipTopx(mainAcivity, 30));
		radioButton.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is applied only on API 17 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			radioButton.setPadding(dip_15, dip_15, 0, dip_15);

		radioButton.setTextSize(16);
		return radioButton;
	}

	private CheckBox createCheckBox(ViewGroup vg) {
		// Same pattern as createRadioButton: the layout root must be a CheckBox.
		CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.wkt_checkbox_buton, vg);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			checkBox.setPadding(dip_15, dip_15, 0, dip_15);
			
		}
		return checkBox;
	}
	
	/**
	 * radio选择监听器
	 */
	RadioGroup.OnCheckedChangeListener radioOnChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any radio change counts as an edit, even a change to another question.
			isRadioEdit = true;
			int[] tag = (int[]) group.getTag();
			int index = tag[0];
			String id = checkedId + "";
			WorkModel model = workModels.get(index);
			model.setSelectedId(id, false, HeadingType.radio);
			// Correct only when the chosen id equals the first correct id; judgment uses "1"/"0",
			// which match the button ids.
			if (model.getAnswerId()[0].equals(checkedId + "")) {
				model.setCorrect(true);
			} else {
				model.setCorrect(false);
			}
		}
	};
	/**
	 * checkbox选择监听器
	 */
	CompoundButton.OnCheckedChangeListener checkBoxOnChangeListener= new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			int[] tag = (int[]) buttonView.getTag();
			int index=tag[0];
			String id = tag[1] + "";
			WorkModel model = workModels.get(index);

			// Passes !isChecked as the second argument, then recomputes isCheckEdit across all
			// models rather than for this question alone.
			model.setSelectedId(id, !isChecked, HeadingType.check);
			isCheckEdit = WorkModel.anyChecked(workModels);
			// 验证是否选中正确答案且无多选情况
			boolean allSelected = true;
			// Correct only when the counts match and every correct id is found in the selection
			// string; with correct ids {3,5}, choosing 5 then 3 is correct, while choosing just 3
			// fails the length check.
			if (model.getAnswerId().length == model.getSelectedId().length) {
				for (String answerId : model.getAnswerId()) {
					if (model.getSelectedIdString().indexOf(answerId) == -1) {
						allSelected = false;
						break;
					}
				}
				if (allSelected) {
					model.setCorrect(true);
				} else {
					model.setCorrect(false);
				}
			} else {
				model.setCorrect(false);
			}
		}
	};

	/**
	 * 上一页
	 */
	View.OnClickListener previousOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
	};
	/**
	 * 下一页
	 */
	View.OnClickListener nextOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tag 0 means move to the next page; tag 1, set on the last page, starts the submit
			// path.
			if (Integer.valueOf(v.getTag().toString()) == 0) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			} else {
				// 在没有完成作答情况提示
				verifySubmit();
			}
		}
	};

	/**
	 * 验证是否有作答没有
	 */
	void verifySubmit() {
		// In review modes there is nothing to submit, so the last page just returns to the result
		// page.
		if (mainAcivity.getEditType() != EditType.answer) {
			mainAcivity.toResult();
			return;
		}

		if (isCheckEdit || isRadioEdit) {
			// The first unanswered question opens a confirmation dialog and returns, so only one
			// dialog appears; submit runs only if the user confirms.
			for (WorkModel workModel : workModels) {
				// 没答完整
				if (workModel.getSelectedIdString().length() == 0) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							getActivity())
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle("提示！")
							.setMessage("您还未完整答题，是否提交？")
							// 确定 按钮监听器
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											submit();
										}
									})
							// 取消按钮监听器
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();
					alertDialog.show();
					// 跳出循环
					return;
				}
			}
			// Reached only when every question has a selection.
			submit();

		} else {
			Toast.makeText(getActivity(), "最少做一题才能提交！", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Scores locally: sums the score of each correct model and counts them. Radio and check
	 * answers keep the selected-id string; judgment maps "1" to "Y" and anything else to "N".
	 */
	void submit() {
		answers = new ArrayList<Answer>();
		score = 0;
		correctCount = 0;
		for (WorkModel model : workModels) {
			if (model.isCorrect()) {
				score += model.getScoreAmount();
				correctCount++;
			}
			if (model.getSelectedIdString().length() != 0) {
				Answer answer = new Answer();
				answer.setId(model.getId());
				if (model.getHeadingType() == HeadingType.radio) {
					answer.setAnswer(model.getSelectedIdString());
				} else if (model.getHeadingType() == HeadingType.check) {
					answer.setAnswer(model.getSelectedIdString());
				} else {
					if (model.getSelectedIdString().equals("1")) {
						answer.setAnswer("Y");
					} else {
						answer.setAnswer("N");
					}
				}

				answers.add(answer);
			}
		}
		// The service call runs off the UI thread and receives the correct count and score
		// computed above.
		new Thread() {
			@Override
			public void run() {
				final ExerResult exerResult = service.submitExer(
						mainAcivity.getCourseId(),
						mainAcivity.getCourseWareId(), correctCount, score,
						mainAcivity.getType());

				// A non-null message is treated as failure: it is shown as a toast and the
				// fragment stays on the question page.
				if (exerResult.getMessage() != null) {
					mainAcivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mainAcivity, exerResult.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// Success: the max scoring average and courseware id are returned to the
					// caller through the activity result.
					Intent intent = new Intent();
					intent.putExtra(extra_result_score,exerResult.getMaxScoringAverage() );
					intent.putExtra("wareId",mainAcivity.getCourseWareId());
					mainAcivity.setResult(Activity.RESULT_OK, intent);
					// 保存新的类型和版本号方便下次进入进行复练工作
					if (workModels.size() > 0) {
						// The returned type and version are kept on the first model, guarded
						// against an empty list, before the models are saved.
						workModels.get(0).setWareType(exerResult.getType());
						workModels.get(0).setVersion(exerResult.getVersion());
					}
					// Models are saved before the result page is shown, and the result fragment
					// receives the server result after toResult.
					mainAcivity.saveWorkModels(workModels);
					// 将结果跳转到最终结果页面
					mainAcivity.toResult();
					((ExerciseResultFragment) manager.findFragmentByTag("result"))
							.init(exerResult);
				}

			};
		}.start();
	}

	/**
	 * viewPage适配器
	 * 
	 */
	class ViewPageAdapter extends PagerAdapter {
		/**
		 * The same list object as the fragment's field, so getCount follows its changes.
		 */
		List<View> list;

		public ViewPageAdapter(List<View> list) {
			this.list = list;
		}

		public ViewPageAdapter() {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is added to the container when the pager asks for its position.
			container.addView(list.get(position), 0);// 添加页卡
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);// 删除页卡

		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on each
			// notifyDataSetChanged, which lets onHiddenChanged replace the pages.
			return POSITION_NONE;
		}
	}
}
