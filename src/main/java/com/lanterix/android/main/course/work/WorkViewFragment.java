/*
 * Shows a homework read-only in a swipeable pager, with one page per exercise. A background thread
 * reads the host activity's exercise model. ininWorkModel turns each exercise into a WorkModel
 * that holds its correct answer ids and counts the question kinds. getView then builds each page
 * on the UI thread, showing correct options in red and the submitted choices as checked. The left
 * title-bar button fades a description panel in and out, and the arrows and page listener keep the
 * arrows and the next button's tag in step with the current page.
 */
package com.lanterix.android.main.course.work;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.service.course.course.model.Addition;
import com.lanterix.android.service.course.course.model.Answer;
import com.lanterix.android.service.course.course.model.Exercise;
import com.lanterix.android.service.course.course.model.ExerciseModel;
import com.lanterix.android.service.course.course.model.Homework;
import com.lanterix.android.service.course.course.model.WorkModel;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.ContextUtil;
import com.lanterix.android.util.PopupMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The host must be a WorkViewAcivity: onAttach casts to it, and its exercise model and title bar
 * are used throughout.
 */
public class WorkViewFragment extends BaseFragment {

	/**
	 * Shown as a loading dialog while exercises are read, and turned off at the end of the worker
	 * thread.
	 */
	private PopupMessage popupMessage;
	
	private ViewPageAdapter pageAdapter;
	private ViewPager viewPager;
	/**
	 * Page views in exercise order. The adapter holds this same list object, so adding to it and
	 * then calling notifyDataSetChanged adds pages.
	 */
	private ArrayList<View> list;
	private WorkViewAcivity mainAcivity;
	private ImageView previous,next;
	/**
	 * Only when this is set through setInitAnswer does showing the fragment again rebuild the
	 * pages.
	 */
	private boolean isInitAnswer=false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		popupMessage = new PopupMessage(activity);
		mainAcivity=(WorkViewAcivity) activity;
		// 15dp converted to pixels once here, then reused as margin and padding by
		// createRadioButton and createCheckBox.
		dip_15=ContextUtil.dipTopx(mainAcivity, 15);
	}
	/**
	 * Kept from onCreateView for getView and the button factories, so those can only run after
	 * onCreateView.
	 */
	LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater=inflater;
		return inflater.inflate(R.layout.wkt_exercise_edit_fragment,
				container, false);
	}
	
	/**
	 * Fills the description panel and wires the title bar's left button to toggle it, so it must
	 * run on the UI thread. Blank or whitespace-only content shows only the fallback title. Any
	 * exception, such as a missing view, is printed and skipped.
	 */
	private void initExplain(final String content) {
		try{
		final RelativeLayout eView=(RelativeLayout) getView()
				.findViewById(R.id.exercise_edit_explain);
		TextView title = (TextView) eView.findViewById(R.id.explain_title);
		TextView contentTv = (TextView) eView.findViewById(R.id.explain_content);
		if (content != null && content.trim().length() != 0) {
			title.setText("作业说明：");
			contentTv.setText(content);
		}else{
			title.setText("暂无说明！");
		}

		mainAcivity.getTitlebar().getLeftBtn()
				.setImageResource(R.drawable.wkt_titlebar_detail);

		mainAcivity.getTitlebar().getLeftBtn()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An INVISIBLE panel fades in over 600 ms and is made VISIBLE as the fade
						// starts. A visible one fades out over 400 ms and becomes INVISIBLE only
						// when the fade ends, so the fade-out still draws.
						if (eView.getVisibility() == View.INVISIBLE) {

							// With a single value, ofFloat animates from the current alpha, which
							// onActivityCreated set to 0.
							ObjectAnimator anim = ObjectAnimator.ofFloat(
									eView, "alpha", 1f);
							anim.setDuration(600);
							anim.addListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(
										Animator animation) {
									eView.setVisibility(View.VISIBLE);
								
								}

								@Override
								public void onAnimationRepeat(
										Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {

								}

								@Override
								public void onAnimationCancel(
										Animator animation) {

								}
							});
							anim.start();
						} else {

							ObjectAnimator anim = ObjectAnimator.ofFloat(
									eView, "alpha", 0f);
							anim.setDuration(400);
							anim.addListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(
										Animator animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animator animation) {

								}

								@Override
								public void onAnimationEnd(
										Animator animation) {
									eView.setVisibility(View.INVISIBLE);

								}

								@Override
								public void onAnimationCancel(
										Animator animation) {

								}
							});
							anim.start();
						}
					}
				});
		// The button belongs to the activity's shared title bar, so its visibility follows this
		// fragment's hidden state.
		if(isHidden())
			mainAcivity.getTitlebar().getLeftBtn()
              .setVisibility(View.INVISIBLE);
       else
    	   mainAcivity.getTitlebar().getLeftBtn()
           .setVisibility(View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try{
		final RelativeLayout eView=(RelativeLayout) getView()
				.findViewById(R.id.exercise_edit_explain);
		// The zero-to-zero animation pins the panel's alpha at 0, so the later one-value fade-in
		// starts fully transparent.
		ObjectAnimator anim =ObjectAnimator.ofFloat(
				eView, "alpha", 0f,0f);
		anim.start();
		// INVISIBLE matches the check in the toggle listener, so the first tap fades the panel in.
		eView.setVisibility(View.INVISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
		previous = (ImageView) getView().findViewById(R.id.exercise_edit_previous_iv);
		// The pager opens on page 0 and onPageSelected does not fire for that first page, so the
		// previous arrow is hidden here.
		previous.setVisibility(View.INVISIBLE);
		previous.setOnClickListener(previousOnClickListener);
		next = (ImageView) getView().findViewById(R.id.exercise_edit_next_iv);
		next.setOnClickListener(nextOnClickListener);
		viewPager = (ViewPager) getView().findViewById(R.id.exercise_edit_VP);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	
		
		popupMessage.setShowDialog(true);

		list = new ArrayList<View>(20);
		pageAdapter = new ViewPageAdapter(list);
		viewPager.setAdapter(pageAdapter);
		
		// Reads the model off the UI thread. Every view change is posted back through
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {

				Homework hw = null;
				final ExerciseModel em = mainAcivity.getEm();
				if (em != null) {
					hw = em.getHomework();
				}
				if (hw != null) {
                    final  Homework homework=hw;
					mainAcivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mainAcivity.setTitleName(homework.getTitle());
							
							initExplain(homework.getDescribe());
						}
					});
					// Submitted answers. getView matches them to exercises by id.
					choice = hw.getAnswer();
				}

				// clear() empties the list held so far. The field then points at the model's own
				// list, or at null when there is no model.
				exercise.clear();
				exercise = em != null ? em.getExercises() : null;

                // Must finish before pages are built, because getView reads workModels by index
                // and uses the per-kind counters.
                ininWorkModel(exercise, hw != null ? hw.getAnswer() : null);

				if (exercise != null && !exercise.isEmpty()) {

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							for (int i = 0; i < exercise.size(); i++) {
								
								list.add(WorkViewFragment.this.getView(
										exercise.get(i), i,null));
								pageAdapter.notifyDataSetChanged();
							}
							// With one page no later page is ever selected, so next is hidden and
							// tagged 1 (cannot advance) here.
							if(exercise.size()==1){
								next.setVisibility(View.INVISIBLE);
								next.setTag(1);
								previous.setVisibility(View.INVISIBLE);
							}
						

						}
					});
				}
				// The dialog is turned off whether or not any exercises were found.
				popupMessage.setShowDialog(false);
			}
		}.start();

	}
    
	/**
	 * Appends one WorkModel per exercise in the same order, so workModels.get(i) belongs to page
	 * i. It adds to radioSize, checkSize, judgmentSize and totalScore without resetting them, so a
	 * rebuild must zero the kind counters first. A null list adds nothing.
	 */
	private void ininWorkModel(List<Exercise> exercise,List<Answer> answers){
        if (exercise == null) {
            return;
        }
        for (int i = 0; i < exercise.size(); i++) {
            WorkModel model=new WorkModel();
            // Single choice: each answer flagged "Y" is stored as a correct option id, converted
            // to a string.
            if (exercise.get(i).getType() == 0) {
                model.setHeadingType(WorkModel.HeadingType.radio);
                radioSize++;
                for (Answer answer : exercise.get(i).getAnswer()) {
                    if (answer.getAnswer().equals("Y")) {
                        model.setAnswerId(answer.getId() + "", WorkModel.HeadingType.radio);
                    }
                }


            } else if (exercise.get(i).getType() == 1) {
                model.setHeadingType(WorkModel.HeadingType.check);
                checkSize++;
                // Multiple choice: every "Y" answer id is passed in, and getView later compares
                // each option against all ids from getAnswerId.
                for (Answer answer : exercise.get(i).getAnswer()) {
                    if (answer.getAnswer().equals("Y")) {
                        model.setAnswerId(answer.getId() + "", WorkModel.HeadingType.check);

                    }
                }


            } else if (exercise.get(i).getType() == 2) {
                model.setHeadingType(WorkModel.HeadingType.judgment);
                judgmentSize++;
                // 判断题：正确答案 "Y" 记为 "1"，否则记为 "0"
                if (exercise.get(i).getAnswer().get(0).getAnswer().equals("Y")) {
                    // Stored with the radio kind. getView compares the first stored id with "1"
                    // and "0" to colour the 对/错 buttons.
                    model.setAnswerId("1", WorkModel.HeadingType.radio);
                } else {
                    model.setAnswerId("0", WorkModel.HeadingType.radio);
                }

            }else if(exercise.get(i).getType()==10){
                // Text answers are picked by exercise index i, so the answer list must line up
                // with the exercises. For example, with 5 exercises and 3 answers, i=4 throws, the
                // exception is printed, and that model keeps no answer.
                try{
                if(answers!=null)
                   model.setAnswer(answers.get(i));
                else if(this.answers!=null)
                    model.setAnswer(this.answers.get(i));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
             // Every kind, text questions included, adds its score to the total.
             totalScore+=exercise.get(i).getScore();
            model.setScoreAmount(exercise.get(i).getScore());
            model.setId(exercise.get(i).getId());
            this.workModels.add(model);
        }


    }
	View.OnClickListener title_ivOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the full image URL set in getView, while the view itself displays the
			// thumbnail.
			ToActivity.zoomImageViewActivity(mainAcivity, v.getTag().toString());

		}
	};
	boolean isCheckEdit;
	boolean isRadioEdit;
    /**
     * Per-kind counts filled by ininWorkModel. getView shows them as group sizes and subtracts
     * them to number a question within its kind.
     */
    int radioSize,checkSize,judgmentSize,score,correctCount,totalScore;

    private View itemView;
	List<Answer> answers;

	boolean type;
	//作业数据
	List<WorkModel> workModels = new ArrayList<>();
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Rebuilds every page each time the fragment is shown again after answers were
		// initialised. The counters are zeroed first because ininWorkModel adds to them. The
		// submitted answers (choice) fill the text questions again, as on the first load.
		if (!hidden&&isInitAnswer()) {
			// onHiddenChanged runs on the main thread, so runOnUiThread runs this runnable and the
			// nested one at once, before the delayed reset below.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {


					list.clear();
                    viewPager.getAdapter().notifyDataSetChanged();
					// Detaches the old pages. Because getItemPosition returns POSITION_NONE, the
					// pager re-instantiates the pages from the rebuilt list.
					viewPager.removeAllViews();
					workModels.clear();
                    radioSize=0;
                    checkSize=0;
                    judgmentSize=0;

					ininWorkModel(exercise,choice);

					if (exercise != null && !exercise.isEmpty()) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {

								for (int i = 0; i < exercise.size(); i++) {

									list.add(WorkViewFragment.this.getView(
											exercise.get(i), i,null));
									pageAdapter.notifyDataSetChanged();
								}
								if(exercise.size()==1){
									next.setVisibility(View.INVISIBLE);
									next.setTag(1);
									previous.setVisibility(View.INVISIBLE);
								}
							}
						});
					}
					isCheckEdit = false;
					isRadioEdit = false;
				}
			});
			pageAdapter.notifyDataSetChanged();

			// The 200 ms delay lets the rebuilt pages attach first. The arrows and tag are then
			// set here directly, since onPageSelected may not fire when the pager is already on
			// page 0.
			viewPager.postDelayed(new Runnable() {

				@Override
				public void run() {
					previous.setVisibility(View.INVISIBLE);
					viewPager.setCurrentItem(0);
					viewPager.postInvalidateDelayed(2000);

					if(list.size()==1){
						next.setVisibility(View.INVISIBLE);
						next.setTag(1);
					}else{
						// Tag 0 lets the next arrow advance.
						next.setTag(0);
					}
				}
			}, 200);
		}

	}

    private  int dip_15;
	/**
	 * Packs ints into an array for view tags: [page] on radio groups and [page, option id] on
	 * check boxes.
	 */
	private int[] createTag(int... values) {
		return values;
	}

	/**
	 * Submitted answers, matched to an exercise by id. Their form depends on the kind: an option
	 * id for single choice, comma-separated ids for multiple choice, "Y"/"N" for judgment.
	 */
	private List<Answer> choice;

	/**
	 * Builds the read-only page for the exercise at position i. Both callers pass a null parent,
	 * so inflate returns the page root unattached. itemView is overwritten on every call.
	 */
	private View getView(Exercise exercise, int i,ViewGroup parent) {
		itemView=inflater.inflate(R.layout.wkt_exercise_edit_item_fragment, parent);
		TextView title = (TextView) itemView.findViewById(R.id.exercise_edit_item_title);
		ImageView title_iv = (ImageView) itemView.findViewById(R.id.exercise_edit_item_title_iv_mcampus);
		TextView type = (TextView) itemView.findViewById(R.id.exercise_edit_item_type_tv);
		TextView amount = (TextView) itemView.findViewById(R.id.exercise_edit_item_scoreAmount);
		TextView groupSize = (TextView) itemView.findViewById(R.id.exercise_edit_item_groupSize);
		TextView groupIndex = (TextView) itemView.findViewById(R.id.exercise_edit_item_groupIndex);
		TextView index=(TextView) itemView.findViewById(R.id.exercise_edit_item_index);
		EditText reply=(EditText)itemView.findViewById(R.id.exercise_edit_item_reply);
		TextView reply_tips=(TextView)itemView.findViewById(R.id.exercise_edit_item_reply_tips);
		LinearLayout reply_ll=(LinearLayout) itemView.findViewById(R.id.exercise_edit_item_reply_ll);
		LinearLayout edit_ll=(LinearLayout) itemView.findViewById(R.id.exercise_edit_item_ll);
		RadioGroup radioGroup = (RadioGroup) itemView.findViewById(R.id.exercise_edit_item_radio_Group);
		LinearLayout checkBoxGroup = (LinearLayout) itemView.findViewById(R.id.exercise_edit_item_checkBox_group);
		// The page count shown is workModels.size(), so ininWorkModel must already have run.
		index.setText("当前第"+(i+1)+"题共"+workModels.size()+"题");
		if (exercise.getTitle() != null
				&& exercise.getTitle().trim().length() != 0) {
			title.setVisibility(View.VISIBLE);
			title.setText(exercise.getTitle());
		}else{
			title.setVisibility(View.GONE);
		}
		// getResourceUrl().getUrl() throws when the exercise has no resource. The catch prints it
		// and leaves title_iv as the layout defines it.
		try{
			String url = exercise.getResourceUrl().getUrl();
			// 题目图片
			if (url != null && url.trim().length() != 0) {
				title_iv.setVisibility(View.VISIBLE);
				title_iv.setTag(exercise.getResourceUrl().getUrl());
				ImageLoader.getInstance().displayImage(
						exercise.getResourceUrl().getThumbnailUrl(), title_iv,
						BaseActivity.ImgLoaderOpts.error);
				title_iv.setOnClickListener(title_ivOnClickListener);
			} else {
				title_iv.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}


		amount.setText("本题" + exercise.getScore() + "分");
		final List<Addition> addresses = exercise.getAddition();

		List<Answer> answers=exercise.getAnswer();
		final int colorDark = mainAcivity.getResources().getColor(
				android.R.color.black);

		final int colorLight = mainAcivity.getResources().getColor(R.color.wkt_red);

		if (exercise.getType() == 0) {
			type.setText("本题为单选题");
			groupSize.setText("" + radioSize);
			groupIndex.setText("" + (i+1));
			String sel = null;
			// Takes the first submitted answer whose id equals the exercise id.
			if (choice != null) {
				for (Answer a : choice) {
					if (a.getId() == exercise.getId()) {
						sel = a.getAnswer();
						break;
					}
				}
			}
			for (int j = 0; j < addresses.size(); j++) {

				Addition addition = addresses.get(j);
				RadioButton button = createRadioButton(null);

				button.setId(addition.getId());
				button.setText(addition.getDescription());
                // Red marks the option whose id, in string form, equals the first stored correct
                // id.
                String[] ass = workModels.get(i).getAnswerId();
				if(ass!=null&&ass.length>0&&ass[0].equals(addition.getId()+""))
                    button.setTextColor(colorLight);
				else
                    button.setTextColor(colorDark);

				// Checked only for the submitted option. With clicking turned off, the buttons
				// stay read-only.
				button.setChecked(sel != null && sel.equals(addition.getId()+""));
				radioGroup.setTag(createTag(i));

                button.setClickable(false);
				// 添加按钮
				radioGroup.addView(button);

				// Dividers go only between options, never after the last.
				if (j < addresses.size() - 1) {
					// 添加分隔线
					radioGroup.addView(createLine());
				}

			}


		} else if (exercise.getType() == 1) {
			type.setText("本题为多选题");
			groupSize.setText("" + checkSize);
			// Numbering within the kind subtracts the single-choice count, which presumes that
			// single-choice pages come first. For example, with 3 single-choice questions, page
			// index 4 shows 2.
			groupIndex.setText("" + (i+1-radioSize));
			String[] cs = null;
			if (choice != null) {
				for (Answer a : choice) {
					if (a.getId() == exercise.getId()) {
						// The submission is a comma-separated list of option ids, so "12,15"
						// checks options 12 and 15.
						String s = a.getAnswer();
						if (s != null)
							cs = s.split(",");
						break;
					}
				}
			}
			for (int j = 0; j < addresses.size(); j++) {

				Addition addition = addresses.get(j);
				CheckBox checkBox = createCheckBox(null);
				checkBox.setText(addition.getDescription());
				checkBox.setTag(createTag(i, addition.getId()));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams
						.setMargins(
								ContextUtil.dipTopx(
										mainAcivity, 10), 0,
								ContextUtil.dipTopx(
										mainAcivity, 10), 0);
				checkBox.setLayoutParams(layoutParams);
				checkBox.setClickable(false);
				checkBoxGroup.addView(checkBox);

				// An option is correct when its id appears anywhere among the stored correct ids.
				String[] ass = workModels.get(i).getAnswerId();
				boolean isCorrect=false;
				if(ass!=null&&ass.length>0){
					String id=addition.getId()+"";
					for(String a:ass){
						if(a.equals(id)){
							isCorrect=true;
							break;
						}
					}
				}
				// A correct option is shown in red.
				checkBox.setTextColor(isCorrect ? colorLight
						: colorDark);
				boolean checked=false;
				if(cs!=null&&cs.length>0){
					String id=addition.getId()+"";
					for(String c:cs){
						if(c.equals(id)){
							checked=true;
							break;
						}
					}
				}

				checkBox.setChecked(checked);

				if (j < addresses.size() - 1) {
					// 添加分隔线
					checkBoxGroup.addView(createLine());
				}
			}
		} else if (exercise.getType() == 2) {
			type.setText("本题为判断题");
			groupSize.setText("" + judgmentSize);
			// Subtracts both earlier kinds. For example, with 2 single-choice and 3
			// multiple-choice questions, page index 6 shows 2.
			groupIndex.setText("" + (i+1-radioSize-checkSize));
			String sel = null;
			if (choice != null) {
				for (Answer a : choice) {
					if (a.getId() == exercise.getId()) {
						sel = a.getAnswer();
						break;
					}
				}
			}
			// Adds one 对/错 pair for each entry in the exercise's answer list. The ids 1 and 0
			// match the "1"/"0" that ininWorkModel stores.
			for (int j = 0; j < answers.size(); j++) {
				RadioButton y = createRadioButton(null);
				RadioButton n = createRadioButton(null);
				y.setId(1);
                n.setId(0);
                n.setText("错");
				y.setText("对");
				radioGroup.addView(y);
				radioGroup.addView(createLine());
				radioGroup.addView(n);

                String[] ass = this.workModels.get(i).getAnswerId();
                String aw=ass==null||ass.length==0?null:ass[0];
				// The correct button turns red. The other keeps the colour from the inflated
				// layout unless no answer is stored, in which case both are set dark.
				if ("1".equals(aw)) {
					y.setTextColor(colorLight);
				} else if ("0".equals(aw)) {
					n.setTextColor(colorLight);
				} else {
					n.setTextColor(colorDark);
					y.setTextColor(colorDark);

				}

				// The submission uses "Y"/"N", unlike the stored "1"/"0".
				if ("Y".equals(sel)) {
					y.setChecked(true);
				} else if("N".equals(sel)){
					n.setChecked(true);
				}else {
					n.setChecked(false);
					y.setChecked(false);
				}
				radioGroup.setTag(createTag(i));
                y.setClickable(false);
                n.setClickable(false);
			}

		}else if(exercise.getType()==10){
            // For a text question, the group size shown is the total page count, and the score
            // line is hidden.
            groupSize.setText("" + this.workModels.size());
            groupIndex.setText("" + (i+1));
            amount.setVisibility(View.INVISIBLE);
            reply_ll.setVisibility(View.VISIBLE);
            reply_tips.setVisibility(View.INVISIBLE);
            // The reply is disabled and unfocused, so the stored text is shown read-only.
            reply.setEnabled(false);
            if(this.workModels.get(i).getAnswer()!=null)
                 reply.setText(this.workModels.get(i).getAnswer().getAnswer());
            reply.clearFocus();
            edit_ll.setVisibility(View.GONE);
         }

		return itemView;
	}

	
	/**
	 * Builds a full-width divider, 0.7dp tall, in the wkt_divider colour.
	 */
	private View createLine() {
		View view = new View(
				mainAcivity);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ContextUtil.dipTopx(mainAcivity, 0.7f));
		view.setLayoutParams(layoutParams);
		view.setBackgroundResource(R.color.wkt_divider);
		return view;
	}

	/**
	 * A null vg makes inflate return the unattached button itself, and the caller adds it. The
	 * padding is applied only on API 17 and later.
	 */
	private RadioButton createRadioButton(ViewGroup vg) {
		RadioButton button = (RadioButton) inflater.inflate(
				R.layout.wkt_radio_buton, vg);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dip_15, 0, dip_15, 0);
        button.setLayoutParams(layoutParams);
		button.setMinHeight(ContextUtil.dipTopx(mainAcivity, 30));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			button.setPadding(dip_15, dip_15, 0, dip_15);
		}
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setTextSize(16);
		return button;
	}

	/**
	 * Same inflation as createRadioButton. Layout params are left for the caller to set.
	 */
	private CheckBox createCheckBox(ViewGroup vg) {
		CheckBox box = (CheckBox) inflater.inflate(
				R.layout.wkt_checkbox_buton, vg);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			box.setPadding(dip_15, dip_15, 0, dip_15);
		}
		return box;
	}

	

	/**
	 * Replaced by the model's list in the worker thread, and read again by onHiddenChanged to
	 * rebuild.
	 */
	private List<Exercise> exercise = new ArrayList<>();

	/**
	 * Serves the prebuilt page views from the shared list instead of creating views itself.
	 */
	class ViewPageAdapter extends PagerAdapter {

		List<View> list;

		public ViewPageAdapter(List<View> list) {
			super();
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

			// The insert index does not matter, because the pager orders pages by position rather
			// than by child order.
			container.addView(list.get(position), 0);
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {

			// Makes every notifyDataSetChanged drop and recreate all pages, which the rebuild in
			// onHiddenChanged relies on.
			return PagerAdapter.POSITION_NONE;
		}

	}

	/**
	 * The next arrow's tag is 0 when it may advance and 1 on the last page. When there is only one
	 * page, the first-page branch wins, so the rebuild code sets the tag to 1 separately.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			int previousVisibility = View.VISIBLE;
			int nextVisibility = View.VISIBLE;

			if (position == 0) {
				previousVisibility = View.INVISIBLE;
				next.setTag(0);
			} else if (position == pageAdapter.getCount() - 1) {
				nextVisibility = View.INVISIBLE;
				next.setTag(1);
			} else {
				next.setTag(0);
			}

			previous.setVisibility(previousVisibility);
			next.setVisibility(nextVisibility);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	
	View.OnClickListener previousOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// On page 0 the arrow is hidden, and ViewPager clamps an index below 0 in any case.
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
	};
	
	View.OnClickListener nextOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Advances only for tag 0. onPageSelected and the rebuild code set tag 1 on the last
			// page.
			if(Integer.valueOf(v.getTag().toString())==0)
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}
	};

	public boolean isInitAnswer() {
		return isInitAnswer;
	}

	/**
	 * The host sets this to true so that onHiddenChanged rebuilds the pages when the fragment is
	 * shown again.
	 */
	public void setInitAnswer(boolean isInitAnswer) {
		this.isInitAnswer = isInitAnswer;
	}
	


}
