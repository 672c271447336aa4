package com.lanterix.android.main.course.work;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.CacheType;
import com.lanterix.android.app.DBCacheDao;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.ExerciseModel;
import com.lanterix.android.service.course.course.model.WorkModel;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.Titlebar;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Hosts the edit and result fragments for one homework and keeps unfinished answers in a local
 * cache.
 */
public class WorkMainAcivity extends BaseActivity{
	private int workId;
	private int courseId;
	private boolean finishe;
	private int overdue;
	
	private ExerciseModel em;

	private Titlebar titlebar;

	private WorkEditFragment editFragment;
	private WorkResultFragment resultFragment;


	private CourseService myGroupService=CourseServiceImpl.getInstance();
	private PopupMessage popupMessage;
	private int extra_finishe;
	
	private int homeworktType;

	private String workTitle;
	public int getHomeworktType() {
		return homeworktType;
	}

	public void setHomeworktType(int homeworktType) {
		this.homeworktType = homeworktType;
	}



	public ExerciseModel getEm() {
		return em;
	}
  
	public int getExtra_finishe() {
		return extra_finishe;
	}

	public Titlebar getTitlebar() {
		return titlebar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are made anew from each load (the answers come back from the draft), so a
		// turn's saved ones are not restored beside them.
		super.onCreate(null);
		workId = getIntent().getIntExtra("workId",0);
		courseId = getIntent().getIntExtra("courseId",0);
		// Used until the server reply overwrites it with the real finished state.
		extra_finishe = getIntent().getIntExtra("finished", 0);
		workTitle=getIntent().getStringExtra("workName");
		
		setContentView(R.layout.wkt_exercise_main);
		titlebar = (Titlebar) findViewById(R.id.bar);
		titlebar.getBackBtn();
		titlebar.setTitleName(workTitle);
		titlebar.getReghtBtn().setImageResource(R.drawable.wkt_titlebar_ok);
		titlebar.getReghtBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Safe only after onCreate has run, because editFragment is created just below.
				editFragment.verifySubmit();
			}
		});

		editFragment = new WorkEditFragment();
		resultFragment = new WorkResultFragment();
		final FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();

		popupMessage = new PopupMessage(this);
		popupMessage.setShowDialog(true);

		// Fetches the exercise off the UI thread; if the reply is null, no fragments are added and
		// only the dialog is closed.
		new Thread() {
			@Override
			public void run() {
				em = myGroupService.getExercise(courseId, workId);
				if (null != em) {
					setHomeworktType(em.getHomework().getType());
					extra_finishe=em.getHomework().getFinished();
					setOverdue(em.getHomework().getOverdue());
					runOnUiThread(new Runnable() {
						public void run() {
							setTitleName(em.getHomework().getTitle());
						}
					});

					// Any positive finished value counts as done and opens the result view.
					if(extra_finishe > 0){
						finishe=true;
					}else{
						finishe=false;
					}
					
					
					// On the UI thread, as the fragment manager wants, even once the screen is left
					// (its state saved), but not once it is gone.
					runOnUiThread(new Runnable() {
						public void run() {
							if (getSupportFragmentManager().isDestroyed())
								return;
							transaction.add(R.id.exercise_main_rl, editFragment, "edit");
							transaction.add(R.id.exercise_main_rl, resultFragment, "result");

							// Both are added hidden, so only the showEdit/showResult call below makes
							// one visible.
							transaction.hide(editFragment);
							transaction.hide(resultFragment);

							transaction.commitAllowingStateLoss();
						}
					});
					
					if(!finishe){
						showEdit(false);
					}else{
						showResult();
					}
				}
				// Runs even on failure, so the loading dialog never stays up.
				popupMessage.setShowDialog(false);
			};
		}.start();
	}

	/**
	 * 临时缓存未答完试题的答案
	 */
	public void saveTempWorkModels(List<WorkModel> workModels) {
		Gson g = new Gson();
		// The cache key combines WORK_TEMP_RECORD with the work id, so each homework has its own
		// draft slot.
		DBCacheDao.updateCache(BaseService.unionInt(CacheType.WORK_TEMP_RECORD, getWorkId()), g.toJson(workModels));
	}

	/**
	 * 读取未答完试题的临时缓存
	 */
	public List<WorkModel> getTempWorkModels() {
		List<WorkModel> list = null;
		String gsonStr = DBCacheDao.getJsonFromCache(BaseService.unionInt(CacheType.WORK_TEMP_RECORD, getWorkId()));
		if (gsonStr != null && gsonStr.length() > 0) {
			Gson g = new Gson();
			try {
				Type type = new TypeToken<List<WorkModel>>(){}.getType();
				// Corrupt JSON is logged and treated as no draft, returning null.
				list = g.fromJson(gsonStr, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public void delTempWorkModels() {
		DBCacheDao.deleteCache(BaseService.unionInt(CacheType.WORK_TEMP_RECORD, getWorkId()));
	}

	public void showEdit(boolean isInitAnswer) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titlebar.getReghtBtn().setVisibility(View.VISIBLE);
				titlebar.getLeftBtn().setVisibility(View.VISIBLE);
				// Here on the UI thread, as callers include worker threads, and not once the screen
				// is gone; the commit only schedules the change, so the flag below is set first.
				if (!getSupportFragmentManager().isDestroyed())
					getSupportFragmentManager().beginTransaction().show(editFragment).hide(resultFragment).commitAllowingStateLoss();
			}
		});
		
		// Must be set before the fragment is shown, so it can read the flag when it becomes
		// visible.
		editFragment.setInitAnswer(isInitAnswer);
	}

	public void showResult() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titlebar.getReghtBtn().setVisibility(View.INVISIBLE);
				titlebar.getLeftBtn().setVisibility(View.INVISIBLE);
				// Here on the UI thread, as the load and a submit call this from worker threads,
				// and not once the screen is gone.
				if (!getSupportFragmentManager().isDestroyed())
					getSupportFragmentManager().beginTransaction().hide(editFragment).show(resultFragment).commitAllowingStateLoss();
			}
		});
	}

	
	public void setTitleName(String title) {
		titlebar.setTitleName(title);
	}
	
	public int getWorkId() {
		return workId;
	}

	public boolean isFinishe() {
		return finishe;
	}
	
	public int getCourseId() {
		return courseId;
	}
	public void setOverdue(int overdue) {
		this.overdue = overdue;
	}
	public int getOverdue() {
		return overdue;
	}
}
