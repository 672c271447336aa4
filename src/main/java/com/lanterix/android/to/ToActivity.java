/*
 * Static navigation helpers: each method builds an Intent for one screen, puts the extras that
 * screen reads under the key constants declared here, and starts it from a Context, Activity or
 * Fragment. Several helpers start for a result, and some reuse a type value as the request code so
 * the caller's onActivityResult can tell the cases apart. Where offered, passing NO_RESULT selects
 * a plain start. The exercise helpers check the network and the local DB cache before navigating.
 * courseTeam loads the course on a worker thread before it starts the screen. No state is kept
 * between calls.
 */
package com.lanterix.android.to;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.CacheType;
import com.lanterix.android.app.DBCacheDao;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.view.AppFriendListActivity;
import com.lanterix.android.app.view.ZoomImageViewActivity;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.main.circle.CircleListActivity;
import com.lanterix.android.main.course.CourseDetailActivity;
import com.lanterix.android.main.course.CourseInfoActivity;
import com.lanterix.android.main.course.discuss.DiscussFormActivity;
import com.lanterix.android.main.course.discuss.DiscussHomeActivity;
import com.lanterix.android.main.course.discuss.DiscussReportActivity;
import com.lanterix.android.main.course.exercise.ExerciseMainActivity;
import com.lanterix.android.main.course.ware.CoursewareOnlinePlayActivity;
import com.lanterix.android.main.course.ware.CoursewarePlayActivity;
import com.lanterix.android.main.course.work.WorkMainAcivity;
import com.lanterix.android.main.personal.PersonalActivity;
import com.lanterix.android.main.personal.message.PersonalMessageActivity;
import com.lanterix.android.main.personal.message.pervateletter.PrivateLetterDetailedListActivity;
import com.lanterix.android.main.personal.settings.SettingsFeedbackActivity;
import com.lanterix.android.main.personal.settings.SettingsPrivateActivity;
import com.lanterix.android.main.square.SpecialActivity;
import com.lanterix.android.service.circle.model.Topic;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.service.course.ware.model.CourseWare;
import com.lanterix.android.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

public class ToActivity {
	// 从activity返回appfriendlist需要设置的key
	public static final String RESULT_APP_FRIEND_LIST = "resultUserId";
	/**
	 * appFriendList sends the list type under this key and also uses the same type value as its
	 * request code.
	 */
	public static final String APP_FRIEND_LIST_TYPE = "type";

	/*
	 * 跳activity时的额外参数类型
	 */
	public static interface ExtraKey {
		public static final String tabIndex = "tabIndex";
		public static final String userId = "userId";
		public static final String version = "version";
		public static final String type = "type";
		/**
		 * This constant's name differs from its key: it writes the extra "index".
		 */
		public static final String newsTopicIndex = "index";
		public static final String wareId = "wareId";
		public static final String workName = "workName";
		public static final String courseId = "courseId";
		/**
		 * Extra keys are case-sensitive, so the capitalised keys here must be read with exactly
		 * this spelling.
		 */
		public static final String coursewareModel = "CourseWare";
		public static final String courseModel = "CourseModel";
		// 图片放大显示
		public static final String zoomImageViewUrl = "url";
		public static final String activityFrom = "afrom";
		// 通知的标题和内容
		public static final String notification_title = "title";
		public static final String notification_content = "content";

	}

	public static final String MID = "mid";
	public static final String NEWS_CONTENT = "newsContent";
	public static final String NEWS_USERNAME = "newsUsername";
	public static final String NEWS_ID = "newsId";
	public static final String MYGROUP_WORK_WORKID = "workId";
	/**
	 * This is the same string as ExtraKey.courseId, so both constants write the same extra.
	 */
	public static final String COURSE_TEAM_COURSE_ID = "courseId";
	public static final String MYGROUP_WORK_FINISHED = "finished";

	/**
	 * A sentinel request code: the Fragment overloads of discussHomeActivity and exercise call
	 * startActivity instead of startActivityForResult when given this value.
	 */
	public static final int NO_RESULT = -1;

	public static void toCourseDetail(final Context context, int id) {
		// Tab index 0 opens the course detail on its first tab.
		toCourseDetail(context, id, 0);
	}

	public static void toCourseDetail(Context context, int id, int tabIndex) {
		Intent intent = new Intent();
		// The keys "id" and "tab" are literals here, not ExtraKey constants, so a change to
		// ExtraKey.tabIndex does not affect this screen.
		intent.putExtra("id", id);
		intent.putExtra("tab", tabIndex);
		intent.setClass(context, CourseDetailActivity.class);
		context.startActivity(intent);
	}
	
	public static void toCourseInfo(Context context, CourseModel cm) {
		Intent intent = new Intent(context, CourseInfoActivity.class);
		Gson gson = new Gson();
		// The whole CourseModel is sent as Gson JSON under "json", the same key courseTeam uses
		// for the same screen.
		String json = gson.toJson(cm);
		intent.putExtra("json", json);
		context.startActivity(intent);
	}

	// 自己的id不跳转
	public static void toPersonalInfo(Context context, int id) {
		// The id is checked each call against the user data holder in StuApp; a match returns
		// before any Intent is built.
		if (id == StuApp.getUserDataHolder().getId()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.setClass(context, PersonalActivity.class);
		context.startActivity(intent);
	}

	public static void toCircleDetail(Context context, int id, String name) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("title", name);
		intent.setClass(context, CircleListActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 课程团队入口
	 * @param context
	 * @param courseId
	 */
	public static void courseTeam(final Context context, final int courseId) {
		// The analytics event is logged before the course is fetched, so it counts clicks even if
		// loading fails.
		MobclickAgent.onEvent(context, "click_course_courseInfo");
		final Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK is needed because the start happens from a worker thread with a
		// plain Context, which may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, CourseInfoActivity.class);
		// CourseInfoActivity reads the course as JSON in "json"; it is fetched off the UI thread.
		new Thread() {
			public void run() {
				// getCourse runs on this worker thread, so the screen opens only after that call
				// returns. Gson writes a null course as the JSON text null.
				intent.putExtra("json", new Gson().toJson(CourseServiceImpl.getInstance().getCourse(courseId)));
				context.startActivity(intent);
			}
		}.start();
	}

	// appFriendList
	public static void appFriendList(Activity context, int type) {
		Intent intent = new Intent();
		intent.putExtra(APP_FRIEND_LIST_TYPE, type);
		intent.setClass(context, AppFriendListActivity.class);
		// The type is also the request code, so onActivityResult can tell list types apart by
		// requestCode.
		context.startActivityForResult(intent, type);
	}

	public static void appFriendList(Fragment fragment, int type) {
		Intent intent = new Intent();
		intent.putExtra(APP_FRIEND_LIST_TYPE, type);
		intent.setClass(fragment.getActivity(), AppFriendListActivity.class);
		// Starting from the Fragment sends the result to the fragment's own onActivityResult.
		fragment.startActivityForResult(intent, type);
	}

	public static final String DISCUSS_FORM_TYPE = "formType";
	/**
	 * The key is the plain "id", the same literal used by several other screens here.
	 */
	public static final String DISCUSS_FORM_ID = "id";
	public static final String DISCUSS_FORM_TOPIC_ID = "topicId";

	public static void discussForm(Activity context, int type, int topicId) {
		Intent intent = new Intent();
		intent.putExtra(DISCUSS_FORM_TYPE, type);
		intent.putExtra(DISCUSS_FORM_ID, topicId);
		intent.setClass(context, DiscussFormActivity.class);
		// type is both the form-type extra and the request code, and the topic id goes under
		// DISCUSS_FORM_ID.
		context.startActivityForResult(intent, type);
	}

	public static void discussFormReply(Activity context, int topicId,
			int discId) {
		// The result comes back with the discussion form's request code, not the reply's type.
		int type = DiscussFormActivity.DISCUSS_TYPE_REPLY;
		Intent intent = new Intent();
		intent.putExtra(DISCUSS_FORM_TYPE, type);
		// For a reply, DISCUSS_FORM_ID carries the discussion id and the topic id moves to
		// DISCUSS_FORM_TOPIC_ID.
		intent.putExtra(DISCUSS_FORM_ID, discId);
		intent.putExtra(DISCUSS_FORM_TOPIC_ID, topicId);
		intent.setClass(context, DiscussFormActivity.class);
		context.startActivityForResult(intent, DiscussFormActivity.DISCUSS_TYPE_DISCUSS);
	}

	// 意见反馈
	public static void toFeedback(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, SettingsFeedbackActivity.class);
		context.startActivity(intent);
	}

	// 隐私设置
	public static void toPrivateSettings(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, SettingsPrivateActivity.class);
		context.startActivity(intent);
	}

	// 跳转话题详情界面

	@Deprecated
	public static void discussHomeActivity(Activity context, Topic topic) {
		Intent i = new Intent(context, DiscussHomeActivity.class);
		// Both the topic id and the whole topic as JSON are sent, and the request code is fixed at
		// 100.
		i.putExtra("topicId", topic.getId());
		Gson gson = new Gson();
		String topicJson = gson.toJson(topic);
		i.putExtra("ExtraTopic", topicJson);
		context.startActivityForResult(i, 100);

	}

	/**
	 * 跳转讨论页面
	 * 
	 * @param context
	 * @param topicId话题的topicId
	 * @param isCircle
	 * 
	 */
	public static void discussHomeActivity(Activity context, int topicId,
			boolean isCircle) {
		Intent i = new Intent(context, DiscussHomeActivity.class);
		i.putExtra("topicId", topicId);
		// "from" carries the caller's class name, and extraTr is 1 for a circle topic and 0
		// otherwise; the request code is again fixed at 100.
		i.putExtra("from", context.getClass().getName());
		i.putExtra("extraTr", isCircle ? 1 : 0);
		context.startActivityForResult(i, 100);

	}

	public static void discussHomeActivity(Fragment fragment, Topic topic,
			int requestCode) {
		// The Fragment variant sends the topic JSON, its id and the fragment's class name. A
		// requestCode of NO_RESULT starts the screen without waiting for a result.
		Intent i = new Intent(fragment.getActivity(), DiscussHomeActivity.class);
		Gson gson = new Gson();
		String topicJson = gson.toJson(topic);
		i.putExtra("ExtraTopic", topicJson);
		i.putExtra("topicId", topic.getId());
		i.putExtra("from", fragment.getClass().getName());
		if (requestCode == NO_RESULT) {
			fragment.startActivity(i);
		} else {
			fragment.startActivityForResult(i, requestCode);
		}
	}

	// 跳转到首界面

	public static void homePage(Context context, int tabIndex) {

		Intent intent = new Intent(context, HomePageActivity.class);
		// The tab index uses ExtraKey.tabIndex, unlike toCourseDetail's literal "tab".
		intent.putExtra(ExtraKey.tabIndex, tabIndex);
		context.startActivity(intent);
	}
	
	// 跳转到首界面

	public static void homePageFromPush(Context context, int tabIndex) {

		Intent intent = new Intent(context, HomePageActivity.class);
		intent.putExtra(ExtraKey.tabIndex, tabIndex);
		// setFlags replaces any flags already on the Intent. NEW_TASK lets the start run from a
		// non-Activity Context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	public static final String NOTICE_INFO = "noticeInfo";
	public static final String NOTICE_SMID = "summaryid";
	public static final String NOTICE_MSGID = "msgid";
	public static final String NOTICE_RECEIVER = "receiver";

	// 举报

	/**
	 * topicOrReplyId为话题的TopicId或回复的ReplyId
	 * 
	 * @param context
	 * @param topicOrReplyId
	 */
	public static void toReport(final Activity context, int topicOrReplyId) {
		Intent intent = new Intent(context, DiscussReportActivity.class);
		// DISCUSS_REPORT_ID is declared after this method; a static constant can be used before
		// its declaration in the source.
		intent.putExtra(DISCUSS_REPORT_ID, topicOrReplyId);
		context.startActivity(intent);

	}

	public static final String DISCUSS_REPORT_ID = "reportId";

	// 跳转作业界面
	public static void work(Activity context, int workId, int courseId,
			int isFinished, String workName) {
		Intent intent = new Intent();
		intent.putExtra(MYGROUP_WORK_WORKID, workId);
		intent.putExtra(COURSE_TEAM_COURSE_ID, courseId);
		// isFinished travels as an int under "finished", so the receiver reads an int, not a
		// boolean.
		intent.putExtra(MYGROUP_WORK_FINISHED, isFinished);
		intent.putExtra(MYGROUP_WORK_FINISHED, isFinished);
		intent.putExtra(ExtraKey.workName, workName);
		intent.setClass(context, WorkMainAcivity.class);
		context.startActivity(intent);
	}

	public static void work(Activity context, int workId, int courseId) {
		// This shorter overload sends no finished flag and no work name, so the receiver gets no
		// value under those keys.
		Intent intent = new Intent();
		intent.putExtra(MYGROUP_WORK_WORKID, workId);
		intent.putExtra(COURSE_TEAM_COURSE_ID, courseId);
		intent.setClass(context, WorkMainAcivity.class);
		context.startActivity(intent);
	}

	// 跳转习题界面
	public static void exercise(Activity context, int id, int courseId) {
		// Example: offline with an empty cache entry for unionInt(EXERCISE_EDIT, 7), a toast shows
		// and nothing starts. When online, the cache is not checked.
		try {
			// Offline, the exercise opens only if a cached copy exists under the key built from
			// EXERCISE_EDIT and the id.
			if (!NetworkUtil.isNetworkConnected(context.getApplicationContext())) {
				// 没网
				// 有缓存否
				String gsonStr = DBCacheDao.getJsonFromCache(BaseService
						.unionInt(CacheType.EXERCISE_EDIT, id));
				if (gsonStr == null || gsonStr.length() == 0) {
					// runOnUiThread lets the toast show even when this method is called off the UI
					// thread.
					context.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "习题没纪录,网络也不可用！",
									Toast.LENGTH_SHORT).show();
						};
					});
					// 没网，没缓存，直接返回，什么也不干
					return;
				}
			}
		} catch (Exception e) {
			// Any exception in the network or cache check is printed, and navigation then goes
			// ahead as if the check had passed.
			e.printStackTrace();
		}
		Intent intent = new Intent();
		// The exercise id is sent under ExtraKey.wareId, not a key of its own.
		intent.putExtra(ExtraKey.wareId, id);
		intent.putExtra(ExtraKey.courseId, courseId);
		intent.setClass(context, ExerciseMainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The parameter order is courseId then id, the reverse of the Activity overload's id then
	 * courseId.
	 */
	public static void exercise(final Fragment f, final int courseId, final int id, int requestCode) {
		try {
			// This runs the same offline cache check as the Activity overload, reaching the
			// context through the fragment's activity.
			if (!NetworkUtil.isNetworkConnected(f.getActivity().getApplicationContext())) {
				// 没网
				// 有缓存否
				String gsonStr = DBCacheDao.getJsonFromCache(BaseService
						.unionInt(CacheType.EXERCISE_EDIT, id));
				if (gsonStr == null || gsonStr.length() == 0) {
					f.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(f.getActivity(), "习题没纪录,网络也不可用！",
									Toast.LENGTH_SHORT).show();
						};
					});
					// 没网，没缓存，直接返回，什么也不干
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(f.getActivity(), ExerciseMainActivity.class);
		intent.putExtra(ExtraKey.wareId, id);
		intent.putExtra(ExtraKey.courseId, courseId);
		// NO_RESULT starts the exercise without a result; any other code is sent back to this
		// fragment.
		if (requestCode == NO_RESULT) {
			f.startActivity(intent);
		} else {
			f.startActivityForResult(intent, requestCode);
		}
	}

	public static void PrivateLetterMasterList(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, PersonalMessageActivity.class);
		context.startActivity(intent);
	}

	// 跳到到私信详细列表
	public static void PrivateLetterDetailedList(Context context, int uId) {
		// The analytics event is logged before navigation on every call.
		MobclickAgent.onEvent(context, "click_personal_privateLeter");
		Intent intent = new Intent();
		intent.putExtra(ExtraKey.userId, uId);
		// NEW_TASK allows the start from any Context, since this overload takes a plain Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, PrivateLetterDetailedListActivity.class);
		context.startActivity(intent);
	}

	// 图片放大
	public static void zoomImageViewActivity(Context context, String url) {
		Intent intent = new Intent(context, ZoomImageViewActivity.class);
		try {
			// Every ".m." in the URL is replaced with ".", so "img.m.jpg" becomes "img.jpg". A
			// null url makes replace throw; the exception is caught, and null is still sent as the
			// extra.
			url = url.replace(".m.", ".");
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.putExtra(ExtraKey.zoomImageViewUrl, url);
		context.startActivity(intent);
	}

	public static void playWare(Fragment f, CourseWare courseWare) {
		// A null fragment or courseware returns without navigating.
		if (courseWare == null || f == null)
			return;
		Intent i = new Intent(f.getActivity(), CoursewarePlayActivity.class);
		i.putExtra(ExtraKey.courseId, courseWare.getCourseId());
		i.putExtra(ExtraKey.wareId, courseWare.getId());
		// The course id, ware id and title go as separate extras, and "wareName" is a literal key.
		i.putExtra("wareName", courseWare.getTitle());
		f.startActivity(i);
	}

	public static void onlinePlayWare(Fragment f, CourseWare courseWare,
			String warejson) {
		if (courseWare == null || f == null)
			return;
		Intent i = new Intent(f.getActivity(),
				CoursewareOnlinePlayActivity.class);
		i.putExtra("wareName", courseWare.getTitle());
		// Online play passes only the title and the caller's JSON string; no course or ware id is
		// sent.
		i.putExtra("wareJson", warejson);
		f.startActivity(i);
	}

	/**
	 * 跳转广场专题
	 */
	public static void toSpecialTopicActivity(Context context, int id,
			String title, String image, int type) {
		Intent i = new Intent(context, SpecialActivity.class);
		// All four values use literal keys rather than ExtraKey constants, and type here is
		// separate from ExtraKey.type.
		i.putExtra("id", id);
		i.putExtra("title", title);
		i.putExtra("image", image);
		i.putExtra("type", type);
		context.startActivity(i);
	}
}
