/*
 * Builds click listeners that follow or unfollow a course on a worker thread, then apply the
 * result on the UI thread of the activity given to the constructor. Each listener reads the course
 * id from the clicked view's tag as an Integer and does nothing if the tag is missing or of
 * another type. A service result of 1 counts as success; any other result shows a toast.
 */
package com.lanterix.android.main.course;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.CourseModel;

public class CourseConcernHandler {
	/**
	 * Activity whose runOnUiThread receives each service result.
	 */
	private Activity act;
	
	public CourseConcernHandler(Activity act){
		this.act=act;
	}
	
	//关注课程按钮事件
	public View.OnClickListener getConcernClickListener(){
		// One-shot follow: on success the button hides itself, so it can't be clicked again for
		// the same course.
		return new View.OnClickListener() {
			@Override
				public void onClick(final View v) {
					Object c=v.getTag();
					if(c!=null && c instanceof Integer){
						final int courseId=(Integer)c;
						new Thread(){
							public void run(){
								CourseService cs=CourseServiceImpl.getInstance();
								final int re=cs.addCourse(courseId);
								act.runOnUiThread(new Runnable() {
									public void run() {
										if(re==1){
											v.setVisibility(View.GONE);
										}else{
											Toast.makeText(v.getContext(), "关注失败，请稍后再试", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}.start();
					}
				}
			};
	}
	//切换关注和取消关注按钮事件
	public View.OnClickListener getSwitchableConcernClickListener(final CourseModel course){
		return new View.OnClickListener() {
			@Override
				public void onClick(final View v) {
					Object c=v.getTag();
					if(c!=null && c instanceof Integer){
						final int courseId=(Integer)c;
						final TextView tv=(TextView)v;
						// The direction comes from the button's current text: exactly "关注课程" means
						// follow, and any other text means unfollow. The text is swapped only
						// after a successful call, so a failed call leaves the button as it was.
						final boolean add="关注课程".equals(tv.getText());
						new Thread(){
							public void run(){
								CourseService cs=CourseServiceImpl.getInstance();
								final int re=add?cs.addCourse(courseId):cs.deleteCourse(courseId);
								act.runOnUiThread(new Runnable() {
									public void run() {
										if(re==1){
											tv.setText(add?"取消关注":"关注课程");
											// Keeps the shared CourseModel in step (1 followed, 0
											// not), because CourseDetailActivity reads getSelected
											// to pick the button text when it rebuilds the title
											// bar.
											course.setSelected(add?1:0);
										}else{
											Toast.makeText(v.getContext(), "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}.start();
					}
				}
			};
	}
}
