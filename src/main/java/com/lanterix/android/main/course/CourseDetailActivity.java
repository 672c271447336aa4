/*
 * Shows one course as a header with cover and title, above a five-page ViewPager (courseware,
 * homework, exam, topic, member). The tab strip, the title-bar right button and the header's
 * summary line follow the selected page. onCreate builds the pager at once and starts a worker
 * thread that loads the CourseModel; initView then fills the header on the UI thread. Until that
 * load finishes, course is null, so the title-bar and header handlers check for it. Child
 * fragments report counts through updateTopCount and collapse or expand the header through
 * hideTopView and showTopView, which animate its height.
 */
package com.lanterix.android.main.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.main.course.discuss.DiscussFormActivity;
import com.lanterix.android.main.course.discuss.DiscussFragment;
import com.lanterix.android.main.course.exam.ExamListFragment;
import com.lanterix.android.main.course.exam.ExamListFragment_;
import com.lanterix.android.main.course.member.MemberRankFragment;
import com.lanterix.android.main.course.ware.CoursewareListFragment;
import com.lanterix.android.main.course.work.MyGroupWorkFragment;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.service.course.course.model.Unit;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailActivity extends BaseActivity implements NotifyTopFragment.NotifyTop{
	/**
	 * Page indexes. They must match the order in which onCreate adds the tab views and the
	 * fragments, and they also index counts.
	 */
	public static final int MYGROUP_TAB_COURSEWARE=0;
	public static final int MYGROUP_TAB_ASSIGMENT=1;
	public static final int MYGROUP_TAB_EXAM=2;
	public static final int MYGROUP_TAB_TOPIC=3;
	public static final int MYGROUP_TAB_MENBER=4;
	
	private int courseId;//id
	private CourseModel course;
	private int tabId;//当前选中的tab，初始值来自启动参数
	private Titlebar titlebar;
	private ViewPager vp;
	private DiscussFragment discussFragment;
	public interface ListeningActivityView{
		OnActivityViewEvent getEventListener();
	}
	/**
	 * Default event hooks for subclasses to override; getUnit returns null unless overridden.
	 */
	public static class OnActivityViewEvent{
		public void onUnitSelected(int unitId){
		}
		public List<Unit> getUnit(int courseId){
			return null;
		}
	}
	
	private LinearLayout ll_info;
	
	/**
	 * Expanded header height, captured on the first pre-draw with a positive height. It stays 0
	 * until the header has been laid out, and showTopView animates back to it.
	 */
	private int ll_infoH;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_course_detail_activity);
		
		// Needs an extras bundle holding "id". "tab" defaults to 0, the courseware page, and is
		// used directly as an index into tabs.
		courseId=getIntent().getExtras().getInt("id");
		tabId=getIntent().getIntExtra("tab", 0);
		
		titlebar=(Titlebar)findViewById(R.id.bar);
		titlebar.getBackBtn();
		vp=(ViewPager)findViewById(R.id.mygroup_course_vp);
		
		popupMessage=new PopupMessage(this);
		popupMessage.setShowDialog(true);
		// Fetches the course off the UI thread. The loading dialog shown just above stays up until
		// initView has run.
		new Thread(){
			public void run(){
				CourseService cs=CourseServiceImpl.getInstance();
				course=cs.getCourse(courseId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initView();
						popupMessage.setShowDialog(false);
					}
				});
			}
		}.start();

		//我的小组tab
		tabs=new ArrayList<TextView>(5);
		tabs.add((TextView)findViewById(R.id.mygroup_mainpage_tab_courseware));
		tabs.add((TextView)findViewById(R.id.mygroup_mainpage_tab_assigment));
		tabs.add((TextView)findViewById(R.id.mygroup_mainpage_tab_exam));
		tabs.add((TextView)findViewById(R.id.mygroup_mainpage_tab_topic));
		tabs.add((TextView)findViewById(R.id.mygroup_mainpage_tab_member));
		for (int j = 0; j < tabs.size(); j++) {
			tabs.get(j).setOnClickListener(tabClickListener);
			// The tag carries the page index that tabClickListener passes to the pager.
			tabs.get(j).setTag(j);
		}

		fragments=new ArrayList<Fragment>(5);
		fragments.add(new CoursewareListFragment());
		// The homework and exam fragments share one bundle with the course id; the courseware,
		// discussion and member fragments get no arguments here.
		Bundle bundle=new Bundle();
		bundle.putInt("courseId", courseId);
		MyGroupWorkFragment workFragement=new MyGroupWorkFragment();
		workFragement.setArguments(bundle);
		fragments.add(workFragement);
		ExamListFragment examListFragemnt=new ExamListFragment_();
		examListFragemnt.setArguments(bundle);
		fragments.add(examListFragemnt);
		discussFragment=new DiscussFragment();
		fragments.add(discussFragment);
		fragments.add(new MemberRankFragment());

		//适配器
		CourseDetailAdapter courseDtailAdapter=new CourseDetailAdapter(getSupportFragmentManager());
		vp.setAdapter(courseDtailAdapter);
		// Sets tabId before the updates that follow, because updateTopCount only redraws when its
		// index equals tabId.
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
			    tabId=position;
				updateTitleBar(position);
				updateTopCount(position);
				//tab
				for(int i=0;i<tabs.size();i++)
					if(i==position) 
						(tabs.get(i)).setSelected(true);
					else 
						tabs.get(i).setSelected(false);
			}
		});
		ll_info=(LinearLayout) findViewById(R.id.wkt_course_detail_info);
		ll_info.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Only the first positive height is stored. Returning true lets every draw go
				// ahead.
				if(ll_info.getHeight()>0&&ll_infoH==0){
					ll_infoH=ll_info.getHeight();
				}
				return true;
			}
		});
		ll_info.setOnClickListener(clickInfo);
		//显示缺省tab及右按钮
		tabs.get(tabId).setSelected(true);
		// setCurrentItem on the page the pager is already at fires no onPageSelected, so the
		// courseware page updates the title bar and summary itself. Other tabs jump there without
		// animation and let onPageSelected do the updates.
		if(tabId==MYGROUP_TAB_COURSEWARE){
			updateTitleBar(MYGROUP_TAB_COURSEWARE);
			updateTopCount(MYGROUP_TAB_COURSEWARE);
		}else{
			vp.setCurrentItem(tabId,false);
		}
	}
	/**
	 * Opens the course info page only once the course has loaded.
	 */
	View.OnClickListener clickInfo=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(course!=null){
				ToActivity.toCourseInfo(v.getContext(),course);
			}
		}
	};
	private List<TextView> tabs;
	private List<Fragment> fragments;
	private PopupMessage popupMessage;
	//tab 点击事件
	View.OnClickListener tabClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			vp.setCurrentItem((Integer)v.getTag(), true);
		}
	};
	/**
	 * Serves the fragments built in onCreate by position, so page i is tab i.
	 */
	class CourseDetailAdapter extends FragmentPagerAdapter{
		public CourseDetailAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}
	
	//初始化页面
	private void initView() {
		// If the load returned null, the header stays unfilled; the caller still closes the
		// dialog.
		if(course!=null){
			titlebar.setTitleName(course.getTitle());
			ImageView cover=(ImageView)findViewById(R.id.wkt_course_detail_info_cover);
			runOnUiThreadUpdateImageView(course.getBookCover(), cover);
			TextView title=(TextView)findViewById(R.id.wkt_course_detail_info_title);
			title.setText(course.getTitle());
			// The right button of the tab shown now: the follow button on tab 0, "发起" on tab 3.
			updateTitleBar(tabId);
		}
	}
	//跟新标题栏内容
	private void updateTitleBar(int index){
		// Only the topic and courseware tabs have a right button; other tabs hide it.
		if(index==MYGROUP_TAB_TOPIC){
			titlebar.getTxtBtn("发起").setOnClickListener(rBtnClick_topic);
		}else if(index==MYGROUP_TAB_COURSEWARE){
			if(course!=null){
				// getSelected() of 0 means not followed, so the button offers "关注课程".
				// CourseConcernHandler compares against that same text to choose between follow
				// and unfollow.
				String s=course.getSelected()==0?"关注课程":"取消关注";
				Button button=titlebar.getTxtBtn(s);
				button.setTag(courseId);
				// A new handler is attached each time this page is shown. It updates the same
				// course object, so coming back to this tab rebuilds the button with the current
				// state.
				button.setOnClickListener(new CourseConcernHandler(this).getSwitchableConcernClickListener(course));
			}
		}else{
			titlebar.getTxtBtn().setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener rBtnClick_topic=new View.OnClickListener() {//发起按钮
		public void onClick(View v) {
			ToActivity.discussForm(CourseDetailActivity.this, DiscussFormActivity.DISCUSS_TYPE_TOPIC, courseId);
		}
	};
	//跟新top count
	private int[] counts = {0,0,0,0,0};
	@Override
	public void updateTopCount(int index, int count) {
		counts[index]=count;
		updateTopCount(index);
	}
	private void updateTopCount(int index) {
		if(index==tabId){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Reads tabId when the runnable runs, not when it was queued. For example, if
					// tab 0 reports 40, the line reads 学习进度：40% and the bar is at 40.
					int count = counts[tabId];
					TextView content=(TextView)findViewById(R.id.wkt_course_detail_info_content);
					ProgressBar pb = (ProgressBar) findViewById(R.id.wkt_course_detail_info_progressbar);
					// Tabs 0 (courseware) and 1 (homework) report a progress, shown as a
					// percentage with the progress bar; tabs 2..4 report a count.
					switch(tabId){
						case MYGROUP_TAB_COURSEWARE:
						case MYGROUP_TAB_ASSIGMENT:
							content.setText("学习进度："+count+"%");
							pb.setProgress(count);
							pb.setVisibility(View.VISIBLE);
							break;
						case MYGROUP_TAB_EXAM:
							content.setText("资料总数："+count);
							pb.setVisibility(View.GONE);
							break;
						case MYGROUP_TAB_TOPIC:
							content.setText("讨论总数："+count);
							pb.setVisibility(View.GONE);
							break;
						case MYGROUP_TAB_MENBER:
							content.setText("小组成员："+count);
							pb.setVisibility(View.GONE);
							break;
							default: 
					}
				}
			});
		}
	}
	@Override
	public void hideTopView() {
			// Collapses to height 0 in 200 ms; showTopView expands back to ll_infoH in 400 ms.
			ObjectAnimator.ofInt(new AnimHeight(ll_info), "height",0).setDuration(200).start();
	}
	@Override
	public void showTopView() {
			ObjectAnimator.ofInt(new AnimHeight(ll_info), "height",ll_infoH).setDuration(400).start();
	}
	/**
	 * Wrapper that ObjectAnimator drives through setHeight/getHeight by the property name
	 * "height". It also pins the width to the current width while the height changes. Public,
	 * since a JVM (unlike ART) lets the animator's reflection call it only then.
	 */
	public class AnimHeight{
		View view;
		public AnimHeight(View view){
			this.view=view;
		}
		public void setHeight(int height){
			ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
			layoutParams.width=view.getWidth();
			layoutParams.height=height;
			view.setLayoutParams(layoutParams);
			view.invalidate();
		}
		public int getHeight(){
			return view.getHeight();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the form type ToActivity.discussForm is given by the "发起" button. A
		// successful result reloads the discussion list.
		if(resultCode==RESULT_OK && requestCode==DiscussFormActivity.DISCUSS_TYPE_TOPIC){
			if(discussFragment!=null){
				discussFragment.refreshPage();
			}
		}
	}
	
}
