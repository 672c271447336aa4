/*
 * Shows one homework's result inside WorkMainAcivity. onAttach keeps the host activity and a
 * loading dialog, and onActivityCreated looks up the views, so onAttach must run first.
 * onActivityCreated then sets the answer and re-answer controls by the activity's overdue flag
 * and, when the activity reports the work finished, loads a HomeworkResult on a background thread.
 * init posts the UI work that fills scores, counts, submit time and friend avatars, then starts
 * setpro, which animates the CircleView from another thread. The previous/next ids travel through
 * view tags read back by the shared click listener.
 */
package com.lanterix.android.main.course.work;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.HomeworkResult;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.ContextUtil;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.util.Snippet;
import com.lanterix.android.widegt.CircleView;
import com.lanterix.android.widegt.HeadView;

import java.util.List;

/**
 * The type Homework result fragment.
 */
public class WorkResultFragment extends BaseFragment {

    /**
     * Looked up once in onActivityCreated and written later by the runnable that init posts.
     */
    private TextView highest_scoringRate, avg, actual, answerResults,
            scringRate, submitTime, work;

    /**
     * The Test convas.
     */
    private CircleView testConvas;

    /**
     * re_answer_ll is only assigned when the work is not overdue, so it stays null otherwise.
     */
    private LinearLayout hsv_ll,pevious_ll,next_ll,re_answer_ll,headView_ll;

    /**
     * The Main acivity.
     */
    private WorkMainAcivity mainAcivity;
    private PopupMessage popupMessage;
    LayoutInflater inflater;
    /**
     * The My group service.
     */
    private CourseService myGroupService = CourseServiceImpl.getInstance();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to WorkMainAcivity; any other host activity makes it throw
        // ClassCastException here.
        mainAcivity = (WorkMainAcivity) activity;
        popupMessage =new PopupMessage(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater=inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.wkt_exercise_result_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        highest_scoringRate = (TextView) getView().findViewById(
                R.id.exercise_result_highest_scoringRate);
        testConvas = (CircleView) getView().findViewById(R.id.circleProgressBar);
        avg = (TextView) getView().findViewById(R.id.exercise_result_avg);
        actual = (TextView) getView().findViewById(R.id.exercise_result_actual);
        answerResults = (TextView) getView().findViewById(
                R.id.exercise_result_answer_results);
        scringRate = (TextView) getView().findViewById(
                R.id.exercise_result_answer_scoringRate);
        submitTime = (TextView) getView().findViewById(
                R.id.exercise_result_submit_time);
        work = (TextView) getView().findViewById(
                R.id.exercise_result_work);
        // Overdue value 1 hides the see-answer section; otherwise that section shows without its
        // resolve parts, and a re-answer row asks the activity to show the edit view.
        if(mainAcivity.getOverdue()==1){
            getView().findViewById(R.id.see_answer_ll).setVisibility(View.GONE);
        }else {
            getView().findViewById(R.id.see_answer_ll).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.resolve_wrong_title_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.resolve_entire_ll).setVisibility(View.GONE);
            re_answer_ll=(LinearLayout)getView().findViewById(R.id.re_answer_ll);
            re_answer_ll.setVisibility(View.VISIBLE);
            re_answer_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainAcivity.showEdit(true);
                }
            });
        }
        hsv_ll=(LinearLayout)getView().findViewById(R.id.exercise_result_hsv_ll);
        pevious_ll=(LinearLayout)getView().findViewById(R.id.previous_set_ll);
        next_ll=(LinearLayout)getView().findViewById(R.id.next_set_ll);
        // Both rows share one listener, which reads the target homework id from the tag that init
        // sets on each row.
        pevious_ll.setOnClickListener(nextOnClickListener);
        next_ll.setOnClickListener(nextOnClickListener);
        headView_ll=(LinearLayout)getView().findViewById(R.id.unknow_ll);
        // Nothing is fetched unless the activity reports the work finished, so the views keep
        // their layout defaults. The service call runs on a new thread while the dialog shows.
        if(mainAcivity.isFinishe()){
            popupMessage.setShowDialog(true);
            new Thread(){
                @Override
                public void run() {
                    final HomeworkResult homeworkResult=myGroupService.checkHomework(mainAcivity.getCourseId(),mainAcivity.getWorkId());
                    // init ignores a null result, yet the dialog is still dismissed on the next
                    // line.
                    init(homeworkResult);
                    popupMessage.setShowDialog(false);
                }
            }.start();
        }
    }

    HomeworkResult homeworkResult;
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Shows the homework result and starts the progress animation.
     *
     * @param result the result
     */
    public void init(final HomeworkResult result) {
        if(result!=null){
            mainAcivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been closed while the result loaded.
                            if (getActivity() == null)
                                return;
                            // An id of 0 means there is no neighbouring homework; INVISIBLE rather
                            // than GONE keeps the row's space in the layout.
                            if(result.getNextHomeworkId()==0){
                                next_ll.setVisibility(View.INVISIBLE);
                            }
                            if(result.getPreviousHomeworkId()==0){
                                pevious_ll.setVisibility(View.INVISIBLE);
                            }
                            // The result's own overdue flag can hide the see-answer section again;
                            // the lookup is wrapped so an exception here is printed rather than
                            // thrown.
                            if (result.getOverdue()==1){
                                try {
                                    getView().findViewById(R.id.see_answer_ll).setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The ids are stored as tags so the shared click listener can tell
                            // which homework to open without extra fields.
                            next_ll.setTag(result.getNextHomeworkId());
                            pevious_ll.setTag(result.getPreviousHomeworkId());
                            avg.setText("起始时间："+result.getStartTime()+"-"+result.endTime);
                            actual.setText("实际得分：" + result.getRealScore() + "分");
                            highest_scoringRate.setVisibility(View.VISIBLE);
                            highest_scoringRate.setText("最高得分：" + result.getMaxScore() + "分");
                            work.setText("作业得分：" + result.getScore() + "分");
                            // Styled span for the correct-answer count: 25 dp, bold italic, white,
                            // spliced between the two text parts. The same model is reused in the
                            // type-1 branch below.
                            Snippet.SpliceModel model = new Snippet.SpliceModel();
                            model.setContent(" " + result.getCorrectCount() + " ");
                            model.setTextSize(ContextUtil.dipTopx(
                                    mainAcivity.getSuperResources().getDisplayMetrics(), 25));
                            model.setTextStyle(Typeface.BOLD_ITALIC);
                            model.setTextColor(getResources().getColor(
                                    android.R.color.white));
                            Snippet.splice(answerResults,
                                    "本作业共" + result.getExerciseCount() + "题，答对", model,
                                    "题");
                            scringRate.setText("答题得分率：" + result.getScoringAverage() + "%");
                            // For overdue work, a white bold badge on the active-tab colour is
                            // spliced after the submit time instead of plain text.
                            if (result.getOverdue()==1) {
                                Snippet.SpliceModel overdueModel = new Snippet.SpliceModel();
                                overdueModel.setContent(" 已过期 ");
                                overdueModel.setTextColor(getResources().getColor(
                                        android.R.color.white));
                                overdueModel.setTextStyle(Typeface.BOLD);
                                overdueModel.setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.wkt_maintab_active));
                                Snippet.splice(submitTime, "提交时间："
                                        + result.getSubmitTime() + " ", overdueModel);
                            } else {
                                submitTime.setText("提交时间：" + result.getSubmitTime());
                            }

                            // A null friend list hides the whole scroll area, while an empty list
                            // leaves it visible with no avatars. removeAllViews keeps a repeated
                            // init from adding duplicates.
                            List<User> mList=result.getFriends();
                    if(mList!=null){
                        HeadView imgView;
                        LinearLayout.LayoutParams params;
                        DisplayMetrics dm=mainAcivity.getSuperResources().getDisplayMetrics();
                        headView_ll.removeAllViews();
                        for (User u : mList) {
                            imgView=new HeadView(getActivity());
                            imgView.setHeadView(u);
                            // Each avatar is 50 dp square; setMargins takes pixels, so the right
                            // gap is 10 px whatever the screen density.
                            params= new LinearLayout.LayoutParams(
                                    ContextUtil.dipTopx(dm,50), ContextUtil.dipTopx(dm,50));
                            params.setMargins(0,0,10,0);
                            imgView.setLayoutParams(params);
                            headView_ll.addView(imgView);
                        }
                    }else{
                        hsv_ll.setVisibility(View.INVISIBLE);
                    }
                            // Homework type 1 rewrites the count line as answered rather than
                            // correct, still with the same count model. It shows the completion
                            // rate instead of the scoring rate and hides the three score fields.
                            if (mainAcivity.getHomeworktType()==1){
                                Snippet.splice(answerResults,
                                        "本作业共" + result.getExerciseCount() + "题，已答", model,
                                        "题");
                                scringRate.setText("答题完成率：" + result.getFinishedAverage() + "%");
                                work.setVisibility(View.GONE);
                                actual.setVisibility(View.GONE);
                                highest_scoringRate.setVisibility(View.GONE);
                            }

                        }
                    });
            // Runs on the calling thread right after posting, so the animation may begin before
            // the texts are filled. Type 1 animates the finished average and other types the
            // scoring average.
            setpro(mainAcivity.getHomeworktType()==1?result.getFinishedAverage():result.getScoringAverage());
        }
    }

    View.OnClickListener nextOnClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The tag is turned into a string and parsed back to an int, and only positive ids
            // navigate. The new work screen is opened and this activity finished, so the screens
            // do not stack.
            int id=Integer.parseInt(v.getTag()+"");
            if (id>0){
                ToActivity.work(mainAcivity, id, mainAcivity.getCourseId());
                mainAcivity.finish();
            }
        }
    };
    /**
     * Animates the progress circle from 0 up to the score within about a second.
     *
     * @param score the score
     */
    private void setpro(final int score) {
        // Zero is set directly because the step delay below divides by the score.
        if (score == 0) {
            testConvas.setProgressNotInUiThread(0);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Integer delay per step in milliseconds. For example, score 80 gives 1000/80
                    // = 12 ms over 81 steps (0 to 80), about 972 ms in all. A score above 1000
                    // gives a delay of 0.
                    int s = 1000 / score;
                    for (int i = 0; i <= score; i++) {
                        // Called from this worker thread, so it uses the CircleView method meant
                        // for calls off the UI thread.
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
}
