package com.lanterix.android.main.course.work;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.ExerciseModel;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.Titlebar;

/**
 * The type Work view acivity.
 * 学生作业答案查看
 */
public class WorkViewAcivity extends BaseActivity {

    /**
     * The Course id.
     */
    private int courseId, /**
     * The Work id.
     */
    workId, /**
     * The User id.
     */
    userId, /**
     * The Hwt.
     */
    hwt, homeworktType,overdue;
    /**
     * The My group service.
     */
    private CourseService myGroupService = CourseServiceImpl.getInstance();
    /**
     * The Work title.
     */
    private String workTitle;
    /**
     * The Em.
     */
    private ExerciseModel em;
    /**
     * The Titlebar.
     */
    private Titlebar titlebar;

    /**
     * Gets homeworktType.
     *
     * @return the homeworktType
     */
    public int getHomeworktType() {
        return homeworktType;
    }

    /**
     * Sets homeworktType.
     *
     * @param homeworktType the homeworktType
     */
    public void setHomeworktType(int homeworktType) {
        this.homeworktType = homeworktType;
    }

    /**
     * Gets em.
     *
     * @return the em
     */
    public ExerciseModel getEm() {
        return em;
    }

    /**
     * Gets titlebar.
     *
     * @return the titlebar
     */
    public Titlebar getTitlebar() {
        return titlebar;
    }

    /**
     * The View fragment.
     */
    private WorkViewFragment viewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment is made anew from each load, so a turn's saved one is not restored beside
        // it.
        super.onCreate(null);
        // Every extra falls back to 0 when it is missing from the intent.
        workId = getIntent().getIntExtra(HomeworkUsersActivity.HU_HWID, 0);
        courseId = getIntent().getIntExtra(HomeworkUsersActivity.HU_CID, 0);
        userId = getIntent().getIntExtra("userId", 0);
        workTitle = getIntent().getStringExtra(HomeworkUsersActivity.HU_TITLE);
        hwt = getIntent().getIntExtra(HomeworkUsersActivity.HU_HWT,
                0);
        setContentView(R.layout.wkt_exercise_main);
        titlebar = (Titlebar) findViewById(R.id.bar);
        // The call's result is not used here.
        titlebar.getBackBtn();
        titlebar.setTitleName(workTitle);
        viewFragment = new WorkViewFragment();
        popupMessage = new PopupMessage(this);
        // The dialog stays up until the answer data has been fetched on the worker thread below.
        popupMessage.setShowDialog(true);
        new Thread() {
            @Override
            public void run() {
                // Blocking service call kept off the UI thread. When it returns null, no fragment
                // is added and the screen only loses its dialog.
                em = myGroupService.getAnswerInfo(courseId, workId, userId, hwt);
                if (em != null) {
                    // Type and overdue are stored before the fragment is added, so the fragment
                    // reads the values from this load.
                    setHomeworktType(em.getHomework().getType());
                    setOverdue(em.getHomework().getOverdue());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The title bar is a view, so it is updated on the UI thread; the
                            // title from the server replaces the one passed in the intent.
                            setTitleName(em.getHomework().getTitle());
                            // Here on the UI thread too, even once the screen is left (its state
                            // saved), but not once it is gone.
                            if (getSupportFragmentManager().isDestroyed())
                                return;
                            FragmentTransaction transaction = getSupportFragmentManager()
                                    .beginTransaction();
                            // The fragment is tagged "edit" inside exercise_main_rl.
                            transaction.add(R.id.exercise_main_rl, viewFragment,
                                    "edit");
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }
                popupMessage.setShowDialog(false);
            }
        }.start();
    }

    public void setTitleName(String title){
        titlebar.setTitleName(title);
    }
    /**
     * The Popup message.
     */
    private PopupMessage popupMessage;


    /**
     * Gets work id.
     *
     * @return the work id
     */
    public int getWorkId() {
        return workId;
    }

    /**
     * Always true, so a result fragment hosted here would always load its result straight away.
     */
    public boolean isFinishe(){
        return true;
    }

    /**
     * Gets course id.
     *
     * @return the course id
     */
    public int getCourseId() {
        return courseId;
    }

    public void setOverdue(int overdue){
        this.overdue=overdue;
    }

    public int getOverdue() {
        return overdue;
    }
}
