/*
 * Shows a one-to-one private message conversation with the user whose id arrives in the intent,
 * loading it page by page from NewsService on background threads and posting each list change back
 * to the UI thread. Pulling down asks for the next older page. Pulling up, a successful send, or a
 * partner's broadcast while the list is at its bottom reloads page 1. getData prepends each page
 * to the single list that Madapter also reads. A receiver registered only between onResume and
 * onPause reacts to new-message broadcasts, while long presses use the last touch point that
 * getView's touch listener stores in X and Y to place a delete/copy popup.
 */
package com.lanterix.android.main.personal.message.pervateletter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.news.NewsService;
import com.lanterix.android.service.news.impl.NewsServiceImpl;
import com.lanterix.android.service.news.model.Chat;
import com.lanterix.android.service.news.model.ChatWith;
import com.lanterix.android.service.news.model.Course;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.ContextUtil;
import com.lanterix.android.util.DateFormatUtil;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.util.SmileyParser;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.ListEmptyView;
import com.lanterix.android.widegt.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 私信记录
 */
public class PrivateLetterDetailedListActivity extends BaseActivity implements PrivateLetterSender {

	/**
	 * Action the receiver listens for; it reads the int extra "userId" and the string extras
	 * "title" and "content" from each such intent.
	 */
	public static final String Broadcast_Action="com.lanterix.android.MSG";
	/**
	 * Id of the other person in the conversation, taken from the "userId" extra (0 when absent);
	 * every service call and the broadcast check use it.
	 */
	private int uId;// 眼前这个人的
	/**
	 * Compared with each Chat's sender id to decide whether a row is drawn on the right (mine) or
	 * the left.
	 */
	private int myId;
	private LayoutInflater inf;
	private TextView newsTv;
	private Titlebar titlebar;
	/** 我和这个人的对话内容 */
	private List<Chat> list = new ArrayList<Chat>();
	/**
	 * Page 1 is the newest page; pulling down increments it for older history, and any reload
	 * resets it to 1. getData steps it back when a page comes back empty or null, so the next pull
	 * asks for the same page again.
	 */
	private int pageIndex = 1;
	private long miss = 0;
	/**
	 * Both are set from each successful fetch; getView draws head images from them and the title
	 * shows the friend's name, so rows drawn before the first fetch pass null heads.
	 */
	private User me;
	private User friend;

	/**
	 * Wraps the same list object, so changes made to list followed by notifyDataSetChanged are
	 * what the ListView shows; it is reached through a ScaleInAnimationAdapter.
	 */
	private Madapter adapter;
	private PullToRefreshListView pullToRefreshListView;
	private NewsService service = NewsServiceImpl.getInstance();
	MessageBroadcasting receiver;
	/**
	 * The popup built by the most recent long press; the delete and copy handlers dismiss it.
	 */
	private PopupWindow popupWindow;
	private PopupMessage popupMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_privateletter_detailed_list);

		uId = getIntent().getIntExtra("userId", 0);

		titlebar = (Titlebar) findViewById(R.id.bar);
		titlebar.setTitleName("用户名");

		titlebar.getBackBtn();

		myId = StuApp.getUserDataHolder().getId();

		inf = LayoutInflater.from(this);

		newsTv = (TextView) findViewById(R.id.detailed_list_news_msg);

		// The bar's tag holds the sender id stored by the receiver: the current partner's id
		// reloads page 1 here, another id opens that conversation and closes this one.
		newsTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Integer.parseInt(""+v.getTag())==uId){
					pageIndex = 1;
					getData();
					v.setVisibility(View.GONE);
				}else{
					ToActivity.PrivateLetterDetailedList(PrivateLetterDetailedListActivity.this, (Integer) v.getTag());
					finish();
				}
			}
		});
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.privateletter_detailed_list);
		// Both ends refresh: the start (pull down) loads older history and the end (pull up)
		// reloads the newest page, as the listener below does.
		pullToRefreshListView.setMode(Mode.BOTH);

		// The first call labels both loading layouts and the next overrides only the end one, so
		// this order matters.
		pullToRefreshListView.getLoadingLayoutProxy(true, true).setPullLabel(
				"下拉取记录");
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉取新消息");

		pullToRefreshListView.getRefreshableView().setHeaderDividersEnabled(
				false);
		// Together with stackFromBottom this keeps the conversation anchored to its newest
		// message; getData switches to NORMAL while prepending older pages so the view is not
		// pulled to the bottom.
		pullToRefreshListView.getRefreshableView().setTranscriptMode(
				ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		ListEmptyView emptyView=new ListEmptyView(this);
		emptyView.setTitle("和你的好友说些什么吧！");
		emptyView.setImgSrc(getResources().getDrawable(R.drawable.wkt_nodata_private_letter));
		pullToRefreshListView.getRefreshableView().setEmptyView(emptyView);
		pullToRefreshListView.getRefreshableView().setFastScrollEnabled(true);
		pullToRefreshListView.getRefreshableView().setStackFromBottom(true);
		pullToRefreshListView.setShowIndicator(false);
		pullToRefreshListView.getRefreshableView().setDivider(null);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				getData();
			}
		});
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				// The Chat is read at the long press from the row's keyed tag, which getView sets, not
				// from the list position; a row view reused before the popup's tap shows another one.
				final Chat chat=(Chat) view.getTag(R.layout.wkt_privateletter_detailed_list_item);
				// The labels are index-matched with the listeners array: delete first, copy
				// second.
				popupWindow=popupMessage.bindCopyPopup(view, new String[]{"删除","复制"}, new OnClickListener[]{
							new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(chat!=null){
							 // Deletion runs off the UI thread; a -1 result leaves the list
							 // untouched, otherwise the same Chat object is removed from the
							 // shared list. The popup is dismissed right away, before the result
							 // arrives.
							 new Thread() {
							 @Override
							 public void run() {
						final int ret = service.deleteChat(uId,chat.getId());
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (ret == -1) {
											Toast.makeText(
													PrivateLetterDetailedListActivity.this,
													"网络异常！", Toast.LENGTH_SHORT)
													.show();
										} else {
											list.remove(chat);
										adapter.notifyDataSetChanged();
										}
									}
								});

							 }
							 }.start();
								if(popupWindow!=null){
									popupWindow.dismiss();
								}
					 }
						}
						},
						new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(chat!=null){
						ContextUtil.copy(chat.getContent(), PrivateLetterDetailedListActivity.this);
						if(popupWindow!=null){
							popupWindow.dismiss();
						}
					}
				}
			}},null);
			// X and Y are the last touch point recorded by the row's touch listener in getView, so
			// the popup appears where the finger was.
			popupMessage.showPopup(view, X, Y, 2);
				// Returning true consumes the long press so the item-click listener does not also
				// fire.
				return true;
			}
		});

		pullToRefreshListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows whose Chat carries a course navigate; plain messages ignore taps.
				Chat chat = (Chat) view.getTag(R.layout.wkt_privateletter_detailed_list_item);
				if (chat != null && chat.getCourse() != null) {
					ToActivity.toCourseDetail(PrivateLetterDetailedListActivity.this, chat.getCourse().getCourseId());
				}
			}
		});
		adapter = new Madapter(list);
		AnimationAdapter animAdapter = new ScaleInAnimationAdapter(adapter);
		animAdapter.setAbsListView(pullToRefreshListView.getRefreshableView());
		pullToRefreshListView.getRefreshableView().setAdapter(animAdapter);
		pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		// Must exist before getData runs, since its finally block calls
		// popupMessage.setShowDialog(false).
		popupMessage=new PopupMessage(this);
		popupMessage.setShowDialog(true);
		
		getData();
	}

	/**
	 * 私信
	 */
	private void getData() {
		new Thread() {
			@Override
			public void run() {
				try {
					ChatWith chatWith = service.getChatWith(uId, pageIndex);
					// A failed fetch (null) changes nothing shown, neither the rows nor the heads and
					// the clock skew they are drawn with; an older page's index steps back, and the
					// finally block still ends the refresh.
					if(chatWith==null){
						if (pageIndex > 1)
							pageIndex--;
						return;
					}
					long curr = System.currentTimeMillis();
					me=chatWith.getMe();
					friend=chatWith.getFriend();
					// Clock skew between server and device, passed to friendly_time so relative
					// times use server time. Example: server timestamp 10000, local time 9000 and
					// offset 0 give miss = 1000. A page the service took from its cache, the network
					// failing, has no server time (0): the skew stays as it was.
					if (chatWith.getTimestamp() != 0)
						miss=chatWith.getTimestamp()-curr+DateFormatUtil.getOffset();
					final List<Chat> tempList = chatWith.getChats();
					// Page 1 replaces the list, so existing rows are cleared first; this Runnable
					// is posted before the one that adds rows, and runOnUiThread from a background
					// thread queues them in that order.
					if (pageIndex == 1) {
						
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
								if (!list.isEmpty()) {
									list.clear();
									adapter.notifyDataSetChanged();
								}
							}
						});
					} else {
						pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					}
					if (tempList != null && !tempList.isEmpty()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Each chat is inserted at the front, reversing the page: page [a,
								// b, c] ahead of existing [d] becomes [c, b, a, d].
								for (Chat chat : tempList) {
									list.add(0, chat);
								}
								adapter.notifyDataSetChanged();
							}
						});
					} else {
						// 没有更多记录时页码退回
						if (pageIndex > 1)
							pageIndex--;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether the fetch succeeded, returned null or threw, so the pull
					// indicator always stops.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (friend != null) {
								titlebar.setTitleName(friend.getName());
							}
							pullToRefreshListView.onRefreshComplete();
							popupMessage.setShowDialog(false);
						}
					});
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is created on each resume and unregistered on pause, so broadcasts are
		// handled only while the activity is in the foreground.
		rReceiver();
	}
	@Override
	protected void onPause() {
		super.onPause();
		unReceiver();
	}
	/**
	 * 注册广播接受者
	 */
	private void rReceiver(){
		receiver=new MessageBroadcasting();
		IntentFilter ifilter=new IntentFilter();
		ifilter.addAction(Broadcast_Action);
		registerReceiver(receiver, ifilter);
	}
	/**
	 * 注销广播
	 */
	private void unReceiver(){
		unregisterReceiver(receiver);
	}
	/**
	 * Another user's message only shows its title in the notice bar; a message from the current
	 * partner reloads page 1 if the list is at its bottom, or else shows the content in the bar.
	 * The tag set in both branches is what the bar's click handler reads.
	 */
	public class MessageBroadcasting extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int userId=intent.getIntExtra("userId", 0);
			String title=intent.getStringExtra("title");
			String content=intent.getStringExtra("content");
			if(userId!=uId){//不是与以前信息的新消息
				newsTv.setTag(userId);
				newsTv.setVisibility(View.VISIBLE);
				newsTv.setText(title);
			}else{
				newsTv.setTag(userId);
				if(isShowMsg()){
					newsTv.setVisibility(View.GONE);
					pageIndex=1;
					getData();
				}else{
					newsTv.setVisibility(View.VISIBLE);
					newsTv.setText(content);
				}
			}
		}
	}
	/**
	 * 是否跳到底部
	 */
	private boolean isShowMsg(){
		// Treats the list as at its bottom when the last visible position is within one of the
		// adapter count; with 10 chats, positions 9, 10 and 11 all qualify.
		int lastPostion=	pullToRefreshListView.getRefreshableView().getLastVisiblePosition();
		  if(lastPostion==adapter.getCount()+1){
			  return true;
		  }else if(lastPostion==adapter.getCount()){
			 return true;
		  }else if(lastPostion==adapter.getCount()-1){
			  return true;
		  }
		return false;
	}
	@Override
	public void send(final TextView view, final String text, final File resource) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				view.setHint("发送中...");
			}
		});
		new Thread() {
			public void run() {
				String msg;
				if (resource == null) {
					msg = service.chat(uId, text);
				} else {
					msg = service.chatWithPic(uId, text, resource);
				}
				final String s = msg;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The service returns null on success and an error text otherwise, which
						// is shown as a toast; success logs an analytics event and reloads the
						// newest page.
						if (s == null) {
							MobclickAgent.onEvent(PrivateLetterDetailedListActivity.this, "click_PrivateLetter_submitted");
							pageIndex = 1;
							getData();
						} else {
							Toast.makeText(PrivateLetterDetailedListActivity.this, s, Toast.LENGTH_SHORT).show();
						}
						view.setHint(null
								);
					}
				});

			}
		}.start();
	}

	private class Madapter extends ArrayAdapter<Chat> {
		public Madapter(List<Chat> objects) {
			super(PrivateLetterDetailedListActivity.this,
					R.layout.wkt_privateletter_detailed_list_item, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The Holder caches the row's subviews in the view's plain tag, while the Chat goes in
			// the tag keyed by the item layout id, which the click and long-click listeners read.
			Holder holder;
			if (convertView == null) {
				convertView = inf.inflate(
						R.layout.wkt_privateletter_detailed_list_item, parent,
						false);
				holder = new Holder();
				holder.time = (TextView) convertView.findViewById(R.id.deailed_time_tv);
				holder.l_group_ll = (LinearLayout) convertView.findViewById(R.id.detailed_item_l_ll);
				holder.l_icon = (HeadView) convertView.findViewById(R.id.l_head_iv);
				holder.l_content = (TextView) convertView.findViewById(R.id.l_content_tv);
				holder.l_contentIv=(ImageView) convertView.findViewById(R.id.l_iv);
				holder.r_group_ll = (LinearLayout) convertView.findViewById(R.id.detailed_item_r_ll);
				holder.r_icon = (HeadView) convertView.findViewById(R.id.r_head_iv);
				holder.r_content = (TextView) convertView.findViewById(R.id.r_content_tv);
				holder.r_contentIv=(ImageView) convertView.findViewById(R.id.r_iv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Records each touch point, relative to the row, into the static X and Y for the
			// long-press popup; returning false leaves the event to the list's own click handling.
			convertView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.performClick();
					X=event.getX();
					Y=event.getY();
					return false;
				}
			});
			Chat data = getItem(position);
			convertView.setTag(R.layout.wkt_privateletter_detailed_list_item, data);
			Course course=data.getCourse();
			// Both image views are reset to a placeholder before binding, so a recycled row does
			// not show the previous row's picture while a new one loads.
			holder.l_contentIv.setImageResource(R.drawable.wkt_toolbar_picture);
			holder.r_contentIv.setImageResource(R.drawable.wkt_toolbar_picture);
			// Own messages fill the right-hand group and hide the left one; the partner's do the
			// reverse.
			if (data.getSenderId() == myId) {// 我的头像
				holder.r_group_ll.setVisibility(View.VISIBLE);
				holder.r_icon.setHeadView(me);
				// For my own course messages only the text is shown; the image view ends up
				// hidden.
				if (course!= null) {
					holder.r_contentIv.setVisibility(View.VISIBLE);
					holder.r_content.setVisibility(View.VISIBLE);
					holder.r_content.setText(data.getContent());
					holder.r_contentIv.setVisibility(View.GONE);
				} else {
					if(data.getContent() != null && data.getContent().trim().length() != 0){
						holder.r_content.setVisibility(View.VISIBLE);
						SmileyParser sp = new SmileyParser(PrivateLetterDetailedListActivity.this);
						holder.r_content.setText(sp.replace(data.getContent()));
					}else{
						holder.r_content.setVisibility(View.GONE);
					}
					// The picture's URL goes in the image tag, which contentIvOnClickListener
					// reads to open the zoom view.
					if(data.getPicUrl() != null && data.getPicUrl().trim().length() != 0){
						holder.r_contentIv.setVisibility(View.VISIBLE);
						holder.r_contentIv.setTag(data.getPicUrl());
						runOnUiThreadUpdateImageView(data.getPicUrl(), holder.r_contentIv);
						holder.r_contentIv.setOnClickListener(contentIvOnClickListener);
					}else
					holder.r_contentIv.setVisibility(View.GONE);
				}
				holder.l_group_ll.setVisibility(View.GONE);
			} else {// 对方的
				holder.l_group_ll.setVisibility(View.VISIBLE);
				holder.l_icon.setHeadView(friend);
				// A partner's course message shows the book cover; the image tag holds the course
				// id, which groupOnClickListener passes to the course detail screen.
				if (  course != null) {
					holder.l_contentIv.setVisibility(View.VISIBLE);
					holder.l_content.setVisibility(View.VISIBLE);
					holder.l_content.setTag(course.getCourseId());
					holder.l_content.setText(data.getContent());
					runOnUiThreadUpdateImageView(course.getCourseBookCover(), holder.l_contentIv);
					holder.l_contentIv.setTag(course.getCourseId());
					holder.l_contentIv.setOnClickListener(groupOnClickListener);
				} else {
					if(data.getContent() != null && data.getContent().trim().length() != 0){
						holder.l_content.setVisibility(View.VISIBLE);
						SmileyParser sp = new SmileyParser(PrivateLetterDetailedListActivity.this);
						holder.l_content.setText(sp.replace(data.getContent()));
					}else{
						holder.l_content.setVisibility(View.GONE);
					}
					if(data.getPicUrl() != null && data.getPicUrl().trim().length() != 0){
						holder.l_contentIv.setVisibility(View.VISIBLE);
						holder.l_contentIv.setTag(data.getPicUrl());
						runOnUiThreadUpdateImageView(data.getPicUrl(), holder.l_contentIv);
						holder.l_contentIv.setOnClickListener(contentIvOnClickListener);
					}else
						holder.l_contentIv.setVisibility(View.GONE);
				}
				holder.r_group_ll.setVisibility(View.GONE);
			}
			String s = DateFormatUtil.friendly_time(data.getCreatetime(), miss);
			// The time label shows for the first row, or when this message is more than a minute
			// from the previous one and its friendly text differs; two messages 30 seconds apart
			// share one label. Both checks read the previous row from the shared list.
			if (position > 0
					&& DateFormatUtil.isOneMinuteWithin(data.getCreatetime(),
							list.get(position - 1).getCreatetime())) {
				holder.time.setVisibility(View.GONE);
			}else
			if (position > 0
					&& s.equals(DateFormatUtil.friendly_time(list.get(position-1).getCreatetime(),miss))) {
				holder.time.setVisibility(View.GONE);
			} else {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(s);
			}
			return convertView;
		}
	}
	static class Holder {
		TextView time;
		LinearLayout l_group_ll;
		HeadView l_icon;
		TextView l_content;
		ImageView l_contentIv;
		LinearLayout r_group_ll;
		HeadView r_icon;
		TextView r_content;
		ImageView r_contentIv;
	}
	/** 点击推荐课程的图片  进入课程详情*/
	OnClickListener groupOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ToActivity.toCourseDetail(PrivateLetterDetailedListActivity.this, (Integer) v.getTag());
		}
	};
	/** 左右消息图片点击放大 */
	OnClickListener contentIvOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ToActivity.zoomImageViewActivity(PrivateLetterDetailedListActivity.this,v.getTag().toString());
		}
	};
	
	

	/**
	 * Last touch point inside a row, written by every row's touch listener and read by the
	 * long-press handler.
	 */
	public static float X;
	public static float Y;
}
