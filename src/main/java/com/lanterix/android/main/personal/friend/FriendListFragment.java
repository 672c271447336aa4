/*
 * Shows the friend list of either the signed-in user or another user, chosen by the intent extra
 * "id". Cursor rows from FriendService are copied into the contacts list behind the adapter. An
 * AlphabetIndexer over the same cursor drives the row letter headers, the pinned header and the
 * touchable A–Z bar. The own list adds a refresh button, a friend request counter and recommended
 * friends in its empty view.
 */
package com.lanterix.android.main.personal.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.UserRole;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.friend.FriendService;
import com.lanterix.android.service.friend.impl.FriendServiceImpl;
import com.lanterix.android.service.friend.model.FriendModel;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.AnimUtil;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.Titlebar;
import com.lanterix.android.widegt.WjPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FriendListFragment extends BaseFragment {
	/**
	 * View holder kept in each row view's tag, so the four child views are looked up only when a
	 * row is first inflated.
	 */
	static class Holder {
		HeadView icon;
		TextView name;
		TextView sortKey;
		LinearLayout sortKeyLayout;
	}

	/**
	 * Adapter over the shared contacts list; setIndexer must be called before rows are drawn,
	 * since getView asks the indexer for section starts.
	 */
	class FriendLsitAdapter extends ArrayAdapter<FriendModel> {
		private int resource;
		private SectionIndexer mIndexer;

		public FriendLsitAdapter(Context context, int textViewResourceId,
				List<FriendModel> objects) {
			super(context, textViewResourceId, objects);
			resource = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FriendModel contact = getItem(position);

			Holder holder = null;

			if (convertView == null) {
				convertView = (LinearLayout) LayoutInflater.from(getContext())
						.inflate(resource, null);

				holder = new Holder();

				holder.icon = (HeadView) convertView.findViewById(R.id.app_friends_list_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.app_friends_list_name);
				holder.sortKey = (TextView) convertView
						.findViewById(R.id.app_friends_list_sort_key);
				holder.sortKeyLayout = (LinearLayout) convertView
						.findViewById(R.id.app_friends_list_sort_key_layout);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.name.setText(contact.getName());
			HeadView headView = holder.icon;
			boolean isTeacher = "T".equals(contact.getType());
			// The tag {id, 1 for type "T" else 0} is read back by the list's item click to open
			// the person's page.
			headView.setTag(new int[] { contact.getId(), isTeacher ? 1 : 0 });
			headView.setHeadView(new User(contact.getId(), contact.getName(), contact
					.getUrl(), UserRole.transformType(contact.getType()), contact
					.getGender()));
			try {
				// A row shows its letter header only when it is the first position of its section;
				// e.g. for keys A, A, B, positions 0 and 2 show headers.
				int section = mIndexer.getSectionForPosition(position);

				// If this is the first person of a new section, show the
				// Alphabet
				if (position == mIndexer.getPositionForSection(section)) {
					holder.sortKey.setText(contact.getSortKey());
					holder.sortKeyLayout.setVisibility(View.VISIBLE);

				} else {
					holder.sortKeyLayout.setVisibility(View.GONE);
				}

				convertView.setTag(R.id.app_friends_list_icon, contact.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Receives the indexer built in afterData, which reads positions from the friend cursor
		 * rather than from the contacts list.
		 */
		public void setIndexer(SectionIndexer indexer) {
			mIndexer = indexer;
		}

	}

	private FriendLsitAdapter adapter;
	private WjPullToRefreshListView listView;
	private ImageButton alphabetButton;
	private TextView sectionToastText;
	private RelativeLayout sectionToastLayout;
	/**
	 * ArrayAdapter keeps this list by reference, so adding here and calling notifyDataSetChanged
	 * updates the rows.
	 */
	private List<FriendModel> contacts = new ArrayList<FriendModel>();
	private Cursor cursor;
	private LinearLayout titleLayout;
	private TextView title;
	private AlphabetIndexer indexer;
	/**
	 * Section letters in index order, with "#" at index 0; indexer section numbers and the side
	 * bar's touch bands both index into this string.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Starts at -1 so the first scroll callback always sets the pinned letter.
	 */
	private int lastFirstVisibleItem = -1;
	private Activity act;
	private int userId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		act = activity;
		// act and userId are set here, before onActivityCreated uses them; a missing "id" extra
		// reads as 0.
		userId = activity.getIntent().getExtras().getInt("id");
	}

	/**
	 * true:查看的是自己的好友列表 false:查看的是别人的好友列表
	 */
	private boolean isMyself() {
		return userId == StuApp.getUserDataHolder().getId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wkt_friends_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Titlebar titlebar = (Titlebar) getView().findViewById(R.id.bar);
		titlebar.getBackBtn();
		titlebar.setTitleName(isMyself() ? "我的好友" : "他的好友");

		// Created over the still empty contacts list, so afterData and addContact can notify it
		// later.
		adapter = new FriendLsitAdapter(act, R.layout.wkt_friends_item, contacts);
		titleLayout = (LinearLayout) getView().findViewById(R.id.title_layout);
		sectionToastLayout = (RelativeLayout) getView().findViewById(R.id.section_toast_layout);
		title = (TextView) getView().findViewById(R.id.title);
		sectionToastText = (TextView) getView().findViewById(R.id.section_toast_text);
		alphabetButton = (ImageButton) getView().findViewById(R.id.alphabetButton);
		listView = (WjPullToRefreshListView) getView().findViewById(R.id.contacts_list_view);
		listView.setEmptyView(createEmptyView(null));
		// Pull-to-refresh is off; the own list refreshes through the title bar button instead.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		// The own list loads the local cursor at once; another user's friends are refreshed off
		// the UI thread and then loaded on it.
		if (isMyself()) {
			final ImageButton left = titlebar.getLeftBtn();
			left.setImageResource(R.drawable.wkt_titlebar_refresh);
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Animation animation = AnimUtil.getRotateAnimation(left);
					if (animation != null) {
						left.startAnimation(animation);
					}
					refreshClick();
				}
			});
			afterData();
		} else {
			new Thread() {
				public void run() {
					FriendService fs = FriendServiceImpl.getInstance();
					fs.refreshOtherFriendList(userId);
					if (act != null) {
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								afterData();
							}
						});
					}
				};
			}.start();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (isMyself() && act != null) {
			checkFriendRequest();
		}
	}

	private View emptyView;
	private FriendService fs = FriendServiceImpl.getInstance();

	/**
	 * Inflated once and reused. The own list fills it with recommended friends loaded in the
	 * background; another user's list hides the recommendation scroller and its title.
	 */
	private View createEmptyView(ViewGroup vg) {
		if (emptyView == null) {
			emptyView = LayoutInflater.from(act).inflate(R.layout.wkt_friends_list_empty, vg);
		}
		final HorizontalScrollView scrollView = (HorizontalScrollView) emptyView
				.findViewById(R.id.news_friend_request_empty_hsv_mcampus);
		if (isMyself()) {
			new Thread() {
				public void run() {
					final List<User> list = fs.getRecommendFriends();
					if (act != null) {
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hsvAdapter(act, list, scrollView);
							}
						});
					}
				};
			}.start();
		} else {
			emptyView.findViewById(R.id.news_friend_request_empty_hsv_mcampus).setVisibility(
					View.GONE);
			emptyView.findViewById(R.id.news_friend_request_empty_title).setVisibility(View.GONE);
		}
		return emptyView;
	}

	/**
	 * 推荐好友
	 */
	private void hsvAdapter(Context context, List<User> rList, HorizontalScrollView view) {
		// A null or empty list, or a null context, clears nothing, so earlier heads stay shown.
		if (rList == null || rList.isEmpty() || context == null)
			return;
		// The scroll view's first child must be a LinearLayout; it is emptied and refilled with
		// one toPix(50) square head per user, each with a right margin of 10.
		LinearLayout ll = (LinearLayout) view.getChildAt(0);
		ll.removeAllViews();
		for (User user : rList) {
			HeadView imgView = new HeadView(context);
			android.widget.LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					toPix(50), toPix(50));
			llp.setMargins(0, 0, 10, 0);
			imgView.setLayoutParams(llp);
			ll.addView(imgView);
			imgView.setHeadView(user);
		}
	}

	/**
	 * Picks the own or other cursor, copies its rows into contacts, then builds the indexer from
	 * that same cursor, so the adapter must already exist.
	 */
	private void afterData() {
		final FriendService friendService = new FriendServiceImpl();
		if (isMyself()) {
			cursor = friendService.getFriendList();
		} else {
			cursor = friendService.getOtherFriends();
		}
		act.startManagingCursor(cursor);

		addContact();

		// AlphabetIndexer expects the cursor sorted by sort_key; the section numbers it returns
		// index into alphabet.
		indexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("sort_key"), alphabet);
		adapter.setIndexer(indexer);

		// With no contacts, the adapter and letter bar stay unset and the empty view shows;
		// refreshClick sets them later.
		if (contacts.size() > 0) {
			setupContactsListView();
			setAlpabetListener();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HeadView headView = (HeadView) view.findViewById(R.id.app_friends_list_icon);
				int[] p = (int[]) headView.getTag();
				ToActivity.toPersonalInfo(act, p[0]);
			}
		});
	}

	/**
	 * Appends rather than replaces, so a reload must clear contacts first, as refreshClick does.
	 */
	private void addContact() {
		try {
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
					// Reduced to one uppercase letter or "#", matching the characters in alphabet.
					sortKey = getSortKey(sortKey);

					FriendModel contact = new FriendModel();
					contact.setName(name);
					contact.setSortKey(sortKey);
					contact.setUrl(cursor.getString(cursor.getColumnIndex("icon")));
					contact.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					contact.setGender(cursor.getInt(cursor.getColumnIndex("sex")));
					contact.setType(cursor.getString(cursor.getColumnIndex("user_type")));

					contacts.add(contact);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the adapter and a scroll listener that keeps a pinned header showing the letter of the
	 * top visible row.
	 */
	private void setupContactsListView() {
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Nothing
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int section;
				int nextSecPosition;
				try {
					section = indexer.getSectionForPosition(firstVisibleItem);
					nextSecPosition = indexer.getPositionForSection(section + 1);

					// The margin reset and letter change run only when the top row changes, not on
					// every scrolled pixel.
					if (firstVisibleItem != lastFirstVisibleItem) {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						params.topMargin = 0;
						titleLayout.setLayoutParams(params);
						title.setText(String.valueOf(alphabet.charAt(section)));
					}
					// When the next section starts on the second visible row, the header is pushed
					// up by the top row's bottom minus header height; e.g. height 40 and bottom 25
					// give topMargin -15.
					if (nextSecPosition == firstVisibleItem + 1) {
						View childView = view.getChildAt(0);
						if (childView != null) {
							int titleHeight = titleLayout.getHeight();
							int bottom = childView.getBottom();
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
									.getLayoutParams();
							if (bottom < titleHeight) {
								float pushedDistance = bottom - titleHeight;
								params.topMargin = (int) pushedDistance;
								titleLayout.setLayoutParams(params);
							} else {
								if (params.topMargin != 0) {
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

	private void setAlpabetListener() {
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				float height = alphabetButton.getHeight();
				float y = event.getY();
				// Dividing by 0.037037037 multiplies by 27, so a touch at half height gives 13,
				// the letter M; results are clamped to 0–26.
				int sectionPosition = (int) (y / height / 0.037037037f);
				if (sectionPosition < 0) {
					sectionPosition = 0;
				} else if (sectionPosition > 26) {
					sectionPosition = 26;
				}
				String sectionLetter = String.valueOf(alphabet.charAt(sectionPosition));
				int position = indexer.getPositionForSection(sectionPosition);
				// Down highlights the bar, shows the letter toast and jumps the list; move updates
				// both; any other action restores the bar and hides the toast.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.performClick();
					alphabetButton.setImageResource(R.drawable.wkt_a_z_click);
					sectionToastLayout.setVisibility(View.VISIBLE);
					sectionToastText.setText(sectionLetter);
					listView.getRefreshableView().setSelection(position);
					break;
				case MotionEvent.ACTION_MOVE:
					sectionToastText.setText(sectionLetter);
					listView.getRefreshableView().setSelection(position);
					break;
				default:
					alphabetButton.setImageResource(R.drawable.wkt_a_z);
					sectionToastLayout.setVisibility(View.GONE);
				}
				return true;
			}
		});
	}

	/**
	 * Keeps only the first character, upper-cased in the default locale; e.g. "zhang" gives "Z"
	 * and "3d" gives "#". An empty or null key throws inside addContact's try.
	 */
	private String getSortKey(String sortKeyString) {
		alphabetButton.getHeight();
		String key = sortKeyString.substring(0, 1).toUpperCase(Locale.getDefault());
		if (!key.matches("[A-Z]")) {
			key = "#";
		}
		return key;
	}

	/**
	 * 刷新
	 */

	void refreshClick() {

		// Reloads friends on a background thread, then on the UI thread requeries the cursor and
		// rebuilds contacts, skipping the rebuild if the adapter or cursor is null.
		new Thread() {
			public void run() {
				FriendServiceImpl.getInstance().refreshFriendList();
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (adapter != null && cursor != null) {
							cursor.requery();
							contacts.clear();
							addContact();
							// A list that started empty has no adapter yet.
							setupContactsListView();
							setAlpabetListener();
						}
					}
				});
			};
		}.start();

	}

	/**
	 * Counts pending requests off the UI thread, with null or empty as 0. It then updates views
	 * found in the activity, hiding the button at 0 and attaching its listener only when the count
	 * is positive.
	 */
	private void checkFriendRequest() {
		new Thread() {
			public void run() {
				int c = 0;
				List<User> list = fs.getFriendRequest(1);
				if (list == null || list.size() == 0) {
					c = 0;
				} else {
					c = list.size();
				}
				final int count = c;
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TextView tv = (TextView) act.findViewById(R.id.wkt_btn_friend_request_count);
						tv.setText("好友申请(" + count + ")");
						LinearLayout ll = (LinearLayout) act.findViewById(R.id.wkt_btn_friend_request);
						ll.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
						if (count > 0) {
							ll.setOnClickListener(requestClickListener);
						}
					}
				});
			};
		}.start();
	}

	private View.OnClickListener requestClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(act, FriendRequestActivity.class);
			act.startActivity(i);
		}
	};
}
