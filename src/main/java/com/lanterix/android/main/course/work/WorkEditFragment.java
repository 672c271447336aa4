/*
 * Shows a course homework as swipeable question pages and collects the student's answers for
 * submission. On activity creation, a background thread loads the exercise model. It then builds
 * one WorkModel per exercise, holding the correct answer ids and score, and inflates one page per
 * exercise into the list behind the ViewPager adapter. Radio, check box and text listeners find
 * their WorkModel by the question index stored in view tags and write the selection into it. The
 * next button's tag switches it between paging (0) and submitting (1). Submitting checks
 * completeness, scores choice questions locally, sends the answers on a worker thread and passes
 * the result to the "result" fragment.
 */
package com.lanterix.android.main.course.work;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.main.course.exercise.ExerciseMainActivity;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.Addition;
import com.lanterix.android.service.course.course.model.Answer;
import com.lanterix.android.service.course.course.model.Exercise;
import com.lanterix.android.service.course.course.model.ExerciseModel;
import com.lanterix.android.service.course.course.model.Homework;
import com.lanterix.android.service.course.course.model.HomeworkResult;
import com.lanterix.android.service.course.course.model.WorkModel;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.ContextUtil;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.util.PopupMessage;

import java.util.ArrayList;
import java.util.List;

public class WorkEditFragment extends BaseFragment {

	private FragmentManager manager;

	private ViewPager viewPager;
	private ViewPageAdapter pageAdapter;
	private ImageView previous;
	private ImageView next;
	private PopupMessage popupMessage;
	/**
	 * Read from the "workId" intent extra (0 when absent) and passed with courseId to both
	 * getExercise and submitHomework.
	 */
	private int woriId;
	private CourseService myGroupService = CourseServiceImpl.getInstance();
	/**
	 * Page views in question order; the same list object is shared with ViewPageAdapter, so
	 * changes here reach the pager once notifyDataSetChanged is called.
	 */
	private ArrayList<View> list;
	LayoutInflater inflater;
	private View itemView;
	/**
	 * 15 dp converted to pixels once on attach; used for the margins and padding of generated
	 * radio buttons and check boxes.
	 */
	private int dip_15;
	private int courseId;
	/**
	 * Set to true by any radio group change and cleared only when pages are rebuilt in
	 * onHiddenChanged; together with isCheckEdit it gates submission of non-text homework.
	 */
	boolean isRadioEdit;// 单/判选择题是否有按动
	List<Answer> answers;// 答案集
	/**
	 * Recomputed from WorkModel.anyChecked on every check box change, so unticking every box
	 * clears it again.
	 */
	boolean isCheckEdit;
	private WorkMainAcivity mainAcivity;

	/** 题得分总额 */
	int totalScore;

	boolean type = false;

	/**
	 * Filled by submit and sent to the service as the achieved score and correct (or answered)
	 * count.
	 */
	int score;
	int correctCount;
	/**
	 * Per-type question counts filled by ininWorkModel; getView subtracts them from the overall
	 * index, so per-type numbering matches only when exercises arrive grouped as radio, then
	 * check, then judgment.
	 */
	int radioSize;
	int checkSize;
	int judgmentSize;

	/**
	 * One model per exercise, at the same index as the exercise and its page; listeners reach a
	 * model only through the index stored in a view tag.
	 */
	List<WorkModel> workModels = new ArrayList<WorkModel>();
	private List<Exercise> exercise = new ArrayList<Exercise>();
	/**
	 * When true, onHiddenChanged discards all selections and rebuilds the pages in fresh-answer
	 * mode each time the fragment is shown again.
	 */
	private boolean isInitAnswer = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.manager = getFragmentManager();
		this.popupMessage = new PopupMessage(activity);
		this.woriId = activity.getIntent().getIntExtra("workId", 0);
		this.courseId = activity.getIntent().getIntExtra("courseId", 0);
		// The host must be a WorkMainAcivity or this cast throws ClassCastException; the fragment
		// uses its cached model, title bar and temp-model storage throughout.
		mainAcivity = (WorkMainAcivity) activity;
		dip_15 = ContextUtil.dipTopx(mainAcivity, 15);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so getView and the button factories can inflate pages later on the UI thread, long
		// after onCreateView returns.
		this.inflater = inflater;

		return inflater.inflate(R.layout.wkt_exercise_edit_fragment, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hands the current models to the host so the next load can restore them in continueAnswer
		// mode.
		mainAcivity.saveTempWorkModels(workModels);
	}

	/**
	 * Fills the explanation panel and turns the title bar's left button into a toggle that fades
	 * the panel in over 600 ms or out over 400 ms.
	 */
	private void initExplain(String content) {
		try {
			final RelativeLayout eView = (RelativeLayout) getView().findViewById(R.id.exercise_edit_explain);
			TextView titleTv = (TextView) eView.findViewById(R.id.explain_title);
			TextView contentTv = (TextView) eView.findViewById(R.id.explain_content);									
			// Blank or whitespace-only content shows a placeholder title and leaves the content
			// text as inflated.
			if (content == null || content.trim().length() == 0) {							
				titleTv.setText("暂无说明！");
			} else {
				titleTv.setText("作业说明：");							
				contentTv.setText(content);
			}

			mainAcivity.getTitlebar().getLeftBtn().setImageResource(R.drawable.wkt_titlebar_detail);
			mainAcivity.getTitlebar().getLeftBtn().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (eView.getVisibility() == View.INVISIBLE) {

						ObjectAnimator anim = ObjectAnimator.ofFloat(eView, "alpha", 1);
						anim.setDuration(600);
						anim.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {
								// Made visible at the start of the fade-in, and made invisible
								// only at the end of the fade-out, so the panel shows for the
								// whole animation.
								eView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animator arg0) {

							}

							@Override
							public void onAnimationEnd(Animator arg0) {
							}

							@Override
							public void onAnimationCancel(Animator arg0) {

							}

						});
						anim.start();
					} else {
						ObjectAnimator anim = ObjectAnimator.ofFloat(eView, "alpha", 0);
						anim.setDuration(400);
						anim.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {

							}

							@Override
							public void onAnimationRepeat(Animator arg0) {

							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								eView.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onAnimationCancel(Animator arg0) {

							}

						});
						anim.start();
					}

				}

			});
			// The toggle button is shown only while this fragment is not hidden.
			if(this.isHidden()){
				mainAcivity.getTitlebar().getLeftBtn().setVisibility(View.INVISIBLE);
			}else{
				mainAcivity.getTitlebar().getLeftBtn().setVisibility(View.VISIBLE);				
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, so the panel and button may be left partly
			// set up.
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			RelativeLayout eView = (RelativeLayout) getView().findViewById(R.id.exercise_edit_explain);
			// Sets alpha to 0 so the first toggle's fade toward 1 starts from transparent;
			// INVISIBLE matches the state the toggle checks for.
			ObjectAnimator anim = ObjectAnimator.ofFloat(eView, "alpha", 0, 0);
			anim.start();
			eView.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		previous = (ImageView) getView().findViewById(R.id.exercise_edit_previous_iv);
		// Paging starts on the first question, which has nothing before it.
		previous.setVisibility(View.INVISIBLE);
		previous.setOnClickListener(previousOnClickListener);
		next = (ImageView) getView().findViewById(R.id.exercise_edit_next_iv);
		next.setOnClickListener(nextOnClickListener);
		viewPager = (ViewPager) getView().findViewById(R.id.exercise_edit_VP);
		viewPager.setOnPageChangeListener(onPageChangeListener);

		// The loading dialog stays up until the loader thread finishes, whether or not any data
		// arrived.
		popupMessage.setShowDialog(true);
		list = new ArrayList<View>(20);
		pageAdapter = new ViewPageAdapter(list);
		viewPager.setAdapter(pageAdapter);
		// Service calls run off the UI thread; every view change is posted back with
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				// The host's cached model is preferred; the service is asked only when the host
				// has none.
				ExerciseModel em = mainAcivity.getEm();
				if (em == null) {
					em = myGroupService.getExercise(courseId, woriId);
				}
				final Homework hw;
				if (em == null) {
					hw = null;
				} else {
					hw = em.getHomework();
				}
				if (hw != null) {
					mainAcivity.runOnUiThread(new Runnable() {
						public void run() {
							mainAcivity.setTitleName(hw.getTitle());
							initExplain(hw.getDescribe());
						}
					});
				}

				exercise.clear();
				// A null model leaves exercise null, which skips both model building and page
				// building.
				exercise = (em != null) ? em.getExercises() : null;
				if (exercise != null) {
					// Models are built on this thread before the UI runnable reads them, because
					// getView needs workModels.size() and the type counters.
					ininWorkModel(exercise, hw != null ? hw.getAnswer() : null);
				}

				if (exercise != null && !exercise.isEmpty()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Saved models from an earlier pause take precedence over the freshly
							// built ones.
							List<WorkModel> tempWorkModels = mainAcivity.getTempWorkModels();

							if (tempWorkModels != null && !tempWorkModels.isEmpty()) {
								workModels.clear();
								// Replaces the list with the host's saved one, so listeners write
								// into the same objects that onPause saves again.
								workModels = tempWorkModels;
								if (hw != null)
									hw.getAnswer();
								list.clear();
								for (int j = 0; j < exercise.size(); j++) {
									// continueAnswer mode pre-checks each option from the restored
									// selection string.
									list.add(getView(exercise.get(j), j, ExerciseMainActivity.EditType.continueAnswer, null));
									pageAdapter.notifyDataSetChanged();
								}
								// Scans backward for the last question with a selection and opens
								// it; with nothing answered the pager stays on the first page.
								for (int i = workModels.size() - 1; i >= 0; i--) {
									if (!workModels.get(i).getSelectedIdString().equals("")) {
										viewPager.setCurrentItem(i, true);
										break;
									}
								}
							} else {

								for (int i = 0; i < exercise.size(); i++) {
									list.add(getView(exercise.get(i), i, ExerciseMainActivity.EditType.answer, null));
									pageAdapter.notifyDataSetChanged();
								}
							}
							// With a single question, onPageSelected never switches the next
							// button to submit, so it is done here: tag 1 makes the next click
							// call verifySubmit.
							if (exercise.size() == 1) {
								next.setImageResource(R.drawable.wkt_titlebar_ok);
								next.setTag(1);
								previous.setVisibility(View.INVISIBLE);
							}
						}

					});
				}
				popupMessage.setShowDialog(false);
			}
		}.start();
	}

	/**
	 * 初始化作业信息
	 * 
	 * @param exercise
	 * @param answers
	 */

	private void ininWorkModel(List<Exercise> exercise, List<Answer> answers) {

		// Appends one model per exercise and adds to the type counters and totalScore, so callers
		// that rebuild must clear workModels and the counters first.
		for (int i = 0; i < exercise.size(); i++) {
			WorkModel model = new WorkModel();

			// Type codes: 0 single choice, 1 multiple choice, 2 true/false, 10 fill-in; any other
			// code gets only its score and id.
			if (exercise.get(i).getType() == 0) {
				model.setHeadingType(WorkModel.HeadingType.radio);
				radioSize++;
				for (Answer asq : exercise.get(i).getAnswer()) {
					// Each option whose flag is "Y" is passed to setAnswerId as a correct id.
					if (asq.getAnswer().equals("Y")) {
						model.setAnswerId(asq.getId() + "", WorkModel.HeadingType.radio);
					}
				}
			} else if (exercise.get(i).getType() == 1) {
				model.setHeadingType(WorkModel.HeadingType.check);
				checkSize++;
				for (Answer asq : exercise.get(i).getAnswer()) {
					if (asq.getAnswer().equals("Y")) {
						model.setAnswerId(asq.getId() + "", WorkModel.HeadingType.check);
					}
				}
			} else if (exercise.get(i).getType() == 2) {
				model.setHeadingType(WorkModel.HeadingType.judgment);
				judgmentSize++;
				// The first answer's flag picks "1" (true) or "0" (false), matching the view ids
				// given to the true and false buttons in getView. It is stored as radio type so
				// radioOnChangeListener can compare checkedId against it.
				if (exercise.get(i).getAnswer().get(0).getAnswer().equals("Y")) {
					model.setAnswerId("1", WorkModel.HeadingType.radio);
				} else {
					model.setAnswerId("0", WorkModel.HeadingType.radio);
				}
			} else if (exercise.get(i).getType() == 10) {// 填空题
				// Uses the homework's saved answer at the same index, or else the answers kept
				// from the last submit. An index past the end is caught and printed, leaving this
				// model without an answer.
				try {
					if (answers != null) {
						model.setAnswer(answers.get(i));
					} else if (this.answers != null) {
						model.setAnswer(this.answers.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Adds up the full marks available; setScoreAmount keeps each question's share for
			// scoring in submit.
			totalScore += exercise.get(i).getScore();
			model.setScoreAmount(exercise.get(i).getScore());
			model.setId(exercise.get(i).getId());
			workModels.add(model);
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Rebuilds from the exercise list already loaded, with no service call, and then returns
		// to the first page.
		if (!hidden) {
			
			if (isInitAnswer()) {

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						list.clear();
						// The pager is told the list is empty and its child views are removed
						// before the models are reset, so no stale page stays attached.
						viewPager.getAdapter().notifyDataSetChanged();
						viewPager.removeAllViews();
						workModels.clear();
						// Counters are zeroed so ininWorkModel recounts from scratch; passing null
						// answers makes fill-in models fall back to this.answers.
						radioSize = checkSize = judgmentSize = 0;
						ininWorkModel(exercise, null);
						if (exercise != null && !exercise.isEmpty()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < exercise.size(); i++) {
										list.add(getView(exercise.get(i), i, ExerciseMainActivity.EditType.answer, null));
										pageAdapter.notifyDataSetChanged();
									}
									if (exercise.size() == 1) {
										next.setImageResource(R.drawable.wkt_titlebar_ok);
										next.setTag(1);
										previous.setVisibility(View.INVISIBLE);
									}
								}

							});
						}
						isCheckEdit = isRadioEdit = false;
					}

				});
				pageAdapter.notifyDataSetChanged();
				// After 200 ms, goes to page 0 and sets the next button from the page count:
				// submit (tag 1) for one page, paging (tag 0) otherwise.
				viewPager.postDelayed(new Runnable() {

					@Override
					public void run() {
						previous.setVisibility(View.INVISIBLE);
						viewPager.setCurrentItem(0);
						viewPager.postInvalidateDelayed(2000);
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
		}
		
	}

	/**
	 * Serves the prebuilt page views and only attaches or detaches them, so each page keeps its
	 * checked state while off screen.
	 */
	class ViewPageAdapter extends PagerAdapter {
		List<View> list;

		public ViewPageAdapter(List<View> list) {
			this.list = list;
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
			container.addView(list.get(position), 0);
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-instantiate every page on
			// notifyDataSetChanged, so clearing or refilling the list takes effect.
			return POSITION_NONE;
		}
	}

	/**
	 * Packs the arguments into the array stored as a view tag; listeners read [0] as the question
	 * index and [1] as the option id.
	 */
	private int[] createTag(int... param) {
		return param;
	}

	/**
	 *  创建答题view
	 * @param exercise 题目
	 * @param i  第几题
	 * @param type 答题方式：新答题或继续答题
	 * @param vg root
	 * @return  答题view
	 */

	@SuppressLint("NewApi")
	private View getView(Exercise exercise, int i, ExerciseMainActivity.EditType type, ViewGroup vg) {

		// With a null root, inflate returns the page root unattached; itemView is overwritten for
		// each page built.
		itemView = inflater.inflate(R.layout.wkt_exercise_edit_item_fragment, vg);

		TextView title = (TextView) itemView.findViewById(R.id.exercise_edit_item_title);
		ImageView title_iv = (ImageView) itemView.findViewById(R.id.exercise_edit_item_title_iv_mcampus);
		TextView type_tv = (TextView) itemView.findViewById(R.id.exercise_edit_item_type_tv);
		TextView amount = (TextView) itemView.findViewById(R.id.exercise_edit_item_scoreAmount);
		TextView groupSize = (TextView) itemView.findViewById(R.id.exercise_edit_item_groupSize);
		TextView groupIndex = (TextView) itemView.findViewById(R.id.exercise_edit_item_groupIndex);
		TextView index = (TextView) itemView.findViewById(R.id.exercise_edit_item_index);
		final EditText reply = (EditText) itemView.findViewById(R.id.exercise_edit_item_reply);
		final TextView reply_tips = (TextView) itemView.findViewById(R.id.exercise_edit_item_reply_tips);
		LinearLayout reply_ll = (LinearLayout) itemView.findViewById(R.id.exercise_edit_item_reply_ll);
		LinearLayout edit_ll = (LinearLayout) itemView.findViewById(R.id.exercise_edit_item_ll);
		RadioGroup radioGroup = (RadioGroup) itemView.findViewById(R.id.exercise_edit_item_radio_Group);
		LinearLayout checkBoxGroup = (LinearLayout) itemView.findViewById(R.id.exercise_edit_item_checkBox_group);
		// The total comes from workModels, so the models must exist before any page is built.
		index.setText("当前第" + (i + 1) + "题共" + workModels.size() + "题");

		if (exercise.getTitle() == null || exercise.getTitle().trim().length() == 0) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(exercise.getTitle());
		}
		try {
			// A missing resource raises an exception, which is printed; the image view is then
			// left as inflated.
			String url = exercise.getResourceUrl().getUrl();
			if (url == null || url.trim().length() == 0) {
				title_iv.setVisibility(View.GONE);
			} else {
				title_iv.setVisibility(View.VISIBLE);
				// The full URL is stored as the tag for the zoom click, and only the thumbnail is
				// loaded into the view.
				title_iv.setTag(exercise.getResourceUrl().getUrl());
				ImageLoader.getInstance().displayImage(exercise.getResourceUrl().getThumbnailUrl(), title_iv, BaseActivity.ImgLoaderOpts.error);
				title_iv.setOnClickListener(title_ivOnClickListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		amount.setText("本题" + exercise.getScore() + "分");
		List<Addition> addresses = exercise.getAddition();
		List<Answer> answers = exercise.getAnswer();

		if (exercise.getType() == 0) {// 单选题
			type_tv.setText("本题为单选题");
			groupSize.setText(radioSize + "");
			groupIndex.setText((i + 1) + "");
			// One radio button per option, whose view id is the option id, so checkedId in
			// radioOnChangeListener is the option id; dividers go between options, not after the
			// last one.
			for (int j = 0; j < addresses.size(); j++) {

				Addition adt = addresses.get(j);
				RadioButton radio = createRadioButton(null);
				radio.setId(adt.getId());
				radio.setText(adt.getDescription());

				if (type == ExerciseMainActivity.EditType.continueAnswer) {
					if (workModels.get(i).getSelectedIdString().equals(adt.getId() + "")) {
						radio.setChecked(true);
					} else {
						radio.setChecked(false);
					}
				}

				// The group tag holds only the question index, because the option comes from
				// checkedId.
				radioGroup.setTag(createTag(i));
				radioGroup.setOnCheckedChangeListener(radioOnChangeListener);
				radioGroup.addView(radio);
				if (j < addresses.size() - 1) {
					radioGroup.addView(createLine());
				}
			}
		} else if (exercise.getType() == 1) {// 多选题
			type_tv.setText("本题为多选题");
			groupSize.setText(checkSize + "");
			// For example, with 3 single-choice questions, overall question 5 (i = 4) shows as
			// multiple-choice number 2.
			groupIndex.setText((i + 1 - radioSize) + "");
			for (int j = 0; j < addresses.size(); j++) {
				Addition adt = addresses.get(j);
				CheckBox checkBox = createCheckBox(null);
				checkBox.setText(adt.getDescription());
				// Pairs the question index with the option id for checkBoxOnChangeListener.
				checkBox.setTag(createTag(i, adt.getId()));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(ContextUtil.dipTopx(mainAcivity, 10), 0, ContextUtil.dipTopx(mainAcivity, 10), 0);
				checkBox.setLayoutParams(params);

				checkBoxGroup.addView(checkBox);
				if (type == ExerciseMainActivity.EditType.continueAnswer) {
					if (workModels.get(i).getSelectedIdString().indexOf(adt.getId() + "") != -1) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				}
				// Attached only after the checked state is restored, so restoring does not record
				// a selection or change isCheckEdit.
				checkBox.setOnCheckedChangeListener(checkBoxOnChangeListener);

				if (j < addresses.size() - 1) {
					checkBoxGroup.addView(createLine());
				}
			}
		} else if (exercise.getType() == 2) {
			type_tv.setText("本题为判断题");
			groupSize.setText(judgmentSize + "");
			groupIndex.setText((i + 1 - radioSize - checkSize) + "");
			// Each answer adds one true/false pair with fixed ids 1 and 0, matching the "1"/"0"
			// correct ids from ininWorkModel.
			for (int j = 0; j < answers.size(); j++) {
				RadioButton rb_yes = createRadioButton(null);
				RadioButton rb_no = createRadioButton(null);
				rb_yes.setId(1);
				rb_no.setId(0);
				rb_no.setText("错");
				rb_yes.setText("对");
				radioGroup.addView(rb_yes);
				radioGroup.addView(createLine());
				radioGroup.addView(rb_no);

				if (type == ExerciseMainActivity.EditType.continueAnswer) {
					if (workModels.get(i).getSelectedIdString().equals("1")) {
						rb_yes.setChecked(true);
					} else if (workModels.get(i).getSelectedIdString().equals("0")) {
						rb_no.setChecked(true);
					} else {
						rb_yes.setChecked(false);
						rb_no.setChecked(false);
					}
				}
				radioGroup.setTag(createTag(i));
				radioGroup.setOnCheckedChangeListener(radioOnChangeListener);
			}
		} else if (exercise.getType() == 10) {// 填空
			// Fill-in numbering counts over all questions, and the score line is hidden.
			groupSize.setText(workModels.size() + "");
			groupIndex.setText((i + 1) + "");
			amount.setVisibility(View.INVISIBLE);
			reply_ll.setVisibility(View.VISIBLE);

			// Prefills from the model's Answer, which ininWorkModel must have set for this index.
			reply.setText(workModels.get(i).getAnswer().getAnswer());

			reply.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					temp = s;

					try {
						// Each keystroke is written into the model's Answer object, which submit
						// later sends as it is.
						workModels.get(i).getAnswer().setAnswer(s.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Keeps the remaining-count hint current and trims input past 300 characters.
					// At 301 characters with the cursor at the end, the character before the
					// cursor is deleted and the text reset. That reset fires this watcher again
					// with 300, which shows 0 remaining and stops.
					int limit = 300;
					int num = s.length();
					int left = limit - num;
					reply_tips.setText("剩余 " + (left) + " 字");
					selectionStart = reply.getSelectionStart();
					selectionEnd = reply.getSelectionEnd();
					if (temp.length() > limit) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						reply.setText(s);
						reply.setSelection(tempSelection);
					}
				}
			});
			edit_ll.setVisibility(View.GONE);
		}
		return itemView;

	}

	private View createLine() {
		// A full-width divider 0.7 dp tall placed between options.
		View view = new View(mainAcivity);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ContextUtil.dipTopx(mainAcivity, 0.7f)));
		view.setBackgroundResource(R.color.wkt_divider);
		return view;
	}

	@SuppressLint("NewApi")
	private RadioButton createRadioButton(ViewGroup vg) {
		// With a null root, inflate returns the RadioButton itself; RadioGroup layout params add
		// 15 dp side margins, and the padding is applied only on API 17 and up.
		RadioButton radio = (RadioButton) inflater.inflate(R.layout.wkt_radio_buton, vg);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(dip_15, 0, dip_15, 0);
		radio.setLayoutParams(layoutParams);
		radio.setMinHeight(ContextUtil.dipTopx(mainAcivity, 30));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			radio.setPadding(dip_15, dip_15, 0, dip_15);
		}
		radio.setGravity(Gravity.CENTER_VERTICAL);
		radio.setTextSize(16);

		return radio;
	}

	@SuppressLint("NewApi")
	private CheckBox createCheckBox(ViewGroup vg) {
		CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.wkt_checkbox_buton, vg);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			checkBox.setPadding(dip_15, dip_15, 0, dip_15);
		}
		return checkBox;
	}

	View.OnClickListener title_ivOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the zoom screen with the full image URL stored as the tag in getView.
			ToActivity.zoomImageViewActivity(mainAcivity, v.getTag().toString());
		}
	};

	/** CheckBox更改监听事件 */
	CompoundButton.OnCheckedChangeListener checkBoxOnChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Tag [index, option id]; unticking passes true as the removal flag to setSelectedId.
			int[] pm = (int[]) buttonView.getTag();
			int intdex = pm[0];
			String id = pm[1] + "";
			WorkModel model = workModels.get(intdex);
			model.setSelectedId(id, !isChecked, WorkModel.HeadingType.check);
			isCheckEdit = WorkModel.anyChecked(workModels);

			// Correct only when the selection count equals the answer count and every answer id
			// occurs in the selected string. With answers 3 and 5, ticking both is correct, while
			// ticking only 3 fails the count check.
			if (model.getAnswerId().length == model.getSelectedId().length) {
				for (String i : model.getAnswerId()) {
					if (model.getSelectedIdString().indexOf(i) == -1) {
						model.setCorrect(false);
						return;
					}
				}
				model.setCorrect(true);
			} else {
				model.setCorrect(false);
			}

		}
	};

	/** RadioGroup选择事件处理 */
	RadioGroup.OnCheckedChangeListener radioOnChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Replaces the question's selection with the checked id; correct when it equals the
			// first correct id, which for true/false is "1" or "0".
			isRadioEdit = true;

			int[] pm = (int[]) group.getTag();
			int intdex = pm[0];
			String id = checkedId + "";
			WorkModel model = workModels.get(intdex);
			model.setSelectedId(id, false, WorkModel.HeadingType.radio);
			if (model.getAnswerId()[0].equals(checkedId + "")) {
				model.setCorrect(true);
			} else {
				model.setCorrect(false);
			}

		}
	};
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The first-page branch wins even when it is also the last page, which is why the
			// loaders set submit mode for a single question.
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
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	View.OnClickListener previousOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
	};

	View.OnClickListener nextOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Tag 0 pages forward; any other tag, set to 1 on the last page, submits.
			if (Integer.valueOf(v.getTag().toString()) == 0) {

				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			} else {

				verifySubmit();
			}

		}
	};

	/** 提交验证 */
	void verifySubmit() {
		// Homework type 1 is checked by text answers and every other type by selections. At least
		// one answer is required; if any question is then unanswered, the user must confirm before
		// submitting.
		if (mainAcivity.getHomeworktType() != 1) {
			if (!isRadioEdit && !isCheckEdit) {
				Toast.makeText(getActivity(), "最少做一题才能提交！", Toast.LENGTH_SHORT).show();

				return;
			}
		} else {
			boolean isEdit = false;
			for (WorkModel model : workModels) {
				if (model.getAnswer().getAnswer() != null && model.getAnswer().getAnswer().length() != 0) {
					isEdit = true;
				}
			}
			if (!isEdit) {
				Toast.makeText(getActivity(), "最少答一题才能提交！", Toast.LENGTH_SHORT).show();

				return;
			}
		}
		// The first unanswered question stops the loop and shows the confirmation; with everything
		// answered, the submission goes straight through.
		for (WorkModel model : workModels) {

			if (mainAcivity.getHomeworktType() == 1) {
				if (model.getAnswer().getAnswer() == null || model.getAnswer().getAnswer().length() == 0) {
					undoneDialog();
					return;
				}
			} else if (model.getSelectedIdString().length() == 0) {
				undoneDialog();
				return;
			}
		}
		submit();

	}

	private void undoneDialog() {
		// Confirming submits anyway; cancelling only closes the dialog and leaves the answers as
		// they are.
		Dialog alertDialog = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示！").setMessage("您还未完整答题，是否提交？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				submit();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		alertDialog.show();
	}

	/**
	 * 提交作业
	 */
	void submit() {
		// Answers and counters start fresh on each call, so repeated submissions do not add up.
		answers = new ArrayList<Answer>();
		score = 0;
		correctCount = 0;

		for (WorkModel model : workModels) {
			// Type 0 is scored here: each correct model adds its score and one to correctCount,
			// and only answered questions are sent. True/false selections become "Y" for "1" and
			// "N" otherwise.
			if (mainAcivity.getHomeworktType() == 0) {
				if (model.isCorrect()) {
					score += model.getScoreAmount();

					correctCount++;
				}

				if (model.getSelectedIdString().length() != 0) {// 过滤无答案

					Answer a = new Answer();
					a.setId(model.getId());

					if (model.getHeadingType() == WorkModel.HeadingType.radio) {// 单选题
						a.setAnswer(model.getSelectedIdString());
					} else if (model.getHeadingType() == WorkModel.HeadingType.check) {
						a.setAnswer(model.getSelectedIdString());// 多选
					} else {
						if (model.getSelectedIdString().equals("1")) {
							a.setAnswer("Y");
						} else {
							a.setAnswer("N");
						}
					}

					answers.add(a);
				}

			} else {
				// For other types, correctCount counts non-empty text answers, while every model's
				// Answer is sent, including empty ones.
				Answer aw = model.getAnswer();
				if (aw.getAnswer() != null && aw.getAnswer().length() > 0) {
					correctCount++;
				}

				answers.add(model.getAnswer());
			}

		}
		new Thread() {
			public void run() {
				// The last argument is the number of answered questions for type 0 and the
				// non-empty text count otherwise.
				final HomeworkResult homeworkResult = myGroupService.submitHomework(courseId, woriId, correctCount, score, answers,
						mainAcivity.getHomeworktType() == 0 ? answers.size() : correctCount);
				// A non-null message is treated as a failure and shown as a toast; the answers
				// stay in place so the user can submit again.
				if (homeworkResult.getMessage() != null) {
					mainAcivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mainAcivity, homeworkResult.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});

				} else {
					// 非选择题作业隐藏键盘
					if (mainAcivity.getHomeworktType() != 0) {
						InputMethodUtil.hideInputMethod(getActivity());
					}

					mainAcivity.showResult();

					if (mainAcivity.getHomeworktType() == 1) {

						// For type 1, the answers are rebuilt from all models, so a later rebuild
						// in onHiddenChanged can prefill the fill-in answers from this.answers.
						answers.clear();

						for (int i = 0; i < workModels.size(); i++) {

							answers.add(workModels.get(i).getAnswer());

						}

					}
					// Saved temp models are dropped only after a successful submit, and the result
					// is then passed to the fragment tagged "result".
					mainAcivity.delTempWorkModels();
					((WorkResultFragment) manager.findFragmentByTag("result")).init(homeworkResult);
				}
			}
		}.start();
	}

	/**
	 * Read by onHiddenChanged to decide whether showing the fragment again starts the homework
	 * from scratch.
	 */
	public boolean isInitAnswer() {
		return isInitAnswer;
	}

	public void setInitAnswer(boolean isInitAnswer) {
		this.isInitAnswer = isInitAnswer;
	}

}
