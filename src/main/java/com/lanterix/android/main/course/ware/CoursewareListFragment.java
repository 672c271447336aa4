/*
 * Shows a paged list of course materials for the course whose id is read from the hosting
 * activity's intent extra "id", with download, open, online play, exercise and praise actions on
 * each row. A child ListPagerFragment asks pagePuller for pages, and pullCourseware fetches them
 * from CourseWareService filtered by the current unitId. Page 1 also reloads the local download
 * records into localWare and reports course progress to the activity. Each row's state comes from
 * localWare combined with WareDownloader's downloading and paused state. Server calls run on new
 * threads, and their UI effects are posted back through handler_.
 */
package com.lanterix.android.main.course.ware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanterix.android.R;
import com.lanterix.android.app.AppFileDir;
import com.lanterix.android.main.course.CourseDetailActivity;
import com.lanterix.android.main.course.ListPagerFragment;
import com.lanterix.android.main.course.NotifyTopFragment;
import com.lanterix.android.main.course.exercise.ExerciseEditFragment;
import com.lanterix.android.service.course.course.model.Unit;
import com.lanterix.android.service.course.ware.CourseWareService;
import com.lanterix.android.service.course.ware.WareLocalService;
import com.lanterix.android.service.course.ware.impl.CourseWareServiceImpl;
import com.lanterix.android.service.course.ware.impl.WareDownloader;
import com.lanterix.android.service.course.ware.impl.WareLocalImpl;
import com.lanterix.android.service.course.ware.model.CourseWare;
import com.lanterix.android.service.course.ware.model.CourseWareModel;
import com.lanterix.android.service.course.ware.model.FrameInfo;
import com.lanterix.android.service.course.ware.model.Praise;
import com.lanterix.android.service.course.ware.model.WareLocalModel;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.NumberUtil;
import com.lanterix.android.util.ProgressUpdater;
import com.lanterix.android.widegt.ListEmptyView;
import com.lanterix.android.widegt.PraiseView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CoursewareListFragment extends NotifyTopFragment implements CourseDetailActivity.ListeningActivityView{
	
	/**
	 * Request code for the exercise screen; onActivityResult routes only this code to
	 * onResultExercise.
	 */
	private static final int	rqstCode_exercise = 1;
	private LayoutInflater inf;
	private WareDownloader wareDownloader;
	/**
	 * Stored download records, read by queryLocalWare and removed by deleteWare.
	 */
	private WareLocalService wareLocalService = WareLocalImpl.instantiate();
	/**
	 * In-memory copy of the local download records, keyed by ware id; queryLocalWare rebuilds it
	 * and the row builders read it to tell downloaded and read wares apart.
	 */
	private SparseArray<WareLocalModel> localWare = new SparseArray<WareLocalModel>(); 
	int courseId;
	private List<Unit> unitList = new ArrayList<Unit>();
	private CourseWareService ser = CourseWareServiceImpl.getInstance();
	/**
	 * Unit filter passed to every page request; it starts at -1 and is replaced by
	 * refreshByUnitId.
	 */
	private int unitId = -1;
	private ListPagerFragment listFrag;
	private ArrayAdapter<CourseWare> adapter;
    private int pageSize = 20;
    /**
     * Handler created when the fragment is constructed; worker threads post adapter refreshes,
     * toasts and playback through it.
     */
    private Handler handler_ = new Handler();
    
    private ListPagerFragment.PagePuller pagePuller = new ListPagerFragment.PagePuller() {
		@Override
		public List getData(int page) {
			return pullCourseware(page);
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Shifts the list position down by one before looking up the adapter item, so position
			// 1 maps to adapter item 0. Returning false leaves the long click unconsumed.
			prepareDelete(position -1);
			return false;
		}
	};
	
	/**
	 * Shared by every row; progress polling is started and stopped per ProgressBar, so a recycled
	 * row is switched over to its new ware.
	 */
	ProgressUpdater prgsUpdate = new ProgressUpdater();
	
	  // derived from interface [ListeningActivityView] to answer events from Activity
	private CourseDetailActivity.OnActivityViewEvent onActViewLis = new CourseDetailActivity.OnActivityViewEvent() {
		
		@Override
		public void onUnitSelected(int unitId) {
			// Selecting a unit in the activity reloads the list with that unit as the filter.
			CoursewareListFragment.this.refreshByUnitId(unitId);
		}
		
		@Override
		public List<Unit> getUnit(int courseId) {
			// Ignores the courseId argument and returns the units saved by the last successful
			// pullCourseware, or an empty list before then.
			return unitList;
		}
	};
	
	private void init_(Bundle savedInstanceState) {
		courseId = getActivity().getIntent().getIntExtra("id", 0);
		initData();
	}

	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData builds the adapter and child list fragment before super.onCreate runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void afterSetContentView_() {
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps a view supplied by the superclass; the list layout is inflated only when the
		// superclass returns null.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.wkt_courseware_mainlist, container, false);
		}
		return contentView_;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The download state is resumed only once the content view exists.
		afterSetContentView_();
	}

	public View findViewById(int id) {
		// Returns null before onCreateView has set the content view.
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	////////////////////////////////////////////////////////////////////////////////
	// methods
	///////////////////////////////////////////////////////////////////////////////////
	
	private void notifyAdapter()
	{
		// Posting lets worker threads request a refresh; exceptions raised while refreshing are
		// swallowed.
		handler_.post(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					adapter.notifyDataSetChanged();
				} catch (RuntimeException e) {
				}
			}
		});
	}

	private void toast(final String msg)
	{
		// Posted so that worker threads and download callbacks can show messages; failures such as
		// a detached activity are swallowed.
		handler_.post(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					Toast.makeText(getActivity(),
						msg, 
						Toast.LENGTH_SHORT).show();
				} catch (RuntimeException e) {
				}
			}
		});
	}
	
	/**
	 * Reports a download start to the server in the background, ignoring runtime failures.
	 */
	private void traceCoursewareDownload(final CourseWare m)
	{
		new Thread(){
			@Override
			public void run()
			{
				try {
					ser.traceCoursewareDownload(m.getCourseId(), m.getId());
				} catch (RuntimeException e) {
				}
			}
		}.start();
	}
	
	private void praise(final CourseWare m)
	{
		new Thread(){
			@Override
			public void run()
			{
				try {
					// The server reply replaces the ware's praise flag and count in place, then
					// the list is redrawn on the handler's thread.
					Praise p = ser.praise(m.getCourseId(), m.getId());
					m.setPraise(p.getPraise());
					m.setPraiseAmount(p.getPraiseAmount());
					notifyAdapter();
				} catch (RuntimeException e) {
				}
			}
		}.start();
	}
	
	private void traceCoursewareOpen(final CourseWare m)
	{
		new Thread(){
			@Override
			public void run()
			{
				try {
					ser.traceCoursewareOpen(m.getCourseId(), m.getId());
				} catch (RuntimeException e) {
				}
			}
		}.start();
	}
	
	private void traceCoursewareDelete(final CourseWare w)
	{
		new Thread(){
			@Override
			public void run()
			{
				try {
					// Runs on its own thread; runtime failures from the server call are ignored.
					ser.deleteExer(w.getCourseId(), w.getId(), w.getType());
				} catch (RuntimeException e) {
				}
			}
		}.start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case rqstCode_exercise:
				onResultExercise(resultCode, data);
				break;
	
			default:
				break;
		}
	}
	
	void initData()
	{
		// Uses the activity's inflater, so this must run after the fragment is attached.
		inf = LayoutInflater.from(getActivity());
		wareDownloader = new WareDownloader();
		adapter = new Adp(new ArrayList<CourseWare>());
		// The list fragment owns paging and calls pagePuller for each page, using the empty view
		// when there are no items.
		listFrag = ListPagerFragment.instantiate(adapter, pagePuller)
				.setEmptyView(getEmptyView())
				.setOnItemLongClickListener(itemLongClick);
		
	    // Places the list fragment into R.id.content_fl, which must exist in the layout inflated
	    // by onCreateView.
	    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
	    ft.replace(R.id.content_fl, listFrag);
	    ft.commit();
	}
	
	/**
	 * UI
	 */
	void initView()
	{
		// Called after each view creation so the downloader resumes its state for the rows about
		// to be drawn.
		wareDownloader.onResume();
		
	}
	
	/**
	 * Full-size placeholder with text and image, shown by the list fragment when a page load
	 * returns nothing.
	 */
	private View getEmptyView()
	{
		ListEmptyView emptyView = new ListEmptyView(getActivity());
		emptyView.setTitle("暂无课件");
		emptyView.setImgSrc(R.drawable.wkt_nodata_course_ware);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return emptyView;
	}
	
	private class Adp extends ArrayAdapter<CourseWare>
	{
		/**
		 * One listener shared by all rows; the row's CourseWare is read from the view tag set in
		 * setPraise.
		 */
		private View.OnClickListener  onPraiseClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Object o = v.getTag();
				if ( o instanceof CourseWare )
				{
					praise(( CourseWare)o);
				}
			}
		};
		
		public Adp( List<CourseWare> objects) {
			// The text view resource id 0 is never used, because getView inflates and fills each
			// row itself.
			super(getActivity(), R.layout.wkt_courseware_list_item, 0,objects);
		}

		 @Override
		 public View getView(final int position,  View convertView, 
				 ViewGroup parent) {
			 // Inflates only when there is no recycled row; every setter below rewrites all row
			 // state so that a reused view shows nothing from its previous ware.
			 if (convertView == null)
			 {
				convertView = inf.inflate(R.layout.wkt_courseware_list_item, parent, false);
			 }
			 
			 final CourseWare m = getItem(position);
			 setUnitView(position, convertView, m);
			 setNameView( position,  convertView, m);
			 setExerciseBtn(position, convertView, m);
			 setCoursewareBtn(position, convertView, m);
			 setProgressView(position, convertView, m );
			 setPraise(position, convertView, m);
			 return convertView;
		 }
		 
		 private void setPraise(final int position, View convertView, final CourseWare m)
		 {
			 PraiseView pv = (PraiseView)convertView.findViewById(R.id.praise_widget);
			 // A count that parses to 0 is shown as empty text, another number is kept, and text
			 // that does not parse stays unchanged. A ware that is not yet praised always shows
			 // "+1": a count of "5" shows "5" when praised and "+1" otherwise.
			 String praiseMsg = m.getPraiseAmount();
			 try {
				 if ( Integer.parseInt(praiseMsg) == 0 )
				 {
					 praiseMsg = "";
				 } else {
					 praiseMsg = "" + praiseMsg;
				 }
			} catch (NumberFormatException e) {
				
			}
			 boolean praise = m.isPraise();
			 if ( ! m.isPraise())
			 {
				 praiseMsg = "+1";
			 }
			 pv.init(praise, praiseMsg);
			 pv.setTag(m);
			 pv.setOnClickListener(onPraiseClick);
		 }
		 
		 private void setUnitView(final int position, View convertView, final CourseWare m)
		 {
			 TextView ct= (TextView)convertView.findViewById(R.id.chapter_text); 
			 int unit = m.getUnit();
			 // Unit 0 is labelled "综合"; unit 3 is labelled "第3章".
			 ct.setText(unit == 0 ? "综合" : "第" + unit + "章");
		 }
		
		 private void setNameView(final int position, View convertView, final CourseWare m)
		 {
	         TextView tv = (TextView)convertView.findViewById(R.id.wkt_circle_name_tv);
	         tv.setText(m.getTitle());
		 }
		 
		 private void setProgressView(final int position, View convertView, final CourseWare m )
		 {
			 ProgressBar bar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			 View prgsLL = convertView.findViewById(R.id.prgs_ll);
			 TextView prgsTV = (TextView)convertView.findViewById(R.id.progress_tv);
			 // The percent label is stored as the bar's tag.
			 bar.setTag(prgsTV);
			 // The progress row is shown while downloading (with live polling) or paused (with a
			 // fixed percent); otherwise polling stops and the row is hidden.
			 if ( wareDownloader.isDownloading(m))
			 {
				 prgsLL.setVisibility(View.VISIBLE);
				 prgsUpdate.startUpdate(bar, new PrgsRefresh(m));
			 }else  if ( wareDownloader.isPause(m))
			 {
				 prgsLL.setVisibility(View.VISIBLE);
				 prgsUpdate.stopUpdate(bar);
				 int prgs = wareDownloader.getProgress(m);
				 bar.setProgress(prgs);
				 prgsTV.setText(prgs + "%");
			 }else
			 {
				 prgsUpdate.stopUpdate(bar);
				 prgsLL.setVisibility(View.GONE);
			 }
			 
			 TextView pTV = (TextView)convertView.findViewById(R.id.schedule_tv);
			 // The summary text replaces the progress row and is shown only while no download is
			 // active or paused.
			 if ( prgsLL.getVisibility() != View.VISIBLE )
			 {
				 setPrgsTV(pTV, m);
			     pTV.setVisibility(View.VISIBLE);
			 }else
			 {
				 pTV.setVisibility(View.GONE);
			 }
		 }
		 
		 private void setPrgsTV(TextView pTV,final CourseWare m)
		 {
			 StringBuilder sb = new StringBuilder();
			 // A ware counts as read only if it has a local record with a read count above zero.
			 // For a downloaded, unread ware that also has exercises and an average of 80, the
			 // text is "课件: <size>  , 未读; 答题得分率: 80%".
			 if (m.hasCourseware())
			 {
				 sb.append("课件: " + 
						 NumberUtil.formatBytes(m.getSize(), 0));
				 WareLocalModel lm = localWare.get(m.getId());
				 String s = null;
				 if (lm == null || lm.getReadNum() <= 0)
				 {
					s = ", 未读";
				 }else
				 {
					 s = ", 已读";
				 }
				 sb.append(" ").append(s);
			 }
			 if ( m.hasExercise())
			 {
				 // The separator is added only when courseware text came first, so an
				 // exercise-only ware starts directly with the score.
				 if ( sb.length() > 0 )
				 {
					 sb.append("; ");
				 }
				 sb.append("答题得分率: ").append(m.getScoringAverage() + "%");
			 }
			 pTV.setText(sb.toString());
		 }
		 
		 private void setExerciseBtn(final int position, View convertView, final CourseWare m)
		 {
			 TextView exerciseIV = (TextView)convertView.findViewById(R.id.exercise_iv); 
			 if (!m.hasExercise())
			 {
				 exerciseIV.setVisibility(View.GONE);
				 // The listener is cleared so that a recycled row keeps no handler from an earlier
				 // ware.
				 exerciseIV.setOnClickListener(null);
			 }else
			 {
				 exerciseIV.setVisibility(View.VISIBLE);
				 exerciseIV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The exercise screen is launched from the parent fragment when there
							// is one, so that the result goes back through that fragment.
							Fragment f = getParentFragment();
							if (f == null)
							{
								f = CoursewareListFragment.this;
							}
							ToActivity.exercise(f, 
									m.getCourseId(), m.getId(), rqstCode_exercise);
						}
					});
			 }
		 }
		 
		 private void setCoursewareBtn(final int position, final View convertView, final CourseWare m)
		 {
			 TextView wareIV = (TextView)convertView.findViewById(R.id.courseware_ope_iv); 
			 TextView playIV = (TextView)convertView.findViewById(R.id.courseware_play);
			 if (!m.hasCourseware()  )
			 {
				 wareIV.setVisibility(View.GONE);
				 wareIV.setOnClickListener(null);
				 playIV.setVisibility(View.GONE);
				 playIV.setOnClickListener(null);
			 }else
			 {
				 wareIV.setVisibility(View.VISIBLE);
				 String text = getOperateText(position, convertView, m);
				 // The text is stored as a tag and also handed to OperateClick; "已下载" gets the
				 // dark background.
				 wareIV.setTag(text);
				 wareIV.setText(text);
				 wareIV.setBackgroundResource("已下载".equals(text) ? 
						 R.color.wkt_oper_background_dark : R.color.wkt_oper_background );
				 wareIV.setOnClickListener(new OperateClick(m, convertView, text));
				 playIV.setVisibility(View.VISIBLE);
				 playIV.setOnClickListener(new OnlinePlay(m, convertView));
			 }
		 }
		 
		 /**
		  * Returns 0 when there is no local record or a download is running or paused, 2 when the
		  * local version is older than the server version, and 1 otherwise. For example, a local
		  * version of 3 against a server version of 4 gives 2, and any read count is reset to 0
		  * both in memory and in storage.
		  */
		 private int getWareStatus(CourseWare w)
		 {
			 WareLocalModel v = localWare.get(w.getId());
			 if (v == null || wareDownloader.isDownloading(w) || wareDownloader.isPause(w))
			 {
				 return 0; // not download
			 } else if (v.getVersion() < w.getVersion()) {
				 if (v.getReadNum() > 0 )
				 {
					 v.setReadNum(0);
					 WareLocalImpl.instantiate().setReadCount(courseId, w.getId(), 0);
				 }
				 return 2;
			 } else {
				 return 1;
			 }
		 }
		 
		 private String getOperateText(final int position, View convertView, final CourseWare m)
		 {
			 int status = getWareStatus(m);
			 // Within status 0, a running download offers "暂停", and a paused one or one never
			 // started offers "下载"; status 1 gives "已下载" and status 2 gives "更新".
			 if ( status == 0)
			 {
				 if ( wareDownloader.isDownloading(m))
				 {
					 return "暂停";
				 }else if ( wareDownloader.isPause(m))
				 {
					 return "下载";
				 }
			 }
			 return (status == 1) ? "已下载": ((status == 2) ? "更新": "下载");
		 }
		 
		 private class OperateClick implements View.OnClickListener
		 {
			 CourseWare ware; 
			 View convertView;
			 /**
			  * One listener per click handler, passed to the downloader when a download starts or
			  * resumes.
			  */
			 WareDownloader.StatusListener lis = new WareDownloader.StatusListener() {
				
				@Override
				public void onFailed(String msg) {
					
					// On failure only this ware's local record is deleted.
					WareLocalImpl.instantiate().delete(ware.getCourseId(), ware.getId());
					toast(msg);
					notifyAdapter();
				}
				
				@Override
				public void onCompleted() {
					// Reloads the local records first, so that the redrawn row finds the new
					// record and reports status 1.
					queryLocalWare();
					notifyAdapter();
				}
			};
			 
			ProgressBar bar ;
			 
			 OperateClick(CourseWare m, View converView, 
					 String text)
			 {
				 this.ware = m;
				 this.convertView = converView;
				 bar = (ProgressBar) converView.findViewById(R.id.progressBar);
			 }

			@Override
			public void onClick(View v) {
				TextView iv = (TextView)v;
				int status = getWareStatus(ware);
				// For status 0 or 2 the button toggles: a running download is paused, a paused one
				// resumes, and otherwise a new download starts. For status 2 this fetches the
				// newer version.
				if (status == 0 || status == 2)   //未下载或有新版本
				{
					if ( wareDownloader.isDownloading(ware))
					{
						iv.setText("下载");
						wareDownloader.pause(ware);
						prgsUpdate.stopUpdate(bar);
					}else if ( wareDownloader.isPause(ware))
					{
						wareDownloader.goOn(ware, lis);
						prgsUpdate.startUpdate(bar, new PrgsRefresh(ware));
						iv.setText("暂停");
					}else
					{
						iv.setText("暂停");
						wareDownloader.download(ware, lis);
						traceCoursewareDownload(ware);
						prgsUpdate.startUpdate(bar, new PrgsRefresh(ware));
						// The progress row is shown at once, without waiting for the adapter to
						// redraw the row.
						convertView.findViewById(R.id.prgs_ll).setVisibility(View.VISIBLE);
					}
					((TextView)convertView.findViewById(R.id.schedule_tv)).setVisibility(View.GONE);
					
				} 
				else if ( status == 1)
				{
					// A downloaded ware is marked read in memory and the summary is redrawn before
					// the open is reported and the player starts.
					setReadOnView();
					traceCoursewareOpen(ware);
					ToActivity.playWare(CoursewareListFragment.this, ware);
				}
			}

			private void setReadOnView()
			{
				// With no local record the read flag is left alone, but the summary is still
				// redrawn.
				WareLocalModel m = localWare.get(ware.getId());
				 if ( m != null)
				 {
					 m.setReadNum(1);
				 }
				 setPrgsTV((TextView)convertView.findViewById(R.id.schedule_tv), ware);
			}
			 
			 
		 }
		 
		 private class OnlinePlay implements View.OnClickListener
		 {
			 CourseWare ware; 
			 View convertView;
			 OnlinePlay(CourseWare m,View converView)
			 {
				 this.ware = m;
				 this.convertView = converView;
			 }

			@Override
			public void onClick(View v) {
				// Downloaded wares play from local files. Otherwise playback needs a network: with
				// none an info dialog is shown, Wi-Fi plays at once, and any other connection asks
				// for confirmation first.
				int status = getWareStatus(ware);
				if (status == 1)  // 已下载
				{
					setReadOnView();
					traceCoursewareOpen(ware);
					ToActivity.playWare(CoursewareListFragment.this, ware);
				}else 
				{
					ConnectivityManager connectMgr = (ConnectivityManager)getActivity().
							getSystemService(Context.CONNECTIVITY_SERVICE);
					// A null active network is treated as having no connection.
					NetworkInfo info = connectMgr.getActiveNetworkInfo();
					if (info == null)
					{
						new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("没有网络")
						.setMessage("当前没有连接网络，无法播放课件。")
						.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					} else
					{
						if ( info.getType() == ConnectivityManager.TYPE_WIFI)
						{
							downloadAndPlay();
						}else
						{
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle("没有连接wifi")
							.setMessage("当前正在使用流量，确定要播放" + ware.getTitle() + "吗?")
							.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									downloadAndPlay();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).show();
						}
					}
				}
			}
			
			private void downloadAndPlay()
			{
				new Thread()
				{
					@Override
					public void run()
					{
						// Frame info is fetched once per ware and cached on the CourseWare object,
						// so later plays skip the request.
						if ( ware.getFrameInfoList() == null )
						{
							CourseWareService ser = CourseWareServiceImpl.getInstance();
							List<FrameInfo> frameList = ser.getFrameInfo(ware.getId());
							ware.setFrameInfoList(frameList);
						}
						// Marking as read and starting playback touch views and start an activity,
						// so they run back on the UI thread, unless the screen has been left.
						handler_.post(new Runnable(){
							@Override
							public void run()
							{
								if (getActivity() == null)
									return;
								setReadOnView();
								openPlay();
							}
						});
					}
				}.start();
			}
			
			/**
			 * Frame list serialized once with Gson and kept for this row's later plays.
			 */
			String wareJson;  // json 字符串
			private void openPlay()
			{
				if (wareJson == null)
				{
					List<FrameInfo> frameList = ware.getFrameInfoList();
					// A null or empty frame list leaves wareJson null, so the failure toast is
					// shown instead of starting playback.
					if ( frameList != null && frameList.size() > 0 )
					{
						Gson g = new Gson();
						Type collectionType = new TypeToken< List<FrameInfo>>(){}.getType();
						wareJson = g.toJson(frameList, collectionType);
					}
				}
				if (wareJson == null)
				{
					toast("获取课件信息失败，请确认网络状况，稍后再试");
				}else
				{
					ToActivity.onlinePlayWare(CoursewareListFragment.this, ware, wareJson);
				}
			}
			
			private void setReadOnView()
			{
				WareLocalModel m = localWare.get(ware.getId());
				 if ( m != null)
				 {
					 m.setReadNum(1);
				 }
				 setPrgsTV((TextView)convertView.findViewById(R.id.schedule_tv), ware);
			}
		 }
		 
		 private class PrgsRefresh implements ProgressUpdater.ProgressHelper
		 {
			 /**
			  * The ware whose download progress is polled for this bar.
			  */
			 CourseWare cw;
			 PrgsRefresh(CourseWare cw)
			 {
				 this.cw = cw;
			 }
			 
			@Override
			public int getProgress() {
				// Reads the downloader's progress for this ware each time the updater polls.
				return wareDownloader.getProgress(cw);
			}

			@Override
			public void onMax(ProgressBar bar) {
			}
			 
		 }
	}
	
	private void deleteWare(CourseWare w)
	{
		// The download is stopped and the record removed before localWare is reloaded, so the
		// redrawn row shows status 0.
		wareDownloader.delete(w);
		wareLocalService.delete(w.getCourseId(), w.getId());
		queryLocalWare();
		File dir =  new AppFileDir(getActivity())
				.getCoursewareDir(w.getCourseId(), w.getId());
		// The listing covers only one directory level.
		if ( dir != null && dir.exists())
		{
			// File.delete removes only an empty directory, so its files go first.
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
		adapter.notifyDataSetChanged();
		// The server is told about the delete only after the local state has been removed.
		traceCoursewareDelete(w);
	}
	
	private void prepareDelete( int position)
	{
		CourseWare w = adapter.getItem(position);
		// Returns without a dialog unless the ware has a local record or a running or paused
		// download.
		if (!(localWare.get(w.getId()) != null || wareDownloader.isDownloading(w)
				|| wareDownloader.isPause(w)))
		{
			return;
		}
		// One listener is used for both buttons; it deletes only on the positive one.
		DialogInterface.OnClickListener lis = new DeleteDialogListener(w);
		new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle("删除课件")
		.setMessage("要删除课件" + w.getTitle() + "吗?")
		.setPositiveButton("删除", lis)
		.setNegativeButton("取消", lis).show();
	}
	
	private class DeleteDialogListener implements DialogInterface.OnClickListener
	{
		CourseWare w;
		
		DeleteDialogListener( CourseWare w)
		{
			this.w = w;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				deleteWare(w);
			}
		}
		
	}
	
	private void queryLocalWare()
	{
		// Cleared and rebuilt from storage; if two records share a ware id, the later one wins.
		localWare.clear();
		List<WareLocalModel> list = wareLocalService.query(courseId);
		for ( WareLocalModel m : list )
		{
			localWare.put(m.getWareId(), m);
		}
	}
	
	private List<CourseWare> pullCourseware(int page)
	{
		List<CourseWare> list;
		// The page request carries the current unitId. A null reply gives an empty page and leaves
		// unitList and localWare untouched.
		CourseWareModel m = ser.getCourseWare(courseId, page, pageSize, unitId);
		if ( m == null)
		{
			list = new ArrayList<CourseWare>();
		}else
		{
			// The unit list is replaced on every successful page, and getUnit hands it to the
			// activity.
			unitList = ser.getUnits();
			// Progress reporting and the local record reload happen only for the first page, so
			// they happen once per refresh.
			if (page == 1)
			{
				setParentWarePrgs(m);
			}
			list = m.getCoursewares();
			if ( page == 1)
			{
				queryLocalWare();
			}
		}
		return list;
	}
	
	/**
	 * the count of courseware has been detected
	 * @param m
	 */
	private void setParentWarePrgs(CourseWareModel m)
	{
		Activity a = getActivity();
		// Skipped when the activity does not implement NotifyTop.
		if ( a instanceof NotifyTopFragment.NotifyTop)
		{
			// The top count of tab 0 is the learning progress in percent.
			int n = m.getCoursewareProgress();
			((NotifyTopFragment.NotifyTop)a).updateTopCount(CourseDetailActivity.MYGROUP_TAB_COURSEWARE, n);
		}
	}
	
	private void refreshByUnitId(int unitId)
	{
		this.unitId = unitId;
		// Reloads the list so that the new filter is used.
		listFrag.loadPage();
	}
	///////////////////////////////////////////////////////////////////////////////////
	  // methods to implement interface-ListeningActivityView
	/////////////////////////////////////////////////////////////////////////////////
	@Override
	public CourseDetailActivity.OnActivityViewEvent getEventListener() {
		return onActViewLis;
	}
	
	void onResultExercise(int resultCode, Intent data)
	{
		// The list is refreshed only when the exercise screen returns RESULT_OK with a score extra
		// other than -1.
		if (resultCode == Activity.RESULT_OK && data != null )
		{
			int score = data.getIntExtra(ExerciseEditFragment.extra_result_score, -1);
			if ( score != -1 )
			{
				listFrag.refreshPage();
			}
		}
	}
}
