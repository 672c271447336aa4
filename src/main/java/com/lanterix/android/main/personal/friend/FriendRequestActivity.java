/*
 * Shows the current user's pending friend requests and lets them accept or ignore each one.
 * onCreate builds the shared adapter and calls pullNews, which fetches page 1 off the main thread.
 * Back on the UI thread it either shows the empty view or hands the rows to a ListPagerFragment
 * placed in contentFL. Tapping a row opens a dialog whose choice goes to doRequest_, and a
 * successful answer drops the row through doneRequest. Once the adapter is empty, the whole load
 * runs again.
 */
package com.lanterix.android.main.personal.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.model.User;
import com.lanterix.android.main.course.ListPagerFragment;
import com.lanterix.android.service.friend.FriendService;
import com.lanterix.android.service.friend.impl.FriendServiceImpl;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.ListEmptyView;
import com.lanterix.android.widegt.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestActivity extends BaseActivity {

	private Titlebar titlebar;
	private FrameLayout contentFL;
	private FriendService fs = FriendServiceImpl.getInstance();
	private ListEmptyView noDataV;
	private LayoutInflater inf;
	private PopupMessage popup;
	/**
	 * Created once in onCreate and reused by every fragment that showRequestListFrag builds, so
	 * rows added there accumulate in this one adapter.
	 */
	private Madapter requestAdp;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_friend_request_main);
		requestAdp = new Madapter(new ArrayList<User>());
		popup = new PopupMessage(this);
		inf = LayoutInflater.from(this);
		noDataV = (ListEmptyView) findViewById(R.id.no_data_v);
		titlebar = (Titlebar) findViewById(R.id.bar);
		contentFL = (FrameLayout) findViewById(R.id.news_friend_request_main_ll);
		titlebar.getBackBtn();
		titlebar.setTitleName("好友申请");
		noDataV.setTitle("没有好友申请哦~");
		noDataV.setImgSrc(R.drawable.wkt_nodata_topic);
		// Turned on before the first load; pullNews turns it off once the result has been applied
		// on the UI thread.
		popup.setShowDialog(true);
		pullNews();
	}
	
	public void pullNews(){
		new Thread(){
			@Override
			public void run() {
				final List<User> list = fs.getFriendRequest(1);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Null and empty results both show the empty view rather than an empty
						// list.
						if(list == null || list.isEmpty()){
							showNoDataV(true);
						}else{
							showRequestListFrag(list);
						}
						popup.setShowDialog(false);
					}
				});
			}
		}.start();
	}
	/**
	 * Toggles the two views in opposite directions: show=true makes the empty view visible and
	 * hides contentFL.
	 */
	void showNoDataV(boolean show){
		noDataV.setVisibility(show ? View.VISIBLE : View.GONE);
		contentFL.setVisibility(!show ? View.VISIBLE : View.GONE);
	}
	
	void showRequestListFrag(List<User> list){
		ListPagerFragment f = new ListPagerFragment();
		
		// Rows are appended to the existing adapter; doneRequest only reloads once it is empty, so
		// that path adds no duplicates.
		int s = list.size();
		for(int i =0;i<s;i++){
			User u = list.get(i);
			requestAdp.add(u);
		}
		f.setAdapter(requestAdp);
		f.setEmptyView(null);
		// Later pages come from the same service call, with the page number chosen by the
		// fragment.
		f.setPagePuller(new ListPagerFragment.PagePuller() {
			public List getData(int page) {
				return fs.getFriendRequest(page);
			}
		});
		f.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is shifted by one before indexing the adapter, so position 1
				// selects adapter item 0.
				final int p = position - 1;
				doRequest((User)requestAdp.getItem(p));
			}
		});
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replacing rather than adding means a reload swaps out the previous fragment in
		// contentFL.
		ft.replace(R.id.news_friend_request_main_ll, f);   
		ft.commit();
	}
	
	
	private void doRequest(final User u) {
		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share one listener, and only BUTTON_POSITIVE counts as agreement,
				// so the negative button refuses the request. Cancelling the dialog without
				// pressing a button sends nothing.
				boolean agree = which == DialogInterface.BUTTON_POSITIVE ? true : false;
				doRequest_(agree,u);
			}
		};
		new AlertDialog.Builder(this)
				.setPositiveButton("同意", lis)
				.setNegativeButton("忽略", lis)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("好友请求")
				.setMessage(u.getName() + "请求加你为好友").show();
	}
	/**
	 * The service calls run on a background thread; a null message means success and removes the
	 * user's row (wherever earlier removals have moved it), while any other string is shown as a
	 * toast and the row stays.
	 */
	void doRequest_(final boolean yes ,final User u){
		new Thread(){
			@Override
			public void run() {
				final String msg;
				if(yes){
					msg = fs.agreeFriend(u.getId());
				}else{
					msg = fs.refuseFriend(u.getId());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(msg == null){
							doneRequest(u);
						}else{
							Toast.makeText(FriendRequestActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
	void doneRequest(User u){
		requestAdp.remove(u);
		// After the last row is handled, the list is loaded again from page 1, which either brings
		// in further requests or shows the empty view.
		if(requestAdp.isEmpty()){
			popup.setShowDialog(true);
			pullNews();
		}
	}

	private class Madapter extends ArrayAdapter<User> {

		public Madapter(List<User> objects) {
			// The text view id 0 plays no part in binding, because getView is overridden and fills
			// the row itself.
			super(FriendRequestActivity.this, R.layout.wkt_friend_request_list_item, 0, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only a null convertView inflates a new row.
			if (convertView == null) {
				convertView = inf.inflate(R.layout.wkt_friend_request_list_item, parent, false);
			}
			User u = getItem(position);
			HeadView headIV = (HeadView) convertView.findViewById(R.id.wkt_circle_head_iv);
			headIV.setHeadView(u);

			TextView nameTV = (TextView) convertView.findViewById(R.id.wkt_circle_name_tv);
			
			nameTV.setText(u.getName());
			
			return convertView;
		}

	}

	
}
