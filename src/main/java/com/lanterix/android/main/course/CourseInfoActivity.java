/*
 * Shows the details of a course passed as Gson JSON in the "json" extra: cover, title, category,
 * average star rating, and tabs for description, teacher and editor. Tapping the rating row opens
 * a star dialog through PopupMessage. Confirming sends the rating from a worker thread and, on
 * success, shows the rating that the service returns. If the JSON parses to null, nothing below
 * the title bar is filled in.
 */
package com.lanterix.android.main.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.CourseComment;
import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.TabView;
import com.lanterix.android.widegt.Titlebar;

/**
 * 课程资料页
 */
public class CourseInfoActivity extends BaseActivity {

	private PopupMessage popupMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_course_info_activity);
		popupMessage=new PopupMessage(this);
		
		Titlebar titlebar =(Titlebar)this.findViewById(R.id.bar);
		titlebar.getBackBtn();
		titlebar.setTitleName("课程资料");
		
		String courseJsn=getIntent().getStringExtra("json");
		// Gson returns null for a null or empty string, so a missing extra leaves the page empty
		// instead of failing.
		CourseModel model=new Gson().fromJson(courseJsn, CourseModel.class);
		if(model!=null){
			ImageView bookcover=(ImageView)findViewById(R.id.wkt_course_info_bookcover);
			runOnUiThreadUpdateImageView(model.getBookCover(), bookcover);
			TextView title=(TextView)findViewById(R.id.wkt_course_info_title);
			title.setText("课程名称："+model.getTitle());
			TextView category=(TextView)findViewById(R.id.wkt_course_info_category);
			category.setText("课程类型："+model.getCategoryName());
			((TextView)findViewById(R.id.wkt_course_info_star_label)).setText("课程评分：");
			RatingBar rationStar=(RatingBar)findViewById(R.id.wkt_course_info__commentstar);
			rationStar.setRating(model.getCommentStar());
			//评分
			LinearLayout starLl=(LinearLayout)findViewById(R.id.wkt_course_info_star_ll);
			// root is null, so the star view is inflated detached and shown only inside the
			// dialog.
			score(starLl,null, model.getId(), rationStar);
			
			TabView tab =(TabView) findViewById(com.lanterix.android.R.id.tab);
			tab.addTab(R.string.wkt_course_info_desc,new CourseInfoDescFragment());
			tab.addTab(R.string.wkt_course_info_teacher,new CourseInfoTeacherFragment());
			tab.addTab(R.string.wkt_course_info_editor,new CourseInfoEditorFragment());
			tab.show(getSupportFragmentManager());
		}
		
	}

	/**
	 * 评分
	 * @param starLl
	 * @param root
	 * @param courseId
	 * @param rationStar
	 */
	private void score(LinearLayout starLl,ViewGroup root,final int courseId,final RatingBar rationStar) {
		// Inflated once. Every opening of the dialog reuses this view, so it keeps the last rating
		// picked.
		final View starView=LayoutInflater.from(this).inflate(R.layout.wkt_star,root);
		final RatingBar scoreRatingBar=(RatingBar)starView.findViewById(R.id.wkt_star_ratingbar);
		starLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMessage.setShowDialog(true,starView,true);
			}
		});
		ImageView colse=(ImageView)starView.findViewById(R.id.wkt_star_colse);
		colse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMessage.setShowDialog(false);
			}
		});
		ImageView ok=(ImageView)starView.findViewById(R.id.wkt_star_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(){
					public void run(){
						// getRating is truncated to a whole number, so 2.5 gives 2. Anything below
						// 1 counts as no rating.
						final int star=(int) scoreRatingBar.getRating();
						if(star==0){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CourseInfoActivity.this, "至少评一星！", Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							CourseService cs=CourseServiceImpl.getInstance();
							// A null comment means the rating failed. Otherwise its getCommentStar
							// becomes the value of the page's rating bar.
							final CourseComment cc=cs.setCourseComment(courseId,star);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String msg;
									if(cc==null){
										msg="评分失败";
									}else{
										msg="评分成功!";
										rationStar.setRating(cc.getCommentStar());
									}
									Toast.makeText(CourseInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
							// The dialog closes once a rating has been sent. After the "至少评一星"
							// warning it stays open so the user can pick again.
							popupMessage.setShowDialog(false);
						}
					}
				}.start();
			}
		});
	}

	
}
