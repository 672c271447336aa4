/*
 * Full-screen courseware player: it reads a title and a JSON array of frames from the intent,
 * keeps each image, audio or video frame as a DataItem, and shows one PagerF page per item in a
 * ViewPager. Each page loads its background image, and audio and video pages also get a play
 * button that drives the one shared VideoView and its controller. A single touch listener on the
 * pager either feeds the gesture detector, where taps toggle the top bar and swipes pass to the
 * pager, or the page's ImageZoomer for panning and pinch zoom. Back first stops playback and only
 * finishes the activity when nothing is playing.
 */
package com.lanterix.android.main.course.ware;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.service.course.ware.model.FrameInfo;
import com.lanterix.android.util.IMediaPlayController;
import com.lanterix.android.util.ImageZoomer;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.FragmentPagerAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 课件播放
 * 
 */
public class CoursewareOnlinePlayActivity extends BaseActivity implements FrameInfo.ResourceType{
	
	/**
	 * Intent extra keys read by myIntent: the courseware name, and the JSON list of frames that
	 * DataHolder parses.
	 */
	public static final String extra_wareName="wareName";
	//课件名称
	private String wareName;
	public static final String extra_wareJson="wareJson";
	//课件DATA
	private String wareJson;
	//调试模式
	private boolean debug=false;
	//分页显示
	private ImageButton btnFenye;
	private ImageButton btnBack;
	private TextView titleTV;
	//顶部状态栏
	private RelativeLayout cc_m_topbar;
	//状态栏是否显示
	private boolean isBarShowing=false;
	//是否正在播放
	private boolean isPlaying=false;
	/**
	 * One VideoView serves every page; play() points it at the chosen item's dataPath, and
	 * stopPlay() hides it again.
	 */
	private VideoView mPlayView;
	private IMediaPlayController mPlayController;
	
	private LayoutInflater mInflater;
	private DisplayMetrics dm=new DisplayMetrics();
	private PopupMessage popup;
	private PopupMessage popupMessage;
	private ViewPager mViewPager;
	private FAdapter mPageAdapter;
	private GestureDetector pagerG;
	//数据存储器
	private DataHolder mDataHolder;
	//图片加载器
	private ImageLoader imgLoader=ImageLoader.getInstance();
	
	/**
	 * Dismissing the popup's dialog is treated like pressing back.
	 */
	private OnDismissListener onDlgDms=new OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface dialog) {
			back();
		}};
	
	/**
	 * requestWindowFeature must come before setContentView. myIntent must run before DataHolder is
	 * built, because its initializer parses wareJson. DataHolder must exist before initView, which
	 * hands its list to the page selector.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		//隐藏windows标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.wkt_courseware_media_play);
		
		mInflater=LayoutInflater.from(this);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		popup=new PopupMessage(this);
		popup.setOnDialogDismiss(onDlgDms);
		
		popupMessage=new PopupMessage(this);
		
		myIntent();
		
		mDataHolder=new DataHolder();
		initView(null);
		initViewData();
	}
	
	private void initViewData(){
		titleTV.setText(createTitle(0));
	}
	
	/**
	 * With no intent or no extras, wareName and wareJson stay null, so DataHolder stays empty.
	 */
	private void myIntent(){
		Intent i=getIntent();
		if(i!=null){
			Bundle b=i.getExtras();
			if(b!=null){
				wareName=b.getString(extra_wareName);
				wareJson=b.getString(extra_wareJson);
			}
		}
	}
	
	/**
	 * Back is handled on key up and always consumed, so back() alone decides between stopping
	 * playback and finishing.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
			res=true;
		}else{
			res=super.onKeyUp(keyCode, event);
		}
		return res;
	}
	
	/**
	 * While media plays, the first back only stops it and the page stays; a second back finishes
	 * the activity.
	 */
	private void back(){
		popup.dismissPopupWindow();
		if(isPlaying){
			stopPlay();
		}else{
			finish();
		}
	}
	
	/**
	 * Gives null when the adapter has no current fragment.
	 */
	private ImageView getCurrentImgView(){
		PagerF f=(PagerF)mPageAdapter.getCurrentItem();
		return f==null?null:(ImageView)f.getView().findViewById(R.id.course_play_img);
	}
	
	/**
	 * A zoomer exists only after the image loader's onLoadingComplete has tagged the ImageView
	 * with one; until then this gives null and touches go to the gesture detector.
	 */
	private ImageZoomer getCurrentZoomer(){
		View v=getCurrentImgView();
		Object o=(v!=null)?v.getTag():null;
		return o instanceof ImageZoomer ? (ImageZoomer)o : null;
	}
	
	/**
	 * True when the page has no background URL and so shows its default drawable; zooming is then
	 * skipped.
	 */
	private boolean isCurImgDefault(){
		DataItem di=mDataHolder.get(mViewPager.getCurrentItem());
		return di.bgPath==null || di.bgPath.length()==0; 
	}
	
	/**
	 * Routes pager touches: returning false lets the ViewPager run its own handling, so it can
	 * swipe, while returning true keeps the event for the zoomer.
	 */
	private OnTouchListener viewPagerOnTouch=new OnTouchListener(){
		// Latch for one gesture: once a single-finger move finds the zoomer can't pan that way,
		// later moves go to the pager until ACTION_UP clears it.
		boolean baseMove=false;
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			boolean b=false;
			ImageZoomer z=getCurrentZoomer();
			if(z==null){
				b=pagerG.onTouchEvent(me);
			}else{
				// The gesture detector gets the event during playback, and for one finger on an
				// image that can't pan either way. Any other case goes to the zoomer.
				if (me.getPointerCount()==1 && !(z.canLeft() || z.canRight()) || isPlaying) {
					b=pagerG.onTouchEvent(me);
				}else{
					ImageView iv=getCurrentImgView();
					if(iv!=null){
						switch(me.getActionMasked()){
							// The down is claimed only when the image can pan right, so the pager
							// doesn't begin a swipe from it.
							case MotionEvent.ACTION_DOWN:
								v.performClick();
								if(z.canRight()){
									b=true;
								}
								break;
							// A second finger starts a pinch, but only on a real background image.
							case MotionEvent.ACTION_POINTER_DOWN:
								if(!isCurImgDefault()){
									z.onTouch(iv, me);
									b=true;
								}
								break;
							case MotionEvent.ACTION_POINTER_UP :
								z.onTouch(iv, me);
								break;
							// Up ends the gesture, so the direction latch resets for the next one.
							case MotionEvent.ACTION_UP :
								z.onTouch(iv, me);
								baseMove=false;
								break;
							case MotionEvent.ACTION_MOVE:
								if(!isCurImgDefault()){
									if(me.getPointerCount()>1){
										z.onTouch(iv, me);
										b=true;
									}else{
										// Direction compares the first and last historical x in
										// this batch. For example, 300 then 280 gives isRight
										// true. With fewer than two samples, the move counts as
										// not right.
										if(!baseMove){
											boolean isRight=false;
											int historySize=me.getHistorySize();
											if(historySize>1){
												isRight=me.getHistoricalX(0, 0)>me.getHistoricalX(0, historySize-1);
											}
											if(isRight){
												if(z.canRight()){
													z.onTouch(iv, me);
													b=true;
												}else{
													baseMove=true;
												}
											}else{
												if(z.canLeft()){
													z.onTouch(iv, me);
													b=true;
												}else{
													baseMove=true;
												}
											}
										}
									}
								}
						}
					}
				}
			}
			return b;
		}};
		
	/**
	 * Needs instanceView first, because it installs a listener on mPlayController.
	 */
	private void instanceListener(){
		pagerG=new GestureDetector(this,new ViewPagerGesture());
		btnBackLis=new OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}};
			
		onPlayOver=new OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}};
			
		// Returns true, so the controller keeps each touch it receives.
		mPlayController.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				return true;
			}});
			
		// The loading dialog shown in play() stays up until the media is prepared.
		onReady=new OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				popupMessage.setShowDialog(false);
			}};
			
		onPlayError=new OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(CoursewareOnlinePlayActivity.this,"播放异常中止，请稍后再试",Toast.LENGTH_SHORT).show();
				stopPlay();
				return false;
			}};
	}
	private OnTouchListener playOnTouch;
	private OnCompletionListener onPlayOver;
	private OnPreparedListener onReady;
	private OnErrorListener onPlayError;
	
	private void instanceView(){
		mPlayView=(VideoView)findViewById(R.id.course_m_play_video);
		mPlayController=(IMediaPlayController)findViewById(R.id.courseware_media_controller);
		mViewPager=(ViewPager)findViewById(R.id.vp_play);
		
		btnFenye=(ImageButton)findViewById(R.id.cc_m_fenye);
		btnBack=(ImageButton)findViewById(R.id.cc_m_fanhui);
		titleTV=(TextView)findViewById(R.id.cc_m_title);
		cc_m_topbar=(RelativeLayout)findViewById(R.id.cc_m_topbar);
	}
	
	/**
	 * Views and listeners must exist before the listener fields below are attached. The
	 * page-select list wraps DataHolder's list directly.
	 */
	private void initView(ViewGroup vg) {
		instanceView();
		instanceListener();
		
		mPlayController.setMediaPlayer(mPlayView);
		
		mPageAdapter=new FAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
		
		RelativeLayout rl=(RelativeLayout)mInflater.inflate(R.layout.wkt_courseware_media_play_page_select, vg, false);
		ListView vFenye=(ListView)rl.findViewById(R.id.cm_fenye_select);
		vFenye.setAdapter(new FenyeAdapter(this,R.layout.wkt_courseware_media_play_page_item,R.id.course_play_fenyeitem_tv,mDataHolder.getAll()));
		
		popup.showPopupWindowDown(btnFenye, rl, 0, 0);
		
		((TextView)cc_m_topbar.findViewById(R.id.cc_m_title)).setText(wareName);

		mPlayView.setOnTouchListener(playOnTouch);
		mViewPager.setOnTouchListener(viewPagerOnTouch);
		btnBack.setOnClickListener(btnBackLis);
		mPlayView.setOnCompletionListener(onPlayOver);
		mPlayView.setOnPreparedListener(onReady);
		mPlayView.setOnErrorListener(onPlayError);
	}
	
	/**
	 * Dismisses the page-select popup so it doesn't stay open over a paused activity.
	 */
	protected void onPause() {
		super.onPause();
		popup.dismissPopupWindow();
	};

	/**
	 * 播放展示层PagerF
	 */
	public static class PagerF extends BaseFragment{
		//界面位置
		int position;
		//界面资源类型
		int dataType;
		
		@SuppressWarnings("deprecation")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle b) {
			// The arguments built in FAdapter.getItem, which a restored page keeps too (its saved
			// state holds none of their keys). The keys must match the ones written there.
			b=getArguments();
			CoursewareOnlinePlayActivity act=(CoursewareOnlinePlayActivity)getActivity();
			RelativeLayout out=(RelativeLayout)inflater.inflate(R.layout.wkt_courseware_media_play_view, container, false);
			// Position indexes DataHolder, so pages and items stay aligned while the holder's list
			// is unchanged.
			position=b.getInt("position");
			dataType=b.getInt("type");
			
			act.fillPage(out, position);
			return out;
		}
		
		/**
		 * Rebuilds a DataItem from the same argument keys that FAdapter.getItem writes.
		 */
		DataItem createItem(Bundle b){
			DataItem di=new DataItem();
			di.type=b.getInt("type");
			di.defaultBg=b.getInt("defaultBg");
			di.defaultIcon=b.getInt("defaultIcon");
			di.dataPath=b.getString("dataPath");
			di.bgPath=b.getString("bgPath");
			di.iconPath=b.getString("iconPath");
			return di;
		}
	}
	
	/**
	 * Fills a page inflated by PagerF with its item's background and, for media, a play button.
	 */
	private void fillPage(RelativeLayout out,int position){
		DataItem item=mDataHolder.get(position);
		if(item!=null){
			final ImageView iv=(ImageView)out.findViewById(R.id.course_play_img);
			
			// The default drawable covers loading, empty URLs and failures. RGB_565 uses 2 bytes
			// per pixel instead of 4, and only the disk cache is kept.
			DisplayImageOptions opt=new DisplayImageOptions.Builder()
			.showImageOnLoading(item.defaultBg)
			.showImageForEmptyUri(item.defaultBg)
			.showImageOnFail(item.defaultBg)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.bitmapConfig(Config.RGB_565)
			.build();
	
			try {
				// The zoomer is attached only once a bitmap is shown, and the ImageView's tag is
				// how getCurrentZoomer finds it later.
				imgLoader.displayImage(item.bgPath, iv, opt,new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						ImageZoomer z=new ImageZoomer(iv);
						iv.setOnTouchListener(z);
						iv.setTag(z);
					}});
			} catch (OutOfMemoryError e) {
			}
			
			ImageButton btnPlay=(ImageButton)out.findViewById(R.id.course_play_btn);
			// The button's tag carries the DataItem that playLis reads back.
			if(item.type!=DataItem.TYPE_IMG){
				btnPlay.setVisibility(View.VISIBLE);
				btnPlay.setOnClickListener(playLis);
				btnPlay.setTag(item);
			}else{
				btnPlay.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the current page's play button, then plays the item stored on the clicked button.
	 */
	private View.OnClickListener playLis=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			gonePlayBtn(true);
			Object o=v.getTag();
			if(o instanceof DataItem){
				play((DataItem)o);
			}
		}};
	
	/**
	 * 播放
	 * @param item 当前页面的资源
	 */
	private void play(DataItem item){
		// Set first, so touches go to the gesture detector and paging stops playback from here on.
		isPlaying=true;
		if(isBarShowing){
			showbar(false);
		}
		// Audio shows an image behind the player: the bgPath file if it exists locally and
		// decodes, otherwise the item's default drawable.
		if(item.type==DataItem.TYPE_MUSIC){
			if(item.bgPath!=null && new File(item.bgPath).isFile()){
				Drawable d=Drawable.createFromPath(item.bgPath);
				if(d!=null){
					mPlayView.setBackgroundDrawable(d);
				}else{
					mPlayView.setBackgroundResource(item.defaultBg);
				}
			}else{
				mPlayView.setBackgroundResource(item.defaultBg);
			}
		}else{
			// Video clears the background so the video itself is visible.
			mPlayView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if(item.dataPath!=null){
			mPlayView.setVideoPath(item.dataPath);
			mPlayView.setVisibility(View.VISIBLE);
			
			mPlayController.changePlayBtnState(true);
			
			// Shows a non-cancellable-style loading message until onReady hides it, or until
			// stopPlay does.
			popupMessage.setShowDialog(true, "加载视频中...",false);
			popupMessage.setShowDialog(true);

			// VideoView starts playing once preparation of the path set above finishes.
			mPlayView.start();
		}
	}
	
	/**
	 * 停止播放
	 */
	private void stopPlay(){
		// Undoes play(): it clears the flag, stops the view if needed, resets and hides the
		// controller, and brings back the current page's play button.
		isPlaying=false;
		if(mPlayView.isPlaying()){
			mPlayView.stopPlayback();
		}
		mPlayController.changePlayBtnState(false);
		mPlayController.setVisibility(View.INVISIBLE);
		mPlayController.stopRefreshProgress();
		mPlayController.clearProgress();
		gonePlayBtn(false);
		mPlayView.setVisibility(View.INVISIBLE);
		// The loading dialog goes too, as onPrepared would have hidden it (the media failed, say).
		popupMessage.setShowDialog(false);
	}
	
	/**
	 * Acts only on the current page's fragment, and does nothing while it has no view.
	 */
	private void gonePlayBtn(boolean gone){
		Fragment f=mPageAdapter.getCurrentItem();
		if(f!=null){
			View v=f.getView();
			if(v!=null){
				View btn=v.findViewById(R.id.course_play_btn);
				btn.setVisibility(gone?View.GONE:View.VISIBLE);
			}
		}
	}
		
	private View.OnClickListener btnBackLis;
	private class ViewPagerGesture extends SimpleOnGestureListener {
		/**
		 * Claiming the down makes the listener return true, so the ViewPager doesn't see it.
		 */
		@Override 
		public boolean onDown(MotionEvent e) {
			return true;           
			} 
		
		@Override 
		public boolean onDoubleTap(MotionEvent e) {   
			return true;           
		} 
		
		/**双击Touch事件*/                
		@Override 
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;          
		} 
		
		
		/**
		 * A confirmed single tap toggles the top bar, and during playback also the controller.
		 */
		@Override 
		public boolean onSingleTapConfirmed(MotionEvent e) { 
			showbar(!isBarShowing);
			return false;           
		} 
		
		/**
		 * Small horizontal scrolls are consumed and wider ones are passed on. For example, with a
		 * down at x=100, a move to x=130 (30 < 50) is kept, while x=160 (60) falls through to the
		 * ViewPager, which can then swipe.
		 */
		@Override 
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { 
			boolean b=false;
			if (e1 != null && e2 != null && 
			Math.abs(e2.getX() - e1.getX()) < 50) { 
				b=true;
			} 
			return b;
		} 

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
		
		
	}
	
	/**
	 * The controller and its progress refresh follow the bar only during playback; otherwise only
	 * the top bar changes.
	 */
	private void showbar(boolean show){
		isBarShowing=show;
		if(show){
			cc_m_topbar.setVisibility(View.VISIBLE);
			if(isPlaying){
				mPlayController.setVisibility(View.VISIBLE);
				mPlayController.startRefreshProgress();
			}
		}else{
			cc_m_topbar.setVisibility(View.INVISIBLE);
			if(isPlaying){
				mPlayController.setVisibility(View.INVISIBLE);
				mPlayController.stopRefreshProgress();
			}
		}
	}
	
	/**
	 * Rows of the page-select list: each shows the item's thumbnail and its 1-based page number.
	 */
	private class FenyeAdapter extends ArrayAdapter<DataItem>{
		public FenyeAdapter (Context context, int resource, int textViewResourceId, List<DataItem> objects){
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only a new row is inflated by the base adapter.
			if(convertView==null){
				convertView=super.getView(position, convertView, parent);
			}
			ImageView iv=(ImageView)convertView.findViewById(R.id.course_play_fenyeitem_iv);
			TextView tv=(TextView)convertView.findViewById(R.id.course_play_fenyeitem_tv);
			
			DataItem di=getItem(position);
			
			runOnUiThreadUpdateImageView(di.iconPath, iv);
			tv.setText(""+(position+1));
			// Highlights the row of the page now showing.
			if (position == mViewPager.getCurrentItem()) {
				convertView.setBackgroundColor(Color.parseColor("#90f27585"));
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
			// The row's position is read back by lis to jump to that page.
			convertView.setTag(position);
			convertView.setOnClickListener(lis);
			return convertView;
		}
		
		/**
		 * Closes the selector, stops any playback, and moves only when a different page was
		 * picked.
		 */
		private View.OnClickListener lis=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popup.dismissPopupWindow();
				int position=(Integer)v.getTag();
				if(isPlaying){
					stopPlay();
				}
				if(position!=mViewPager.getCurrentItem()){
					mViewPager.setCurrentItem(position,true);
				}
			}};
		
		
	}
	
	/**
	 * Keeps the title, playback and zoom in step with paging.
	 */
	private class ViewPagerListener extends SimpleOnPageChangeListener{
		@Override
	    public void onPageScrolled(int scrolledPos, float positionOffset, int positionOffsetPixels) {
	    }
		
		@Override
	    public void onPageScrollStateChanged(int state) {
	        switch(state) {
	            case ViewPager.SCROLL_STATE_DRAGGING:
	            	break;
	            // Settling means the pager is moving to a page, whether from a swipe or from
	            // setCurrentItem, so playback is stopped first.
	            case ViewPager.SCROLL_STATE_SETTLING:
					if(isPlaying){
						stopPlay();
					}
	                break;
	        }
	    }
		
		/**
		 * For example, selecting index 2 of 5 sets the title to "name (3/5)", and fitcenter is
		 * called for indexes 1 and 3.
		 */
		@Override
	    public void onPageSelected(int position) {
			titleTV.setText(createTitle(position));
			fitcenter(position-1);
			fitcenter(position+1);
	    }
	}
	
	/**
	 * 修正缩放值为1（Image为Fit-Center）
	 */
	private void fitcenter(int position){
		// Only indexes inside 0..count-1 pass, so the first and last pages skip their missing
		// neighbour. The zoomer it resets is read from getCurrentImgView's tag.
		if(position>=0 && position<=mPageAdapter.getCount()-1){
			ImageView iv=getCurrentImgView();
			if(iv!=null){
				Object z=iv.getTag();
				if(z instanceof ImageZoomer){
					((ImageZoomer)z).fixCenter();
				}
			}
		}
	}

	private class FAdapter extends FragmentPagerAdapter{
		public FAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Packs the item into fragment arguments under the keys PagerF reads.
		 */
		@Override
		public Fragment getItem(int position) {
			Bundle b=new Bundle();
			DataItem di=mDataHolder.get(position);
			b.putInt("position", position);
			b.putInt("type", di.type);
			b.putInt("defaultBg",di.defaultBg);
			b.putInt("defaultIcon",di.defaultIcon);
			b.putString("dataPath",di.dataPath);
			b.putString("bgPath",di.bgPath);
			b.putString("iconPath",di.iconPath);
			return Fragment.instantiate(CoursewareOnlinePlayActivity.this,PagerF.class.getName(),b);
		}

		/**
		 * The page count follows DataHolder, so empty or missing JSON gives zero pages.
		 */
		@Override
		public int getCount() {
			return mDataHolder.size();
		}

	}
	
	/**
	 * Holds the pages' items, built once from wareJson when the holder is constructed.
	 */
	private class DataHolder{
		List<DataItem> data;
		{
			// The instance initializer runs during new DataHolder(), so wareJson must already be
			// set.
			data=new ArrayList<DataItem>();
			init();
		}
		
		DataItem get(int position){
			return data.get(position);
		}
		
		List<DataItem> getAll(){
			return data;
		}
		
		int size(){
			return data.size();
		}
		
		/**
		 * Keeps JSON order but skips rejected frames, so page indexes can differ from frame
		 * indexes. For example, frames [image, zip, video] give page 0 for the image and page 1
		 * for the video.
		 */
		void init(){
			String json=wareJson;
			if(json!=null && json.trim().length()!=0){
				Gson g=new Gson();
				Type collectionType = new TypeToken<List<FrameInfo>>() {}.getType();
				List<FrameInfo> fi=g.fromJson(json, collectionType);
				if(fi!=null){
					for(int i=0,len=fi.size();i<len;i++){
						FrameInfo f=fi.get(i);
						DataItem di=new DataItem();
						if(initItem(di,f)){
							data.add(di);
						}
					}
				}
			}
		}
		
		/**
		 * Returns whether the frame becomes a page. IMG and ZIP must match exactly, while AUDIO
		 * and VIDEO are substring tests checked in that order, so a type containing both becomes
		 * audio.
		 */
		private boolean initItem(DataItem di,FrameInfo v){
			boolean add=true;
			String type=v.getResourceType();
			if(type != null && type.length()!=0){
				// For an image, the resource URL serves as both the data and the background.
				if(IMG.equals(type)){
					di.dataPath=v.getResourceUrl();
					di.bgPath=di.dataPath;
					di.iconPath=v.getThumbimgUrl();
					di.defaultBg=R.drawable.wkt_courseware_play_img;
					di.defaultIcon=R.drawable.wkt_courseware_play_img;
					di.type=DataItem.TYPE_IMG;
					
				}else if(type.contains(AUDIO)){
					di.dataPath=v.getAudioUrl();
					di.bgPath=v.getResourceUrl();
					di.iconPath=v.getThumbimgUrl();
					di.defaultBg=R.drawable.wkt_courseware_play_audio;
					di.defaultIcon=R.drawable.wkt_courseware_play_audio;
					di.type=DataItem.TYPE_MUSIC;
					
				}else if(type.contains(VIDEO)){
					di.dataPath=v.getResourceUrl();
					di.bgPath=v.getVideoImgUrl();
					di.iconPath=v.getThumbimgUrl();
					di.defaultBg=R.drawable.wkt_courseware_play_video;
					di.defaultIcon=R.drawable.wkt_courseware_play_video;
					di.type=DataItem.TYPE_VIDEO;
					
				}else if(ZIP.equals(type)){
					di.type=DataItem.TYPE_ZIP;
					di.dataPath=v.getResourceUrl();
					add=false;
					
				}else{
					//Not support type
					add=false;
				}
			}else{
				add=false;
			}
			return add;
		}
	}
	
	/**
	 * One page's resource: what to play, what to show behind it, and which fallback drawables to
	 * use.
	 */
	private static class DataItem{
		//该页资源类型：0图片 1音频；2视频；3未支持的
		static final int TYPE_IMG=0;
		static final int TYPE_MUSIC=1;
		static final int TYPE_VIDEO=2;
		static final int TYPE_ZIP=3;
		
		//实际资源类型
		int type=TYPE_IMG;
		
		/**
		 * Drawable resource ids used when the URLs are empty or fail to load.
		 */
		int defaultBg;
		
		int defaultIcon;
		
		/**
		 * Media path given to the VideoView; for images it equals bgPath.
		 */
		String dataPath;
		
		/**
		 * Background image URL for the page; for audio, play() also tries it as a local file path.
		 */
		String bgPath;
		
		String iconPath;
	}
	
	/**
	 * For example, "Math" at index 0 of 5 items gives "Math (1/5)". A null name gives "null (1/0)"
	 * when the holder is empty.
	 */
	private String createTitle(int position){
		return wareName + " ("+(position+1)+"/"+mDataHolder.size()+")";
	}
	
	/**
	 * debug is only ever set false in this class, so this writes nothing unless that changes.
	 */
	void log(String tag,String msg){
		if(debug){
			Log.e(tag, msg);
		}
	}
	
}
