/*
 * Shows the user's private-letter conversations in a pull-to-refresh list, one row per ChatGroup,
 * and lets the user open a conversation or delete it from a long-press popup. The data callback
 * given to the list view pulls pages from PersonalService and pushes the total count to the
 * hosting PersonalMessageActivity. The adapter wraps the shared list field, which the delete path
 * edits on the UI thread before notifying the adapter. Each row stores its ChatGroup as a keyed
 * view tag, and row touches record the touch point in the static X and Y fields so the popup opens
 * there. onResume reloads and registers a receiver that reloads on new-message broadcasts, and
 * onPause unregisters it, so onActivityCreated must have built the views first.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.main.personal.message.PersonalMessageActivity;
import com.lanterix.android.service.personal.PersonalService;
import com.lanterix.android.service.personal.impl.PersonalServiceImpl;
import com.lanterix.android.service.personal.model.ChatGroup;
import com.lanterix.android.service.personal.model.ChatGroupData;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.util.SmileyParser;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.ListEmptyView;
import com.lanterix.android.widegt.WjPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PrivateLetterMasterListFragment extends BaseFragment {

	private WjPullToRefreshListView pullToRefreshListView;
	private PersonalService service = PersonalServiceImpl.getInstance();
	private Madapter adapter;
	/**
	 * Backing list of the adapter, since ArrayAdapter keeps this reference; a removal only appears
	 * on screen after notifyDataSetChanged.
	 */
	private List<ChatGroup> list = new ArrayList<ChatGroup>();
	private MessageBroadcasting receiver;
	/**
	 * Any broadcast with this action reaches MessageBroadcasting while the fragment is resumed and
	 * triggers initLoadData(false).
	 */
	public static final String Broadcast_Action_groupMsg = "com.lanterix.android.GroupMSG";
	PopupWindow popupWindow;
	PopupMessage popupMessage;
	/**
	 * Last touch point inside a row, written by every row's touch listener and read by the long
	 * press to place the popup; being static, it is shared by all instances.
	 */
	public static float X,Y;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The whole fragment view is this one widget built in code, so there is no layout to
		// inflate.
		pullToRefreshListView = new WjPullToRefreshListView(getActivity());
		return pullToRefreshListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		popupMessage = new PopupMessage(getActivity());
		
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ChatGroup is stored under the row layout id as key, so it does not clash
				// with the Holder kept in the row's default tag.
				ChatGroup chatGroup = (ChatGroup) view.getTag(R.layout.wkt_privateletter_master_list_item);
				if (null != chatGroup) {
					ToActivity.PrivateLetterDetailedList(getActivity(), chatGroup.getUser().getId());
					// Only the row's dot is hidden; the ChatGroup's hasNew value is unchanged, so
					// a rebind from the same data shows the dot again until the list reloads.
					view.findViewById(R.id.master_item_news_icon).setVisibility(View.GONE);
				}
			}
		});
		
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is read at the long press: a row view reused before the menu item is
				// clicked (the list reloaded or scrolled) shows another conversation by then.
				final ChatGroup chatGroup = (ChatGroup) view.getTag(R.layout.wkt_privateletter_master_list_item);
				// One menu entry with one listener; the returned window is kept in the field so
				// that listener can dismiss it, and a later long press overwrites it.
				popupWindow = popupMessage.bindCopyPopup(view, new String[] { "删除" }, new View.OnClickListener[] { new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != chatGroup) {
							new Thread() {
								public void run() {
									// Network call off the UI thread; a result of -1 is treated as
									// failure below, any other value as success.
									final int ret = service.deleteChatWith(chatGroup.getUser().getId());
									if (getActivity() == null)
										return; // 界面已离开
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											if (ret == -1) {
												Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
											} else {
												// Removes the object captured at the long press from
												// the shared list, then redraws; this runs on the UI
												// thread because the adapter reads the list there.
												list.remove(chatGroup);
												adapter.notifyDataSetChanged();
											}
										}
									});
								}
							}.start();
						}
						// Dismissal happens right after the thread starts, without waiting for the
						// delete result.
						if(null != popupWindow){
							popupWindow.dismiss();
						}
					}
				} }, null);
				popupMessage.showPopup(view, X, Y, 1);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});		
		
		ListEmptyView emptyView = new ListEmptyView(getActivity());
		emptyView.setTitle("和你的好友说些什么吧！");
		emptyView.setImgSrc(getResources().getDrawable(R.drawable.wkt_nodata_private_letter));
		// The list view shows this view in place of rows whenever the adapter has no items.
		pullToRefreshListView.getRefreshableView().setEmptyView(emptyView);
		pullToRefreshListView.BindRefreshEvent(new WjPullToRefreshListView.IbindData() {
			@Override
			public List<?> getData(int pageIndex) {
				// A null page makes getData return null, and the activity's count is then left
				// untouched.
				ChatGroupData page = service.getChatGroup(pageIndex, 0L);
				if (null == page) {
					return null;
				} else {
					// The screen may have been left while the page loaded.
					if (getActivity() != null)
						((PersonalMessageActivity)getActivity()).updateLetterCount(page.getCount());
					return page.getObjects();
				}
			}
		});
		// The adapter holds the same list object as the field, so edits to the field are what the
		// list view displays.
		adapter = new Madapter(list);
		pullToRefreshListView.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from a detail screen shows the current
		// conversations.
		pullToRefreshListView.initLoadData(true);
		rReceiver();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unReceiver();
	}
	
	/**
	 * A new receiver is created on each resume and replaces the field, so the unregister in
	 * onPause removes the one registered last.
	 */
	private void rReceiver() {
		receiver = new MessageBroadcasting();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Broadcast_Action_groupMsg);
		getActivity().registerReceiver(receiver, filter);
	}

	private void unReceiver() {
		getActivity().unregisterReceiver(receiver);
	}

	private class Madapter extends ArrayAdapter<ChatGroup> {

		public Madapter(List<ChatGroup> objects) {
			// Text view id 0 is passed because getView below binds every row itself.
			super(getActivity(), R.layout.wkt_privateletter_master_list_item, 0, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// First use inflates the row and caches its children in a Holder; recycled rows reuse
			// that Holder from the default tag.
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.wkt_privateletter_master_list_item, parent, false);
				holder = new Holder();
				holder.icon = (HeadView) convertView.findViewById(R.id.wkt_circle_head_iv);
				holder.newsIcon = (ImageView) convertView.findViewById(R.id.master_item_news_icon);
				holder.name = (TextView) convertView.findViewById(R.id.master_item_name_tv);
				holder.content = (TextView) convertView.findViewById(R.id.master_item_content_tv);
				holder.time = (TextView) convertView.findViewById(R.id.master_item_time_tv);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			ChatGroup data =  getItem(position);
			// Set on every bind, so a recycled row always reports the conversation it currently
			// shows.
			convertView.setTag(R.layout.wkt_privateletter_master_list_item, data);
			
			// A fresh listener is set on every bind; it returns false so the list view still
			// receives the touch for its click and long-press handling.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.performClick();
					PrivateLetterMasterListFragment.X = event.getX();
					PrivateLetterMasterListFragment.Y = event.getY();
					return false;
				}
			});
			
			holder.icon.setHeadView(data.getUser());
			holder.name.setText(data.getUser().getName());
			holder.time.setText(data.getCreatetime());
			SmileyParser sp = new SmileyParser(getActivity());
			holder.content.setText(sp.replace(data.getContent()));
			// Only a value of 1 shows the new-message dot; any other value hides it, which also
			// clears a dot left over on a recycled row.
			if(data.getHasNew() == 1){
				holder.newsIcon.setVisibility(View.VISIBLE);
			}else{
				holder.newsIcon.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	static class Holder{
		HeadView icon;    //图标
		TextView name;    //名字简介
		TextView content; //内容
		TextView time;    //时间
		ImageView newsIcon;
	}

	/**
	 * Non-static inner class, so it can reach this fragment's list view.
	 */
	public class MessageBroadcasting extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 当收到新聊天消息时，通知刷新
			pullToRefreshListView.initLoadData(false);
		}
	}
}
