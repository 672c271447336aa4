/*
 * Shows a downloaded courseware as a full-screen, swipeable run of frames: images, audio and
 * video, listed by the local ware service for the course and ware ids in the launching intent. In
 * onCreate, building DataHolder loads the frames and notes any zip frame. When that zip exists, a
 * worker thread unpacks it behind a loading dialog, deletes it, and only then builds the views on
 * the UI thread; otherwise views are built at once. Each page is a PagerF fragment that calls back
 * into fillPage, and playback reuses one VideoView and controller over the pager. The isPlaying
 * and isBarShowing flags tie together touch handling, the top bar and stopping playback.
 */
package com.lanterix.android.main.course.ware;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.service.course.ware.WareLocalService;
import com.lanterix.android.service.course.ware.impl.WareLocalImpl;
import com.lanterix.android.service.course.ware.model.FrameInfo;
import com.lanterix.android.service.course.ware.model.FrameLocal;
import com.lanterix.android.util.IMediaPlayController;
import com.lanterix.android.util.ImageZoomer;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.util.StorageUtil;
import com.lanterix.android.util.UnZiper;
import com.lanterix.android.widegt.FragmentPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoursewarePlayActivity extends BaseActivity implements FrameInfo.ResourceType{
	public static final String extra_wareName = "wareName";

	private int courseId;
	private int wareId;
	private String wareName;
	/**
	 * Directory the zip is unpacked into; built from courseId and wareId, so myIntent must run
	 * before initCoursewarePath.
	 */
	private String coursewareDataPath;

	private View.OnClickListener btnBackLis;
	private MediaPlayer.OnCompletionListener onPlayOver;

	private LayoutInflater mInflater;
	private VideoView mPlayView;
	private IMediaPlayController mPlayController;
	private ViewPager mViewPager;
	private DataHolder mDataHolder;
	private RelativeLayout cc_m_topbar;
	private ImageButton btnFenye;
	private ImageButton btnBack;
	private TextView titleTV;

	private GestureDetector pagerG;

	private DisplayMetrics dm;
	private ImageLoader imgLoader;
	private PopupMessage popup;
	
	/**
	 * When false, log() prints nothing.
	 */
	private boolean debug = false;
	private boolean isBarShowing;
	private boolean isPlaying;

	private FAdapter mPageAdapter;
	private CoursewareUnziper initZip;
	/**
	 * Set by DataHolder.init from a zip frame, and kept only if the file exists; deleteZip clears
	 * it after a successful unpack.
	 */
	private File zipFile;

	/**
	 * Dismissing the loading dialog counts as pressing back. The unzip thread removes this
	 * listener before hiding the dialog on success, so a finished load does not close the
	 * activity.
	 */
	private DialogInterface.OnDismissListener onDlgDms = new DialogInterface.OnDismissListener(){

		@Override
		public void onDismiss(DialogInterface dialog) {
			back();
		}};

		/**
		 * The order is required: myIntent supplies the ids, the path needs the ids, and
		 * DataHolder's constructor sets zipFile, which needUnzip then reads. With a zip present,
		 * no views exist until CoursewareUnziper posts initView back to the UI thread.
		 */
		@Override
		public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.wkt_courseware_media_play);

			isPlaying = false;
			isBarShowing = false;
			dm = new DisplayMetrics();
			imgLoader = ImageLoader.getInstance();
			mInflater = LayoutInflater.from(this);
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			popup = new PopupMessage(this);
			popup.setOnDialogDismiss(onDlgDms);

			myIntent();
			initCoursewarePath();
			mDataHolder = new DataHolder();

			if(needUnzip()){
				popup.setShowDialog(true, "加载课件中...", false);
				initZip = new CoursewareUnziper();
			}else {
				initView(null);
				initViewData();
			}
		}

		private void initViewData() {
			titleTV.setText(createTitle(0));
			// Records a read count of 1 for this course and ware in the local ware service.
			WareLocalImpl.instantiate().setReadCount(courseId, wareId, 1);
		}

		/**
		 * Deletes the zip only once it has been unpacked, and nulls the field so needUnzip and
		 * back() afterwards treat loading as done.
		 */
		private void deleteZip() {
			if(zipFile != null && zipFile.exists()){
				zipFile.delete();
				zipFile = null;
				log("------", "删除压缩文件");
			}
			System.gc();
		}

		private boolean needUnzip(){
			return zipFile != null && zipFile.exists();
		}

		private void initCoursewarePath() {
			coursewareDataPath = StuApp.getFileDirHolder().getCoursewareDir(courseId, wareId).getPath() + "/";
		}

		private void myIntent() {
			Intent intent = getIntent();
			if(intent != null){
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					courseId = bundle.getInt("courseId");
					wareId = bundle.getInt("wareId");
					wareName = bundle.getString(extra_wareName);
				}
			}
		}

		/**
		 * The back key is consumed here, so the system default never runs; back() decides whether
		 * to stop playback or finish.
		 */
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			boolean flag;
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				back();
				flag = true;
			}else
				flag = super.onKeyUp(keyCode, event);
			return flag;
		}

		/**
		 * Back has two stages. While media plays, it only stops playback and stays on the page;
		 * otherwise it cancels an unpack still in progress, then finishes.
		 */
		private void back(){
			popup.dismissPopupWindow();
			if(isPlaying){
				stopPlay();
			}else{
				if(needUnzip() && initZip != null)
					initZip.unziper.cancle();
				finish();
			}
		}

		/**
		 * Looks up the image view of the page the adapter reports as current; null when the
		 * adapter has no current fragment yet.
		 */
		private ImageView getCurrentImgView(){
			PagerF pager = (PagerF) mPageAdapter.getCurrentItem();
			return pager == null ? null : (ImageView) pager.getView().findViewById(R.id.course_play_img);
		}

		/**
		 * The zoomer exists only after fillPage's load listener has attached it as the view's tag,
		 * so this stays null until the current page's image has loaded.
		 */
		private ImageZoomer getCurrentZoomer(){
			View v = getCurrentImgView();
			ImageZoomer zoomer;
			if(v != null){
				Object tag = v.getTag();
				zoomer = tag instanceof ImageZoomer ? (ImageZoomer) v.getTag() : null;
			}else
				zoomer = null;
			return zoomer;
		}

		/**
		 * An empty or null bgPath means the page shows its placeholder drawable, which is never
		 * zoomed or panned.
		 */
		private boolean isCurImgDefault(){
			DataItem di = mDataHolder.get(mViewPager.getCurrentItem());
			return di.bgPath == null || di.bgPath.length() == 0;
		}

		/**
		 * Splits each touch on the pager between page swiping and the current image's zoomer.
		 * Returning true stops the pager's own touch handling for that event, so a consumed event
		 * pans or zooms the image instead of turning the page.
		 */
		private View.OnTouchListener viewPagerOnTouch = new View.OnTouchListener(){
			// Set once a one-finger drag reaches the image's edge in its direction; from then on
			// moves go to the pager until ACTION_UP resets it.
			boolean baseMove = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// No zoomer (image not loaded yet): the gesture detector alone decides, consuming
				// only taps and short drags.
				ImageZoomer zoomer = getCurrentZoomer();
				if(zoomer == null){
					flag = pagerG.onTouchEvent(event);
				}else {
					// Reads as (one finger and the image can't pan either way) or playing, since
					// && binds tighter than ||.
					if(event.getPointerCount() == 1 && !zoomer.canLeft() && !zoomer.canRight() || isPlaying){
						// 防止图片由大变小后触发pager左右滑动事件
						flag = pagerG.onTouchEvent(event);
					}else {
						ImageView iv = getCurrentImgView();
						if(iv != null){
							switch (event.getActionMasked()) {
							case MotionEvent.ACTION_UP:
								zoomer.onTouch(iv, event);
								baseMove = false;
								break;
							case MotionEvent.ACTION_POINTER_UP:
								zoomer.onTouch(iv, event);
								break;
							case MotionEvent.ACTION_POINTER_DOWN:
								// Pinch zoom starts only on a real image; on a placeholder the
								// second finger passes to the pager.
								if(!isCurImgDefault()){
									zoomer.onTouch(iv, event);
									flag = true;
								}
								break;
							case MotionEvent.ACTION_MOVE:
								if(!isCurImgDefault()){
									if(event.getPointerCount() > 1){
										zoomer.onTouch(iv, event);
										flag = true;
									}else if(!baseMove){
										boolean isRight = false;
										int historySize = event.getHistorySize();
										if(historySize > 1){
											float x1 = event.getHistoricalX(0, 0);
											float x2 = event.getHistoricalX(0, historySize-1);
											isRight = x1 > x2 ? true : false;
										}
										
										// If the image can still pan that way, the zoomer takes
										// the move; at the edge, baseMove hands the rest of the
										// drag to the pager so it turns the page.
										if(isRight){
											if(zoomer.canRight()){
												zoomer.onTouch(iv, event);
												flag = true;
											}else 
												baseMove = true;
										}else {
											if(zoomer.canLeft()){
												zoomer.onTouch(iv, event);
												flag = true;
											}else 
												baseMove = true;
										}
									}
								}
								break;
							// performClick goes first so click accessibility still fires even when
							// the down is consumed.
							case MotionEvent.ACTION_DOWN:
								v.performClick();
								if(zoomer.canRight()) // 默认状态是向右侧滑动
									flag = true;
								break;
							default :
								break;
							}
						}
					}
				}
				return flag;
			}
		};

		/**
		 * Needs mPlayController, so it must run after instanceView; the controller's own listener
		 * consumes every touch so they never reach the video beneath.
		 */
		private void instanceListener(){
			pagerG = new GestureDetector(this, new ViewPagerGesture());
			btnBackLis = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					back();
				}};
				onPlayOver = new MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlay();
					}};
					// 拦截手势,不让video控件接收触摸事件,只有播放器的控制栏接收触摸事件
					mPlayController.setOnTouchListener(new View.OnTouchListener(){

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							v.performClick();
							return true;
						}});
		}

		private void instanceView(){
			mPlayView = (VideoView) findViewById(R.id.course_m_play_video);
			mPlayController = (IMediaPlayController) findViewById(R.id.courseware_media_controller);
			mViewPager = (ViewPager) findViewById(R.id.vp_play);
			btnFenye = (ImageButton) findViewById(R.id.cc_m_fenye);
			btnBack = (ImageButton) findViewById(R.id.cc_m_fanhui);
			titleTV = (TextView) findViewById(R.id.cc_m_title);
			cc_m_topbar = (RelativeLayout) findViewById(R.id.cc_m_topbar);
		}

		/**
		 * Called once, either straight from onCreate or from the unzip thread's UI-thread callback
		 * after unpacking.
		 */
		private void initView(ViewGroup vg) {
			instanceView();
			instanceListener();

			mPlayController.setMediaPlayer(mPlayView);

			mPageAdapter = new FAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mPageAdapter);
			mViewPager.setOnPageChangeListener(new ViewPagerListener());

			// Builds the page-select list from the same list DataHolder holds, then gives it to
			// popup anchored to btnFenye.
			RelativeLayout rl = (RelativeLayout) mInflater.inflate(R.layout.wkt_courseware_media_play_page_select, vg, false);
			ListView vFenye = (ListView) rl.findViewById(R.id.cm_fenye_select);
			vFenye.setAdapter(new FenyeAdapter(this, R.layout.wkt_courseware_media_play_page_item, R.id.course_play_fenyeitem_tv, mDataHolder.getAll()));
			popup.showPopupWindowDown(btnFenye, rl, 0, 0);
			((TextView) cc_m_topbar.findViewById(R.id.cc_m_title)).setText(wareName);

			mPlayView.setOnTouchListener(playOnTouch);
			mViewPager.setOnTouchListener(viewPagerOnTouch);
			btnBack.setOnClickListener(btnBackLis);
			mPlayView.setOnCompletionListener(onPlayOver);
		}

		/**
		 * Closes the popup so it doesn't outlive the paused window.
		 */
		@Override
		protected void onPause() {
			super.onPause();
			popup.dismissPopupWindow();
		}

		/**
		 * Hides or restores the play button on the current page only; other pages keep whatever
		 * fillPage set.
		 */
		private void gonePlayBtn(boolean gone){
			Fragment fragment = mPageAdapter.getCurrentItem();
			if(fragment != null){
				View v = fragment.getView();
				if(v != null){
					View btn = v.findViewById(R.id.course_play_btn);
					btn.setVisibility(gone ? View.GONE : View.VISIBLE);
				}
			}
		}

		/**
		 * Called by each PagerF as it creates its view, so a page's image and button come from the
		 * item at that position in mDataHolder.
		 */
		private void fillPage(RelativeLayout out, int position){
			DataItem item = mDataHolder.get(position);
			if(item != null ){
				final ImageView iv = (ImageView) out.findViewById(R.id.course_play_img);
				// The item's default drawable stands in while loading, for an empty URI and on
				// failure; disk caching is on, memory caching is off, and bitmaps are decoded as
				// RGB_565.
				DisplayImageOptions opt = new DisplayImageOptions.Builder()
					.showImageOnLoading(item.defaultBg)
					.showImageForEmptyUri(item.defaultBg)
					.showImageOnFail(item.defaultBg)
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
				try {
					// On a successful load, one ImageZoomer becomes both the image's touch
					// listener and its tag; the tag is what getCurrentZoomer and fitcenter look
					// for.
					imgLoader.displayImage("file://" + item.bgPath, iv, opt, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageZoomer zoomer = new ImageZoomer(iv);
							iv.setOnTouchListener(zoomer);
							iv.setTag(zoomer);
						}
					});
				} catch (OutOfMemoryError e) {
				}

				ImageButton btnPlay = (ImageButton) out.findViewById(R.id.course_play_btn);
				// Audio and video pages get a play button that carries its DataItem as tag for
				// playLis; image pages hide it.
				if(item.type != DataItem.TYPE_IMG){
					btnPlay.setVisibility(View.VISIBLE);
					btnPlay.setOnClickListener(playLis);
					btnPlay.setTag(item);
				}else
					btnPlay.setVisibility(View.GONE);
			}
		}

		/**
		 * The top bar is hidden on start; a later single tap shows it again along with the
		 * controller.
		 */
		private void play(DataItem item){
			isPlaying = true;
			if(isBarShowing)
				showbar(false);

			// Audio shows the frame's bgPath image behind the player, falling back to the default
			// drawable if the file is missing or can't be decoded; video uses a transparent
			// background so the picture shows.
			if(item.type == DataItem.TYPE_MUSIC){
				if(item.bgPath != null && new File(item.bgPath).isFile()){
					Drawable d = Drawable.createFromPath(item.bgPath);
					if(d != null){
						mPlayView.setBackgroundDrawable(d);
					}else
						mPlayView.setBackgroundResource(item.defaultBg);
				}else
					mPlayView.setBackgroundResource(item.defaultBg);
			}else
				mPlayView.setBackgroundColor(Color.TRANSPARENT);

			if(item.dataPath != null){
				mPlayView.setVideoPath(item.dataPath);
				mPlayView.setVisibility(View.VISIBLE);
				mPlayController.changePlayBtnState(true);
				mPlayView.start();
			}
		}

		/**
		 * Shared end of playback for completion, back, page settling and the page list; it hides
		 * the controller and video and brings the page's play button back.
		 */
		private void stopPlay(){
			isPlaying = false;
			if(mPlayView.isPlaying())
				mPlayView.stopPlayback();
			mPlayController.changePlayBtnState(false);
			mPlayController.setVisibility(View.INVISIBLE);
			mPlayController.stopRefreshProgress();
			mPlayController.clearProgress();

			gonePlayBtn(false);
			mPlayView.setVisibility(View.INVISIBLE);
		}

		private View.OnTouchListener playOnTouch;

			/**
			 * The controller appears, and its progress refreshes, only while playing; hiding the
			 * bar always stops that refresh.
			 */
			private void showbar(boolean show){
				isBarShowing = show;
				if(show){
					cc_m_topbar.setVisibility(View.VISIBLE);
					if(isPlaying){
						mPlayController.setVisibility(View.VISIBLE);
						mPlayController.startRefreshProgress();
					}
				}else {
					cc_m_topbar.setVisibility(View.INVISIBLE);
					if(isPlaying){
						mPlayController.setVisibility(View.INVISIBLE);
						mPlayController.stopRefreshProgress();
					}
				}
			}

			/**
			 * Position is zero-based; with 5 frames, position 0 gives "name (1/5)".
			 */
			private String createTitle(int position){
				return wareName + " (" + (position +1) + "/" + mDataHolder.size() + ")";
			}

			// 图片的位置归中
			private void fitcenter(int position){
				// The position only decides whether to act; positions outside 0..count-1 are
				// skipped.
				if(position < 0 || position > mPageAdapter.getCount() - 1)
					return;

				// The zoomer re-centred is the one tagged on the image view that getCurrentImgView
				// returns.
				ImageView iv = getCurrentImgView();
				if(iv != null){
					Object z = iv.getTag();
					if(z instanceof ImageZoomer){
						((ImageZoomer) z).fixCenter();
					}
				}
			}

			/**
			 * Frame list shared by the pager adapter and the page-select list; it is filled once,
			 * in the constructor.
			 */
			private class DataHolder{
				List<DataItem> data;

				private DataHolder(){
					data = new ArrayList<DataItem>();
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
				 * Frames that initItem rejects are dropped. Each zip frame overwrites zipFile, so
				 * the last zip frame decides whether onCreate unpacks.
				 */
				void init(){
					WareLocalService service = WareLocalImpl.instantiate();
					List<FrameLocal> list = service.queryFrame(courseId, wareId);
					if(list != null){
						int len = list.size();
						for(int i = 0; i < len; i++){
							FrameLocal frame = list.get(i);
							DataItem di = new DataItem();
							if(initItem(di, frame)){
								if(di.type != DataItem.TYPE_ZIP)
									data.add(di);
								else{
									zipFile = new File(di.dataPath);
									if(!zipFile.exists())
										zipFile = null;
								}
							}
						}
					}
				}

				/**
				 * Returns false for a null, empty or unknown type. IMG and ZIP must match exactly,
				 * while AUDIO and VIDEO only need to appear in the type, with AUDIO tested first.
				 */
				private boolean initItem(DataItem di, FrameLocal frame){
					boolean valid = true;
					String type = frame.type;
					if(type != null && type.length() != 0){
						if(IMG.equals(type)){
							di.dataPath = frame.dataPath;
							// An image frame is its own background, so fillPage and
							// isCurImgDefault read its dataPath through bgPath.
							di.bgPath = di.dataPath;							
							di.iconPath = frame.iconPath;
							di.defaultBg = R.drawable.wkt_courseware_play_img;
							di.defaultIcon = R.drawable.wkt_courseware_play_img;
							di.type = DataItem.TYPE_IMG;
						}else if(type.contains(AUDIO)){
							di.dataPath = frame.dataPath;
							di.bgPath = frame.bgPath;
							di.iconPath = frame.iconPath;
							di.defaultBg = R.drawable.wkt_courseware_play_audio;
							di.defaultIcon = R.drawable.wkt_courseware_play_audio;
							di.type = DataItem.TYPE_MUSIC;
						}else if(type.contains(VIDEO)){
							di.dataPath = frame.dataPath;
							di.bgPath = frame.bgPath;
							di.iconPath = frame.iconPath;
							di.defaultBg = R.drawable.wkt_courseware_play_video;
							di.defaultIcon = R.drawable.wkt_courseware_play_video;
							di.type = DataItem.TYPE_VIDEO;
						}else if(ZIP.equals(type)){
							di.type = DataItem.TYPE_ZIP;
							di.dataPath = frame.dataPath;
						}else 
							valid = false;
					}else 
						valid = false;

					return valid;
				}
			}

			/**
			 * Plain holder. TYPE_ZIP items never reach the data list, and type defaults to
			 * TYPE_IMG.
			 */
			private static class DataItem{
				static final int TYPE_IMG = 0;
				static final int TYPE_MUSIC = 1;
				static final int TYPE_VIDEO = 2;
				static final int TYPE_ZIP = 3;
				String dataPath;
				String bgPath;
				String iconPath;
				int defaultBg,defaultIcon;
				int type = TYPE_IMG;
			}

			/**
			 * Page-select list: each row shows the frame's icon and 1-based number and highlights
			 * the page now showing.
			 */
			private class FenyeAdapter extends ArrayAdapter<DataItem>{
				

				public FenyeAdapter(Context context, int resource,
						int textViewResourceId, List<DataItem> objects) {
					super(context, resource, textViewResourceId, objects);
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A new row is inflated by ArrayAdapter, which also puts the item's toString
					// in the text view; that text is replaced below.
					if(convertView == null)
						convertView = super.getView(position, convertView, parent);
					ImageView iv = (ImageView) convertView.findViewById(R.id.course_play_fenyeitem_iv);
					TextView tv = (TextView) convertView.findViewById(R.id.course_play_fenyeitem_tv);
					DataItem di = getItem(position);
					runOnUiThreadUpdateImageView("file://" + di.iconPath, iv);
					tv.setText(position + 1 + "");
					if(position == mViewPager.getCurrentItem())
						convertView.setBackgroundColor(Color.parseColor("#90f27585"));
					else 
						convertView.setBackgroundColor(Color.WHITE);
					// The row's tag holds its position for the click listener.
					convertView.setTag(position);
					convertView.setOnClickListener(lis);
					return convertView;
				}
				
				/**
				 * Closes the list, ends any playback, and moves the pager only when another page
				 * was picked.
				 */
				private View.OnClickListener lis = new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						popup.dismissPopupWindow();
						int position = (Integer) v.getTag();
						if(isPlaying)
							stopPlay();
						if(position != mViewPager.getCurrentItem())
							mViewPager.setCurrentItem(position, true);
					}};
			}
			private class ViewPagerListener extends ViewPager.SimpleOnPageChangeListener{
				@Override
				public void onPageScrollStateChanged(int state) {
					switch(state){
					// Playback stops once a swipe commits to settling on a page, not while a drag
					// is only in progress.
					case ViewPager.SCROLL_STATE_SETTLING:
						if(isPlaying)
							stopPlay();
						break;
					}
				}
				@Override
				public void onPageScrolled(int scrolledPos,
						float positionOffset, int positionOffsetPixels) {
					
				}
				/**
				 * Re-centres the two neighbouring pages so a page swiped back to is not left
				 * zoomed or shifted.
				 */
				@Override
				public void onPageSelected(int position) {
					titleTV.setText(createTitle(position));
					fitcenter(position - 1);
					fitcenter(position + 1);
				}
			}

			/**
			 * Its return values become the result of viewPagerOnTouch: true consumes the event,
			 * false lets the pager see it.
			 */
			private class ViewPagerGesture extends GestureDetector.SimpleOnGestureListener{

				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}

				/**
				 * Consumes drags whose total horizontal travel since the down is under 50 px, so
				 * small jitters don't move the pager. For example, dx=30 is consumed, while dx=-80
				 * passes through and the pager can swipe.
				 */
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					boolean flag = false;
					if(e1 != null && e2 != null){
						float dx = e2.getX() - e1.getX();
						if(Math.abs(dx) < 50){
							flag = true;
						}
					}
					return flag;
				}

				/**
				 * Toggles the top bar (and the controller while playing); it returns false, so the
				 * tap is not consumed.
				 */
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					showbar(!isBarShowing);
					return false;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return true;
				}
			}
			/**
			 * Public and static so the fragment manager can recreate it from its class name and
			 * arguments.
			 */
			public static class PagerF extends BaseFragment{
				int position;
				int dataType;

				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
					// The arguments built by FAdapter.getItem are read; a restored page keeps them too
					// (its saved state bundle holds none of their keys).
					b = getArguments();
					CoursewarePlayActivity act = (CoursewarePlayActivity) getActivity();
					RelativeLayout out = (RelativeLayout) inflater.inflate(R.layout.wkt_courseware_media_play_view, container, false);
					position = b.getInt("position");
					dataType = b.getInt("type");
					act.fillPage(out, position);
					return out;
				}

				/**
				 * Rebuilds a DataItem from the same keys FAdapter.getItem writes.
				 */
				DataItem createItem(Bundle b) {
					DataItem di = new DataItem();
					di.type = b.getInt("type");
					di.defaultBg = b.getInt("defaultBg");
					di.defaultIcon = b.getInt("defaultIcon");
					di.dataPath = b.getString("dataPath");
					di.bgPath = b.getString("bgPath");
					di.iconPath = b.getString("iconPath");
					return di;
				}
			}

			/**
			 * The thread starts itself from the constructor, so creating it begins unpacking at
			 * once.
			 */
			private class CoursewareUnziper extends Thread{
				UnZiper unziper;

				CoursewareUnziper(){
					unziper = new UnZiper(){

						@Override
						public boolean hasSpace(String destPath, long fileSize) {
							// Unpacking is allowed only when free space in the files dir exceeds
							// twice the zip size; for example, a 40 MB zip needs more than 80 MB
							// free.
							return StorageUtil.getFilesDirFreeSize(CoursewarePlayActivity.this) > 2 * fileSize;
						}};
					start();
				}

				void toast(final String s){
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							Toast.makeText(CoursewarePlayActivity.this, s, Toast.LENGTH_SHORT).show();
						}});
				}

				/**
				 * Runs off the UI thread; every view change goes through runOnUiThread.
				 */
				@Override
				public void run() {
					if(zipFile != null && zipFile.exists()){
						int state = unziper.unzip(zipFile, coursewareDataPath);
						log("------", "结果是 " + state);
						// Any non-OK state finishes the activity; only NO_SPACE, BAD_ZIP and
						// FAILED come with a message.
						if(state != UnZiper.State.OK){
							String msg = null;
							if(state == UnZiper.State.NO_SPACE)
								msg = "存储空间不足，无法初始化课件";
							else if(state == UnZiper.State.BAD_ZIP || state == UnZiper.State.FAILED)
								msg = "课件内容损坏，请重新下载";
							if(msg != null)
								toast(msg);
							finish();
						}else{
							// The zip is deleted before the views are built.
							deleteZip();
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									initView(null);
									initViewData();
									mViewPager.getAdapter().notifyDataSetChanged();
									// The dismiss listener is cleared first so hiding the dialog
									// does not call back() and finish.
									popup.setOnDialogDismiss(null);
									popup.setShowDialog(false);
								}});
						}
					}else{
						toast("课件内容丢失，请重新下载");
						finish();
					}
				}} 

			/**
			 * The play button's tag is the DataItem fillPage set; the button is hidden before play
			 * starts.
			 */
			private View.OnClickListener playLis = new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					gonePlayBtn(true);
					Object tag = v.getTag();
					if(tag instanceof DataItem){
						play((DataItem) tag);
					}
				}};

				/**
				 * Each page is created through Fragment.instantiate with an argument bundle that
				 * PagerF.onCreateView reads, so recreated pages find their position again.
				 */
				private class FAdapter extends FragmentPagerAdapter{

					public FAdapter(FragmentManager fm) {
						super(fm);
					}

					@Override
					public Fragment getItem(int position) {
						Bundle b = new Bundle();
						DataItem di = mDataHolder.get(position);
						b.putInt("position", position);
						b.putInt("type", di.type);
						b.putInt("defaultBg", di.defaultBg);
						b.putInt("defaultIcon", di.defaultIcon);
						b.putString("dataPath", di.dataPath);
						b.putString("bgPath", di.bgPath);
						b.putString("iconPath", di.iconPath);
						return Fragment.instantiate(CoursewarePlayActivity.this, PagerF.class.getName(), b);
					}

					@Override
					public int getCount() {
						return mDataHolder.size();
					}}

				/**
				 * Writes at error level, and only while debug is true.
				 */
				void log(String tag, String msg) {
					if(debug)
					Log.e(tag, msg);
				}
}
