/*
 * Shows the user's friends as a letter-grouped list under a header that holds a search box and up
 * to three recent contacts. onCreate reads the friend cursor, and addContact turns each row into a
 * FriendModel appended to contacts, the same list the adapter renders; it also rebuilds the
 * AlphabetIndexer the adapter shares and prunes the stored recent list to friends still present.
 * Row taps and recent-item taps both end in itemClick, whose action depends on the "type" intent
 * extra. The refresh button and the search box replace the cursor and refill contacts. The scroll
 * listener and A–Z bar are attached once contacts exist, either in onCreate or later through
 * attachList.
 */
package com.lanterix.android.app.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.UserRole;
import com.lanterix.android.app.globaldata.UserInfoDataHolder;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.friend.FriendService;
import com.lanterix.android.service.friend.impl.FriendServiceImpl;
import com.lanterix.android.service.friend.model.FriendModel;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.AnimUtil;
import com.lanterix.android.util.ContextUtil;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.Titlebar;
import com.lanterix.android.widegt.WjPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 好友列表
 * 相关布局文件:wkt_friends_list.xml,wkt_friends_recently.xml
 * 相关类: AppFriendLsitAdapter.java
 * 显示最近联系人+通讯录好友id加上图标及姓名
 *
 */
public class AppFriendListActivity extends BaseActivity {
	private WjPullToRefreshListView contactsListView;//好友列表
	private AppFriendLsitAdapter adapter;
	private LinearLayout titleLayout;//标题栏
	private RelativeLayout sectionToastLayout;//第一个字母标识
	private ImageButton alphabetButton;//‘A-Z’
	private TextView title;//项目分类下挂标题
	private TextView sectionToastText;//第一个字母
	/**
	 * Built by addContact over the current cursor's sort_key column with alphabet as sections, and
	 * handed to the adapter so row headers and the pinned title use the same grouping.
	 */
	private AlphabetIndexer indexer;
	/**
	 * Passed to the adapter in onCreate and only ever cleared and refilled, never replaced, so the
	 * adapter always renders this same list object.
	 */
	private List<FriendModel> contacts = new ArrayList<FriendModel>();
	/**
	 * Index 0 is '#' and indexes 1 to 26 are A to Z; section numbers from the indexer and from the
	 * touch bar are used directly as indexes into this string.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Starts at -1 so the first onScroll call always sets the pinned title.
	 */
	private int lastFirstVisibleItem = -1;
	private Cursor cursor;
	private View head;
	private EditText searchKey;
	private UserInfoDataHolder uidh = StuApp.getUserDataHolder();
	/**
	 * Any other value, including the default 0, makes itemClick do nothing.
	 */
	private int type;//1分享、2私信、3返回选中的好友
	/**
	 * Handles taps on the three recent-contact items; the tag is the "id,name" string set by
	 * setFriendModel. Unlike list rows, these taps go straight to itemClick without re-adding the
	 * friend to the recent list.
	 */
	View.OnClickListener recentClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				
				String[] vals = v.getTag().toString().split(",");
				int id = Integer.parseInt(vals[0]);
				itemClick(id,vals[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.wkt_friends_list);
		Titlebar titlebar=(Titlebar) findViewById(R.id.bar);
		ImageButton back=titlebar.getBackBtn();
		titlebar.setTitleName("好友列表");
		titlebar.getReghtBtn().setImageResource(R.drawable.wkt_toolbar_refresh);
		titlebar.getReghtBtn().setOnClickListener(onRefresh);
		type = getIntent().getIntExtra("type", 0);
		// In share mode the back button shows a close icon instead.
		if (type == 1) {
			back.setImageDrawable(getResources().getDrawable(R.drawable.wkt_titlebar_close));
		}
		
		// The adapter must exist before addContact runs, because addContact passes it the new
		// indexer.
		adapter = new AppFriendLsitAdapter(this, R.layout.wkt_friends_item, contacts);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		title = (TextView) findViewById(R.id.title);
		sectionToastText = (TextView) findViewById(R.id.section_toast_text);
		alphabetButton = (ImageButton) findViewById(R.id.alphabetButton);
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) alphabetButton.getLayoutParams();
		marginLayoutParams.setMargins(0, ContextUtil.dipTopx(this, 35.0F), 0, 0);
		alphabetButton.requestLayout();
		contactsListView = (WjPullToRefreshListView) findViewById(R.id.contacts_list_view);
		
		contactsListView.setMode(PullToRefreshBase.Mode.DISABLED);
		//添加联系人列表
		FriendService friendService = new FriendServiceImpl();
		cursor = friendService.getFriendList();
		// true also prunes and refreshes the stored recent list against the friends just read.
		addContact(true);
		// Creates the header on first call; it must exist before refreshRecent, which looks up its
		// views. Adding it before any setAdapter call also matters, since older Android versions
		// reject header views added after the adapter is set.
		contactsListView.getRefreshableView().addHeaderView(getHeaderView(null));
		// With no friends the list gets no adapter and no A–Z listener yet; attachList adds them
		// after a refresh or search brings rows.
		if(contacts.size() > 0){
			setupContactsListView();
			setAlpabetListener();
		}
		contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				//1.得到存储的好友
				if(position != 0){
					// The adapter stores each row's model under its layout id as the tag key.
					FriendModel model  = (FriendModel)view.getTag(R.layout.wkt_friends_item);
					if(model != null){
						// Recorded before itemClick, which may finish the activity.
						addRecent(model);
						itemClick(model.getId(),model.getName());
					}
										
				}
			}
			
		});
		refreshRecent();
	}
	private void itemClick(int id, String name){
		if (type == 1) {
			share(id);
		} else if (type == 2) {
			ToActivity.PrivateLetterDetailedList(this, id);
			finish();
		} else if (type == 3) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putString("name", name);
			intent.putExtras(bundle);
			setResult(type, intent);
			finish();
		}
	}
	
	private void share(int id) {
		Intent intent = new Intent();
		// Only reached when type is 1, so the result code is 1.
		int result = getIntent().getIntExtra("type", -1);
		Bundle bundle = new Bundle();
		bundle.putInt("resultUserId", id);
		intent.putExtras(bundle);
		setResult(result, intent);
		finish();
	}
	/**
	 * Failures while storing the recent friend are printed and otherwise ignored.
	 */
	private void addRecent(FriendModel fm){
		if(fm != null){
			try {
				
				uidh.addRecent(fm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	private void refreshRecent(){
		refreshRecent(null);
	}
	/**
	 * A null list means the stored recent friends; search passes its filtered list, which may be
	 * empty. Only the first three entries are shown. For example, with two entries items a and b
	 * are filled, c is hidden, and both banners are visible.
	 */
	private void refreshRecent(List<FriendModel> recent){
		if(recent == null)recent= uidh.getRecentFriend();
		int size = recent == null?0:recent.size();
		TextView b1 = (TextView)head.findViewById(R.id.app_friends_recently_banner_1);
		TextView b2= (TextView)head.findViewById(R.id.app_friends_recently_banner_2);
		if(size == 0){
			b1.setVisibility(View.GONE);b2.setVisibility(View.GONE);
		}else{
			b1.setVisibility(View.VISIBLE);b2.setVisibility(View.VISIBLE);
		}
		
		LinearLayout a = (LinearLayout)head.findViewById(R.id.app_friends_recently_item_a);
		if(size > 0){
			a.setVisibility(View.VISIBLE);
			HeadView ia = (HeadView)head.findViewById(R.id.app_friends_list_icon_a);
			TextView ta = (TextView)head.findViewById(R.id.app_friends_list_name_a);
			setFriendModel(a, ia, ta, recent.get(0));
		}else{
			a.setVisibility(View.GONE);
		}
		LinearLayout b = (LinearLayout)head.findViewById(R.id.app_friends_recently_item_b);
		if(size > 1){
			b.setVisibility(View.VISIBLE);
			HeadView ib = (HeadView)head.findViewById(R.id.app_friends_list_icon_b);
			TextView tb = (TextView)head.findViewById(R.id.app_friends_list_name_b);
			setFriendModel(b, ib, tb, recent.get(1));
		}else{
			b.setVisibility(View.GONE);
		}
		LinearLayout c = (LinearLayout)head.findViewById(R.id.app_friends_recently_item_c);
		if(size > 2){
			c.setVisibility(View.VISIBLE);
			HeadView ic = (HeadView)head.findViewById(R.id.app_friends_list_icon_c);
			TextView tc = (TextView)head.findViewById(R.id.app_friends_list_name_c);
			setFriendModel(c, ic, tc, recent.get(2));
		}else{
			c.setVisibility(View.GONE);
		}
		
	}
	//设置对应的值与监听等
	private void setFriendModel(LinearLayout ll,HeadView hv,TextView ta,FriendModel fm){
		// The "id,name" format is what recentClick splits and parses.
		ll.setTag(fm.getId()+","+fm.getName());
		ll.setOnClickListener(recentClick);
		hv.setHeadView(new User(fm.getId(), fm.getName(), fm.getUrl(), UserRole.transformType(fm.getType()), fm.getGender()));
		ta.setText(fm.getName());
	}
	
	/**
	 * Appends one model per cursor row in cursor order, so list positions match the cursor
	 * positions the indexer reports; callers clear contacts first when reloading. With
	 * updateRecent, filter maps each recent id still found in the cursor to its fresh model.
	 */
	private void addContact(boolean updateRecent){		
		List<FriendModel> recent = null;
		SparseArray<FriendModel> filter = new SparseArray<FriendModel>();
		if(updateRecent)recent= uidh.getRecentFriend();
		boolean change = false;
		try {
			if (cursor.moveToFirst()) { // 有联系人
				do {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					// Only the first letter, or "#", is kept for the row header; the indexer still
					// reads the full sort_key column.
					String	sortKey = getSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));
					FriendModel contact = new FriendModel();
					contact.setName(name);contact.setSortKey(sortKey);
					contact.setUrl(cursor.getString(cursor.getColumnIndex("icon")));
					contact.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					contact.setGender(cursor.getInt(cursor.getColumnIndex("sex")));
					contact.setType(cursor.getString(cursor.getColumnIndex("user_type")));
					contacts.add(contact);
					if(updateRecent && recent != null){
						for(FriendModel fm : recent){
							if(fm.getId() == contact.getId()){
								if(!equals(fm.getName(),contact.getName())){
									change = true;
								}
								filter.put(fm.getId(), contact);
							}
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(updateRecent ){
			int rsize =recent== null?0:recent.size();
			// Recent friends missing from the cursor make the sizes differ. For example, recent
			// ids 5 and 9 with only 5 in the cursor give a filter size of 1 against 2, so the
			// stored list becomes just the fresh model for 5. Recent order is kept.
			if(rsize != filter.size())change = true;
			if(change ){
				List<FriendModel> s = new ArrayList<FriendModel>();												
				if(recent != null){
					for(FriendModel fm : recent){
						FriendModel ct = filter.get(fm.getId());
						if(ct != null)s.add(ct);					
					}
				}
				uidh.setRecentFriend(s);
			}
		}
			// Ties the cursor to the activity's lifecycle.
			startManagingCursor(cursor);
			indexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("sort_key"), alphabet);
			adapter.setIndexer(indexer);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		
	}
	/**
	 * Null-safe comparison in which two nulls count as equal.
	 */
	private boolean equals(String a, String b){
		return a == null?b == null:a.equals(b);
	}
	private View.OnClickListener onRefresh = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Animation animation = AnimUtil.getRotateAnimation(v);
			if(animation != null)v.startAnimation(animation);
			// The service refresh runs off the main thread. The four runnables posted below run on
			// the UI thread in the order they are posted: show the dialog, hide it, reload the
			// list, and redraw the recents.
			new Thread(){
				public void run() {
					
					AppFriendListActivity.this.runOnUiThread(new Runnable() {
						
						
						@Override
						public void run() {
							popupMessage = new PopupMessage(AppFriendListActivity.this);
							popupMessage.setShowDialog(true, "刷新中...");
						}
					});
					FriendService fs = new FriendServiceImpl();
					fs.refreshFriendList();
					AppFriendListActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							popupMessage.setShowDialog(false);	
						}
					});
					AppFriendListActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							//刷新联系人列表
							if(adapter !=null){
								cursor = FriendServiceImpl.getInstance().getFriendList();
								contacts.clear();
								// Prunes the stored recents against the refreshed friends before
								// the later runnable redraws them.
								addContact(true);	
								attachList();
							}
							
						}
					});
					AppFriendListActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							refreshRecent();
						}
					});
				};
			}.start();
		}
	};
	/**
	 * Filters the stored recents in memory with matches and asks the service for matching friends.
	 * A toast appears only when neither source matches. When only recents match, the header
	 * changes but the contact list keeps its rows.
	 */
	private View.OnClickListener onSearch = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(searchKey != null){
				String con = searchKey.getText().toString();
				if(con != null && con.trim().length() != 0){
					List<FriendModel> recent = uidh.getRecentFriend();
					List<FriendModel> filter = new ArrayList<FriendModel>();
					if(recent != null){
						for(FriendModel fm : recent){			
							if(matches(fm, con))filter.add(fm);
						}
					}	
					//刷新联系人列表
					cursor = FriendServiceImpl.getInstance().getFriendList(con);
					boolean hasContact=false;
					if(cursor != null && cursor.moveToFirst())hasContact=true;
					if(filter.size() != 0 || hasContact){
						refreshRecent(filter);
						if(hasContact){
							contacts.clear();
							// false leaves the stored recent list untouched, so a search never
							// prunes it.
							addContact(false);	
							attachList();
						}
					}else{
						Toast.makeText(AppFriendListActivity.this, "无匹配内容", Toast.LENGTH_LONG).show();
					}
					//隐藏键盘
					InputMethodUtil.hideInputMethod(AppFriendListActivity.this, v);
				}else{
					Toast.makeText(AppFriendListActivity.this, "请输入搜索内容", Toast.LENGTH_LONG).show();
				}
				
			}
		}
	};
	private PopupMessage popupMessage;
	/**
	 * 得到控件
	 * @param root
	 * @return
	 */
	private View getHeaderView(ViewGroup root){
		// Inflated once with a null root, so the view is not attached here; addHeaderView attaches
		// it. Later calls return the same view.
		if(head== null){
			
			head = LayoutInflater.from(this).inflate(R.layout.wkt_friends_recently, root);
			View v = head.findViewById(R.id.search_ic);
			searchKey = (EditText)v.findViewById(R.id.wkt_et_keyword);
			searchKey.setHint("在好友中搜索");
			ImageView iv = (ImageView)v.findViewById(R.id.wkt_btn_search);
			iv.setOnClickListener(onSearch);
		}
		return head;
	}
	/** A list that started empty has had no adapter nor A-Z bar yet. */
	private void attachList() {
		// getAdapter stays null until setAdapter is first called, so this runs at most once.
		if(contactsListView.getRefreshableView().getAdapter() == null){
			setupContactsListView();
			setAlpabetListener();
		}
	}
	/**
	 * 	设置联系人列表的滚动侦听事件，用于更新分组标题
	 */
	private void setupContactsListView() {
		contactsListView.setAdapter(adapter);
		contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {		
					// section indexes into alphabet, and nextSecPosition is where the following
					// letter's group starts.
					// Friend rows come after the list's header rows (the pull frame and the search
					// header), so positions are shifted by the header count.
					int headers = ((ListView) view).getHeaderViewsCount();
					int section = indexer.getSectionForPosition(Math.max(firstVisibleItem - headers, 0));
					int nextSecPosition = indexer.getPositionForSection(section + 1) + headers;
					
					// Each time the first visible row changes, any upward push of the pinned title
					// is undone and its letter is updated.
					if(firstVisibleItem != lastFirstVisibleItem){
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						params.topMargin = 0;
						titleLayout.setLayoutParams(params);
						title.setText(String.valueOf(alphabet.charAt(section)));
					}	
					// The next group starts right after the first visible row, so that row's
					// bottom edge pushes the title up. For example, a title height of 40 and a
					// bottom of 25 give a topMargin of -15.
					if(nextSecPosition == firstVisibleItem + 1){
						View childView = view.getChildAt(0);
						if(childView != null){
							int titleHeight = titleLayout.getHeight();																			
							int bottom = childView.getBottom();
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
							if(bottom < titleHeight){
								float pushedDistance = bottom - titleHeight;
								params.topMargin = (int) pushedDistance;
								titleLayout.setLayoutParams(params);
							}else{
								if(params.topMargin != 0){
									params.topMargin = 0;
									titleLayout.setLayoutParams(params);
								}
							}
						}
					}
					lastFirstVisibleItem = firstVisibleItem;			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 设置"A-Z"Button的侦听事件
	 */
	private void setAlpabetListener() {
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {
					
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					float alphabetHeight = alphabetButton.getHeight();
					float y = event.getY();
					// Maps the touch height to one of 27 equal bands. For example, with a height
					// of 540 and y = 100, 100/540*27 is 5.0, which is alphabet index 5, 'E'.
					// Touches dragged above or below the bar are clamped to '#' or 'Z'.
					int sectionPosition = (int) (y / alphabetHeight / (1f / 27f));
					if(sectionPosition < 0){
						sectionPosition = 0;
					}else if(sectionPosition > 26){
						sectionPosition = 26;
					}
					String sectionLetter = String.valueOf(alphabet.charAt(sectionPosition));
					int position = indexer.getPositionForSection(sectionPosition) + 1;
					
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						v.performClick();
						alphabetButton.setImageResource(R.drawable.wkt_a_z_click);
						sectionToastLayout.setVisibility(View.VISIBLE);
						// The recent-contacts block in the header is hidden while the letter
						// overlay is shown, and restored when the touch ends.
						head.findViewById(R.id.app_friends_ll).setVisibility(View.GONE);
						sectionToastText.setText(sectionLetter);
						contactsListView.getRefreshableView().setSelection(position);
						break;
					case MotionEvent.ACTION_MOVE:
						sectionToastText.setText(sectionLetter);
						contactsListView.getRefreshableView().setSelection(position);
						break;
					// Up, cancel and any other action end the drag and restore the normal state.
					default:
						alphabetButton.setImageResource(R.drawable.wkt_a_z);
						sectionToastLayout.setVisibility(View.GONE);
						head.findViewById(R.id.app_friends_ll).setVisibility(View.VISIBLE);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Consuming every event keeps the move and up events coming to this listener.
				return true;
			}
		});		
	}

	/**
	 * 拿到排序字段的首字母（A-Z/#）
	 * @param sortKeyString
	 * @return
	 */
	private String getSortKey(String sortKeyString){
		alphabetButton.getHeight();
		// Upper-cases the first character. For example, "zhang" gives "Z", and "3abc" or a
		// non-Latin first character gives "#".
		String key = sortKeyString.substring(0, 1).toUpperCase(Locale.getDefault());
		if (key.matches("[A-Z]")) {
			return key;
		} else {
			return "#";
		}		
		
	}
	
	/**
	 * 判断name,key中的内容是否包含keyword的内容
	 * @param fm
	 * @param keyword
	 * @return
	 */
	private boolean matches(FriendModel fm, String keyword){
		// A blank keyword matches every friend.
		if(keyword==null ||keyword.trim().length() == 0){
			return true;
		}
		// Keyword, name and pinyin are all upper-cased, so the match ignores case.
		keyword = keyword.toUpperCase(Locale.getDefault());
		if(fm != null){
			String name = fm.getName() ;
			if(name != null && name.trim().length() != 0){
				if(name.toUpperCase(Locale.getDefault()).indexOf(keyword) != -1)return true;
				// The pinyin is checked only when the name itself is non-blank.
				String key = fm.getPinYin();//存储的是拼音名称（如，傅-fu）
				if(key != null && key.trim().length() != 0){
					if(key.toUpperCase(Locale.getDefault()).indexOf(keyword) != -1)return true;
				}
			}
		}
		return false;
	}
}
