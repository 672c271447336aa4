/*
 * Hosts a courseware exercise. It fetches the exercise from the course service off the UI thread,
 * adds an edit page and a result page once, and then switches between them by showing one and
 * hiding the other. The answers held in the local cache pick the first page: with none, or with a
 * version other than the server's, the edit page opens, and otherwise the result page. The title
 * bar's right button asks the edit page to submit. Its back button returns from editing to the
 * results when answers are cached, and closes the screen otherwise.
 */
package com.lanterix.android.main.course.exercise;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.CacheType;
import com.lanterix.android.app.DBCacheDao;
import com.lanterix.android.service.course.course.model.WorkModel;
import com.lanterix.android.service.course.ware.CourseWareService;
import com.lanterix.android.service.course.ware.impl.CourseWareServiceImpl;
import com.lanterix.android.service.course.ware.model.ExerModel;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.Titlebar;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Hosts the edit and result fragments of a courseware exercise; its submitted answers are cached
 * under CacheType.EXERCISE_EDIT and drafts under EXERCISE_TEMP_RECORD, both combined with the
 * courseware id.
 */
public class ExerciseMainActivity extends BaseActivity{

	private ExerciseEditFragment editFragment; // 编辑
	private ExerciseResultFragment resultFragment; // 答案结果

	/**
	 * Courseware type, set by setType or by the fetched exercise; 0 means not yet known, and
	 * getType() then falls back to the cached answers.
	 */
	private int type;

	/**
	 * What the edit page is opened for; the result page sets it just before calling toEdit(), and
	 * it starts as a normal answer.
	 */
	private EditType editType = EditType.answer;
	/** 最新版本号 */
	private int version;

	private PopupMessage popupMessage;
	/** 课程id、课件id */
	private int courseId, courseWareId;
	private String courseWareName;
	/** 从服务端获取的练习数据 */
	private ExerModel model;
	// 标题栏
	private Titlebar titlebar;
	private CourseWareService service = new CourseWareServiceImpl();
	
	/**
	 * Filled as a side effect of each getWorkModels() call that finds and parses cached answers;
	 * the fetch thread reads it right after such a call.
	 */
	private List<WorkModel> workModels;
	
	public void setType(int type) {
		this.type = type;
	}

	public ExerModel getModel() {
		return model;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragments are restored: the fetch below adds both anew, and a restored pair would stay
		// beside them, the result page shown over the edit page.
		super.onCreate(null);
		courseId = getIntent().getIntExtra("courseId", 0);
		courseWareId = getIntent().getIntExtra("wareId", 0);
		popupMessage = new PopupMessage(this);
		editFragment = new ExerciseEditFragment();
		resultFragment = new ExerciseResultFragment();

		setContentView(R.layout.wkt_exercise_main);
		titlebar = (Titlebar) findViewById(R.id.bar);
		titlebar.getBackBtn().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// From the edit page, back goes to the results only when submitted answers are
				// cached; from the results, or with nothing saved, it closes the screen.
				if (getWorkModels() != null && editFragment.isVisible()) {
					toResult();
				} else {
					finish();					
				}
			}
		});
		titlebar.getReghtBtn().setImageResource(R.drawable.wkt_titlebar_ok);
		titlebar.getReghtBtn().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Checks and submission are left to the edit page.
						editFragment.verifySubmit();
					}
				});
		popupMessage.setShowDialog(true);
		// The exercise is fetched off the UI thread. Title and button changes and the fragment
		// transactions are posted through runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				try {
					model = service.getExers(getCourseId(),
							getCourseWareId());

					if (model != null) {
						// Server values overwrite any set earlier; with no model, version and type
						// keep their values, so getVersion() and getType() may still fill them
						// from the cache.
						version = model.getVersion();
						courseWareName = model.getCourseName();
						type = model.getType();
					}
					if (courseWareName != null) {
						setTitleName(courseWareName);
					} else {
						setTitleName("暂无名称");
					}
					// Both fragments are added once and then only shown or hidden, so their state
					// survives when the user switches between edit and result. The user may have
					// left meanwhile: after the state is saved they are still added, a destroyed
					// screen takes none.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!getSupportFragmentManager().isDestroyed())
								getSupportFragmentManager()
										.beginTransaction()
										.add(R.id.exercise_main_rl, editFragment, "edit")
										.add(R.id.exercise_main_rl, resultFragment,
												"result").hide(resultFragment).commitAllowingStateLoss();
						}
					});

					if (getWorkModels() != null) {
						// workModels is the list the getWorkModels() call just above stored.
						// Answers cached for another version than the server's go back to editing:
						// cached version 3 and server version 4 open the edit page, and 4 and 4
						// show the results.
						if (workModels.get(0).getVersion() != version) {
							toEdit();
						} else {
							toResult();
						}
					} else {
						toEdit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The dialog is hidden even when the fetch or the page choice throws.
					popupMessage.setShowDialog(false);
				}
			}
		}.start();
	}

	/** 设置标题栏题目 */
	public void setTitleName(final String name) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titlebar.setTitleName(name);
			}
		});
	}

	public int getType() {
		// Fallback: while type is 0, it takes the first cached answer's courseware type and keeps
		// it for later calls.
		if (type == 0 && getWorkModels() != null && getWorkModels().size() > 0) {
			type = getWorkModels().get(0).getWareType();
		}
		return type;
	}

	public String getCourseWareName() {
		return courseWareName;
	}

	public int getCourseId() {
		return courseId;
	}

	public int getCourseWareId() {
		return courseWareId;
	}

	/** 设置编辑类型 */
	public void setEditType(EditType editType) {
		this.editType = editType;
	}

	public EditType getEditType() {
		return editType;
	}

	public int getVersion() {
		// Same fallback as getType(): a version of 0 is taken from the first cached answer.
		if (version == 0 && getWorkModels() != null
				&& getWorkModels().size() > 0) {
			version = getWorkModels().get(0).getVersion();
		}
		return version;
	}

	public ExerciseEditFragment getEditFragment() {
		return editFragment;
	}

	/** 显示编辑页面 */
	public void toEdit() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The submit button shows only on the edit page; INVISIBLE in toResult() keeps its
				// place in the title bar.
				titlebar.getReghtBtn().setVisibility(View.VISIBLE);
				if (!getSupportFragmentManager().isDestroyed())
					getSupportFragmentManager().beginTransaction().show(editFragment)
							.hide(resultFragment).commitAllowingStateLoss();
			}
		});
	}

	/** 显示答案结果页面 */
	public void toResult() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titlebar.getReghtBtn().setVisibility(View.INVISIBLE);
				if (!getSupportFragmentManager().isDestroyed())
					getSupportFragmentManager().beginTransaction().hide(editFragment)
							.show(resultFragment).commitAllowingStateLoss();
			}
		});
	}

	/** 保存题目 */
	public void saveWorkModels(List<WorkModel> workModels) {
		Gson g = new Gson();
		// Submitted answers replace any earlier ones under this courseware's key, and the draft is
		// then deleted, so getTempWorkModels() finds none afterwards.
		DBCacheDao.updateCache(
				BaseService.unionInt(CacheType.EXERCISE_EDIT,
						getCourseWareId()), g.toJson(workModels));
		delTempWorkModels();
	}

	/** 保存临时题目 */
	public void saveTempWorkModels(List<WorkModel> workModels) {
		Gson g = new Gson();
		DBCacheDao.updateCache(
				BaseService.unionInt(CacheType.EXERCISE_TEMP_RECORD,
						getCourseWareId()), g.toJson(workModels));
	}

	/** 拿到临时题目 */
	public List<WorkModel> getTempWorkModels() {
		// A missing, empty or unparsable draft all come back as null.
		List<WorkModel> workModels = null;
		String gsonStr = DBCacheDao.getJsonFromCache(BaseService.unionInt(
				CacheType.EXERCISE_TEMP_RECORD, getCourseWareId()));
		if (gsonStr != null && gsonStr.length() > 0) {
			Gson g = new Gson();
			try {
				Type type = new TypeToken<List<WorkModel>>() {
				}.getType();
				workModels = g.fromJson(gsonStr, type);
			} catch (Exception e) {
				e.printStackTrace();
				workModels = null;
			}
		}
		return workModels;
	}

	/** 删除临时题目 */
	public void delTempWorkModels() {
		DBCacheDao.deleteCache(BaseService.unionInt(
				CacheType.EXERCISE_TEMP_RECORD, getCourseWareId()));
	}
	
	/** 拿到本地题目 */
	public List<WorkModel> getWorkModels() {
		String gsonStr = DBCacheDao.getJsonFromCache(BaseService.unionInt(
				CacheType.EXERCISE_EDIT, getCourseWareId()));
		// Parsed the same way as the draft, but the list is also kept in the workModels field; a
		// parse failure returns null.
		if (gsonStr != null && gsonStr.length() > 0) {
			Gson g = new Gson();
			try {
				Type type = new TypeToken<List<WorkModel>>() {
				}.getType();
				workModels = g.fromJson(gsonStr, type);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return workModels;
		}
		return null;
	}

	/** 编辑类型 */
	public enum EditType {
		/** 回答 */
		answer,
		/** 错题解析 */
		wrongTitleResolve,
		/** 全部解析 */
		wrongEntire,
		continueAnswer;
	}
}
