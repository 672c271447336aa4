/*
 * Lists a course's homework in pages, and a tap opens either the answer screen or, for a course
 * manager, the list of students who answered. Each load runs on a new thread that calls the course
 * service and posts row changes, the empty view and the end of the refresh spinner back through a
 * shared handler. A full refresh, from onResume or a pull down, first syncs the course to learn
 * the manager flag, the count for the host's tab and the unit list. It then clears the rows and
 * loads page 1. A pull up, or a unit chosen in the host, loads a page under the current unit
 * filter. The adapter and the click handler share one rows list, so click indices match the rows.
 */
package com.lanterix.android.main.course.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.android.R;
import com.lanterix.android.main.course.CourseDetailActivity;
import com.lanterix.android.main.course.NotifyTopFragment;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.Homework;
import com.lanterix.android.service.course.course.model.Unit;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.widegt.LeanTextView;
import com.lanterix.android.widegt.ListEmptyView;

import java.util.ArrayList;
import java.util.List;

public class MyGroupWorkFragment extends NotifyTopFragment implements CourseDetailActivity.ListeningActivityView {

	/**
	 * Static, so one handler serves every instance of this fragment; worker threads post view and
	 * adapter updates here.
	 */
	private static final Handler mainHandler = new Handler();
	private PullToRefreshListView listView;
	CourseDetailActivity courseDetailActivity;
	private Adapter madapter;
	private View loadinV;
	/**
	 * Holds the last page number fetched, with 0 meaning none yet. Each load increments it before
	 * fetching, so the first request asks for page 1.
	 */
	private int page = 0;// 默认0
	private int pageSize = 20;// 默认20
	List<Homework> list=new ArrayList<Homework>();
	LayoutInflater inflater;
	
	private ListEmptyView emptyView;
	int courseId;
	private List<Unit> unitList;
	/**
	 * Unit filter passed with every page request; it stays -1 until the host reports a selected
	 * unit.
	 */
	private int unit = -1;
	List<Homework> listTemp;
	private boolean isManager = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		inflater=LayoutInflater.from(activity);
		// The arguments must carry courseId, and it is read here, before any load can start.
		courseId=getArguments().getInt("courseId");
		
		emptyView = new ListEmptyView(getActivity());

		// Under any other host this field stays null. The tab count update catches the resulting
		// exception, while initMyGroupMainNotifyTopFragment receives the null as it is.
		if (getActivity() instanceof CourseDetailActivity) {
			courseDetailActivity = (CourseDetailActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wkt_widget_listpager_frag_mcampus, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (PullToRefreshListView) getView().findViewById(R.id.listview);
		listView.setShowIndicator(false);
		listView.setBackgroundColor(Color.TRANSPARENT);
		loadinV = getView().findViewById(R.id.loading_v);
		// BOTH enables two gestures: pulling down reruns the full sync, and pulling up appends the
		// next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getPageUpdateView(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getPageUpdateView(true);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts a header row ahead of the first homework, so position 1 maps to
				// list index 0.
				int i = position - 1;
				// isManager is set by the last sync, so until the first sync returns, every tap
				// takes the student path.
				if (isManager) {
					Homework hw = list.get(i);
					Intent intent = new Intent(getActivity(), HomeworkUsersActivity.class);
					intent.putExtra(HomeworkUsersActivity.HU_CID, hw.getCourseId());
					intent.putExtra(HomeworkUsersActivity.HU_HWID, hw.getId());
					intent.putExtra(HomeworkUsersActivity.HU_HWT, hw.getType());
					intent.putExtra(HomeworkUsersActivity.HU_TITLE, hw.getTitle());
					getActivity().startActivity(intent);
				}else {
					ToActivity.work(getActivity(), list.get(i).getId(), courseId,list.get(i).getFinished(),list.get(i).getTitle());
				}
			}
		});

		madapter=new Adapter(getActivity(), R.layout.mygroup_work_list_item_mcampus, list);
		listView.setAdapter(madapter);
		
		initMyGroupMainNotifyTopFragment(listView,courseDetailActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadinV.setVisibility(View.VISIBLE);
		// Every resume drops the loaded pages and reruns the full sync, so rows from before the
		// fragment was left are never kept.
		page = 0;
		list.clear();
		madapter.notifyDataSetChanged();
		getPageUpdateView(false);
	}

	private void setNoDataView() {
		// The empty view is attached once; later empty results find it already set and change
		// nothing.
		if (listView.getRefreshableView().getEmptyView() == null) {
			listView.setEmptyView(getEmptyView());
		}
	}
	
	private View getEmptyView() {
		emptyView.setTitle("暂无作业");
		emptyView.setImgSrc(R.drawable.wkt_nodata_course_ware);
		return emptyView;
	}
	
	/**
	 * isLast true fetches the page after page. False runs the full sync and then calls this method
	 * again with true, so a refresh uses two threads.
	 */
	private void getPageUpdateView(final boolean isLast) {
		new Thread() {
			public void run() {
				CourseService myGroupService=CourseServiceImpl.getInstance();
				if (isLast) {
					page++;
				}
				if (isLast) {
					listTemp=myGroupService.getHomeworks(courseId,page, pageSize,unit);
					if (listTemp==null||listTemp.isEmpty()) {
						if (isLast) {
							// Rolls the increment back so the next pull up asks for the same page
							// again. For example, with page 2 loaded, an empty page 3 leaves page
							// at 2.
							page--;
						}
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								setNoDataView();
							}
						});
					} else {
						// Through the main handler, as the fragment may have left its activity by
						// now.
						mainHandler.post(new Runnable(){
							public void run(){
								list.addAll(listTemp);
								madapter.notifyDataSetChanged();
							}
						});
					}
				} else {
					// re[0] goes to the host's homework tab count, and re[1] equal to 1 sets
					// isManager, which the adapter and the click handler read.
					int[] re=myGroupService.syncHomework(courseId);
					int prgs = re[0];
					isManager = re[1] == 1;
					try {
						courseDetailActivity.updateTopCount(CourseDetailActivity.MYGROUP_TAB_ASSIGMENT, prgs);
					} catch (Exception e) {
						e.printStackTrace();
					}
					unitList = myGroupService.getHomeworkUnits();
					// Reset before the nested call, whose increment then makes it fetch page 1.
					page = 0;
					// Cleared on the UI thread, with the adapter told, before page 1 is added there.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							list.clear();
							madapter.notifyDataSetChanged();
						}
					});
					// This runs the page load on a further thread, so the completion posted below
					// may run before page 1 arrives.
					getPageUpdateView(true);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Posted on both paths, so the pull spinner and the loading view end even
						// when a page comes back empty.
						listView.onRefreshComplete();
						loadinV.setVisibility(View.GONE);

					}
				});
			};
		}.start();
	}
	
	@Override
	public CourseDetailActivity.OnActivityViewEvent getEventListener() {
		return new CourseDetailActivity.OnActivityViewEvent() {

			@Override
			public List<Unit> getUnit(int courseId) {
				// Returns the units cached by the last sync, or null before one finishes; the
				// courseId argument is not used.
				return unitList;
			}

			@Override
			public void onUnitSelected(int unitId) {
				// Clears the rows on the calling thread and only posts the notify, then loads page
				// 1 under the new unit.
				unit = unitId;
				page = 0;
				list.clear();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
					madapter.notifyDataSetChanged();
					}
				});
				getPageUpdateView(true);
			}
		};
	}
	
	static class Holder{
		TextView title,time,scoring;
		ImageView opeIv;
		RelativeLayout rl;
	}
	
	class Adapter extends ArrayAdapter<Homework>{
		
		private Homework homework;
		public Adapter(Context context, int textViewResourceId, List<Homework> objects) {
			super(context, textViewResourceId, objects);
			viewResourceId = textViewResourceId;
		}
		int viewResourceId;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(viewResourceId, null, false);
				holder=new Holder();
				holder.title=(TextView) convertView.findViewById(R.id.mygroup_work_list_item_title);
				holder.time=(TextView) convertView.findViewById(R.id.mygroup_work_list_item_time);
				holder.opeIv=(ImageView) convertView.findViewById(R.id.mygroup_work_list_item_ope_iv);
				holder.scoring=(TextView) convertView.findViewById(R.id.mygroup_work_list_item_scoring);
				holder.rl=(RelativeLayout)convertView.findViewById(R.id.rl);
				convertView.setTag(holder);
			} else {
				holder=(Holder) convertView.getTag();
			}
			homework=getItem(position);
			// Type 0 shows the scored label, and any other type shows the unscored one.
			if (0==homework.getType()) {
				holder.scoring.setText("计分");
			}else {
				holder.scoring.setText("不计分");
			}
			holder.time.setText("起止时间："+homework.getStartTime()+"-"+homework.getEndTime());
			// Only a student with an unfinished homework gets the edit icon; managers and finished
			// homework get the view icon.
			if (false==isManager&&0==homework.getFinished()) {
				holder.opeIv.setImageResource(R.drawable.wkt_titlebar_modify);
			}else{
				holder.opeIv.setImageResource(R.drawable.wkt_titlebar_view);
			}
			holder.title.setText(homework.getTitle());
			LeanTextView tv=(LeanTextView) holder.rl.findViewById(R.id.chapter_text);
			// Unit 0 gets the general label, and any other unit n shows as chapter n, so unit 3
			// reads 第3章.
			if (0==homework.getUnit()) {
				tv.setText("综合");
			}else{
				tv.setText("第"+homework.getUnit()+"章");
			}
			return convertView;
		}
		
	}
}
