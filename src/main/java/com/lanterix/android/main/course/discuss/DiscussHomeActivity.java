/*
 * Shows one discussion topic as the list header and its replies as pull-to-refresh pages. An
 * intent flag chooses whether the data comes from the circle service or the course discussion
 * service. A topic passed in the intent is shown at once, and each load of page 1 replaces it with
 * the server's copy. Tapping the header or a row opens a menu: comment, reply and report open
 * other screens, while delete is offered only for the user's own items and asks for confirmation
 * first. The service call then runs on a worker thread. After a delete or a posted reply the page
 * sets RESULT_OK and posts an event so that other screens refresh.
 */
package com.lanterix.android.main.course.discuss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.eventbus.EventBusProvider;
import com.lanterix.android.app.eventbus.TopicDeleteEvent;
import com.lanterix.android.app.eventbus.TopicReplyEvent;
import com.lanterix.android.service.circle.impl.CircleServiceImpl;
import com.lanterix.android.service.circle.model.Reply;
import com.lanterix.android.service.circle.model.Topic;
import com.lanterix.android.service.circle.model.TopicAndReplies;
import com.lanterix.android.service.course.discuss.impl.DiscussServiceImpl;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.CharSequenceUtil;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.AlertMenu;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.TextViewFixTouchConsume;
import com.lanterix.android.widegt.Titlebar;
import com.lanterix.android.widegt.WjPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论详情：话题及其回复
 */
public class DiscussHomeActivity extends BaseActivity {

	/**
	 * Request code of the comment and reply forms; ToActivity.discussForm with type 1 and
	 * discussFormReply both start DiscussFormActivity with it.
	 */
	private static final int rqstCode_form = DiscussFormActivity.DISCUSS_TYPE_DISCUSS;

	/**
	 * Missing extra gives 0. The same id is used to load, comment on, report and delete the topic.
	 */
	private int topicId;
	/** 是否为圈子的话题 */
	private boolean isCircle;
	/**
	 * Read once here; compared with sender ids to decide whether to offer delete.
	 */
	private int myId;
	/**
	 * Null until showTopic runs. showTopicMenu dereferences it, and it can only be opened after
	 * showTopic has tagged the header.
	 */
	private Topic topic;
	private LayoutInflater inf;
	private WjPullToRefreshListView listView;
	/** 话题视图，作为列表头 */
	private View topicView;
	private FrameLayout header;
	/** 回复列表，与适配器共用 */
	private List<Reply> list = new ArrayList<Reply>();
	private Madapter adapter;
	private PopupMessage popupMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_discuss_home);

		topicId = getIntent().getIntExtra("topicId", 0);
		// "extraTr" is 1 for a circle topic; the Topic overloads do not send it, so they read as
		// a course topic.
		isCircle = getIntent().getIntExtra("extraTr", 0) == 1;
		myId = StuApp.getUserDataHolder().getId();
		inf = LayoutInflater.from(this);
		popupMessage = new PopupMessage(this);

		Titlebar titlebar = (Titlebar) findViewById(R.id.bar);
		titlebar.setTitleName("讨论详情");
		titlebar.getBackBtn();
		titlebar.getTxtBtn("评论").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comment();
			}
		});

		listView = (WjPullToRefreshListView) findViewById(R.id.wkt_discuss_home_listview);
		// The topic sits in a wrapper so it takes no height until it is known.
		header = new FrameLayout(this);
		// Inflated against header with attachToRoot false, so the FrameLayout's layout params
		// apply; the view is then added explicitly.
		topicView = inf.inflate(R.layout.wkt_discuss_listitem, header, false);
		topicView.setVisibility(View.GONE);
		header.addView(topicView);
		// The header is added before the adapter, as ListView expects.
		listView.getRefreshableView().addHeaderView(header);
		adapter = new Madapter(list);
		// The same list instance goes to both the adapter and the list view, so both see the
		// loaded replies.
		listView.setAdapter(adapter, list);
		// Called once per page. A null return from getReplies signals a failed load.
		listView.BindRefreshEvent(new WjPullToRefreshListView.IbindData() {

			@Override
			public List<?> getData(int pageIndex) {
				return getReplies(pageIndex);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row object is read from the keyed tag, so the list's own header rows need no
				// offset: the topic header holds a Topic, reply rows hold a Reply.
				Object o = view.getTag(R.layout.wkt_discuss_listitem);
				if (o instanceof Topic) {
					showTopicMenu();
				} else if (o instanceof Reply) {
					showReplyMenu((Reply) o);
				}
			}
		});

		// The Topic overloads of ToActivity pass the topic along, so it shows before loading.
		String json = getIntent().getStringExtra("ExtraTopic");
		if (json != null) {
			// Parsed with Gson into a Topic, so the header is filled before the network load
			// finishes.
			showTopic(new Gson().fromJson(json, Topic.class));
		}
		listView.initLoadData(true);
	}

	/**
	 * Runs on the list's worker thread. Page 1 also brings the topic, which refreshes the header.
	 */
	private List<Reply> getReplies(int pageIndex) {
		TopicAndReplies tar;
		// Both services return the same TopicAndReplies shape, so the rest of the method does not
		// depend on the choice.
		if (isCircle) {
			tar = CircleServiceImpl.getInstance().getTopicAndReplies(topicId, pageIndex);
		} else {
			tar = DiscussServiceImpl.getInstance().getTopicAndReplies(topicId, pageIndex);
		}
		if (tar == null) {
			return null;
		}
		// Only page 1 refreshes the header; later pages leave it alone. The update is posted
		// because views may only be touched on the UI thread.
		if (pageIndex == 1 && tar.getTopic() != null) {
			final Topic t = tar.getTopic();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showTopic(t);
				}
			});
		}
		// May be null or empty, as sent by the service.
		return tar.getReplies();
	}

	private void showTopic(Topic t) {
		topic = t;
		// Uses the same key that the item click listener reads, so tagging here is what enables
		// the topic menu.
		header.setTag(R.layout.wkt_discuss_listitem, t);
		topicView.setVisibility(View.VISIBLE);

		HeadView hv = (HeadView) topicView.findViewById(R.id.wkt_discuss_head_iv);
		hv.setHeadView(t.getSender());
		TextView name = (TextView) topicView.findViewById(R.id.wkt_discuss_name_tv);
		name.setText(t.getSender().getName());
		TextView time = (TextView) topicView.findViewById(R.id.wkt_discuss_time_tv);
		time.setText(t.getDate());
		TextViewFixTouchConsume desc = (TextViewFixTouchConsume) topicView
				.findViewById(R.id.wkt_discuss_content_tv);
		CharSequenceUtil.topicTextFormat(desc, t.getContent(), t.getAtUsers());

		ImageView iv = (ImageView) topicView.findViewById(R.id.wkt_discuss_content_img_iv);
		final String imgUrl = t.getResourceUrl();
		// Null, empty or whitespace-only addresses hide the picture; for example "  " trims to
		// length 0 and is hidden.
		if (imgUrl == null || imgUrl.trim().length() == 0) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			runOnUiThreadUpdateImageView(imgUrl, iv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToActivity.zoomImageViewActivity(DiscussHomeActivity.this, imgUrl);
				}
			});
		}

		TextView replies = (TextView) topicView.findViewById(R.id.wkt_discuss_reply_count_tv);
		// The count comes from the current topic copy and is refreshed when page 1 reloads.
		replies.setText("评论（" + t.getReplyCount() + "）");
		topicView.findViewById(R.id.wkt_discuss_from_tv).setVisibility(View.GONE);
	}

	private void comment() {
		// The posted comment comes back through onActivityResult, which reloads the page.
		ToActivity.discussForm(this, DiscussFormActivity.DISCUSS_TYPE_DISCUSS, topicId);
	}

	private boolean isMine(int userId) {
		return userId == myId;
	}

	private void showTopicMenu() {
		List<AlertMenu.MenuItem> items = new ArrayList<AlertMenu.MenuItem>();
		items.add(AlertMenu.MenuItem.create("评论", 0));
		items.add(AlertMenu.MenuItem.create("举报", 0));
		// Only the sender may delete the topic. The menu opens from the header, which is tagged
		// only once the topic is known.
		if (isMine(topic.getSender().getId())) {
			items.add(AlertMenu.MenuItem.create("删除", 0));
		}
		// Items are at position 0 (comment), 1 (report) and 2 (delete). Position 2 exists only
		// when delete was added, so the else branch can only be reached for the user's own topic.
		new AlertMenu(this, items, new AlertMenu.OnItemClick() {

			@Override
			public void onClick(int position, AlertMenu.MenuItem menu) {
				if (position == 0) {
					comment();
				} else if (position == 1) {
					ToActivity.toReport(DiscussHomeActivity.this, topicId);
				} else {
					// isTopic true makes a successful delete close the page instead of reloading
					// it.
					prepareDelete(topicId, true);
				}
			}
		}).show(true);
	}

	private void showReplyMenu(final Reply r) {
		List<AlertMenu.MenuItem> items = new ArrayList<AlertMenu.MenuItem>();
		items.add(AlertMenu.MenuItem.create("回复", 0));
		items.add(AlertMenu.MenuItem.create("举报", 0));
		if (isMine(r.getSender().getId())) {
			items.add(AlertMenu.MenuItem.create("删除", 0));
		}
		new AlertMenu(this, items, new AlertMenu.OnItemClick() {

			@Override
			public void onClick(int position, AlertMenu.MenuItem menu) {
				if (position == 0) {
					// Passes both the topic id and the reply id, so the form answers this reply
					// within the topic.
					ToActivity.discussFormReply(DiscussHomeActivity.this, topicId, r.getId());
				} else if (position == 1) {
					ToActivity.toReport(DiscussHomeActivity.this, r.getId());
				} else {
					prepareDelete(r.getId(), false);
				}
			}
		}).show(true);
	}

	/**
	 * Both buttons share one listener; only the positive button deletes, and the negative one just
	 * dismisses the dialog.
	 */
	private void prepareDelete(final int topicOrReplyId, final boolean isTopic) {
		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					delete(topicOrReplyId, isTopic);
				}
			}
		};
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(isTopic ? "删除讨论" : "删除评论")
		.setMessage(isTopic ? "要删除这条讨论吗?" : "要删除这条评论吗?")
		.setPositiveButton("删除", lis)
		.setNegativeButton("取消", lis).show();
	}

	/**
	 * The same service call deletes a topic or a reply. Deleting the topic closes the page;
	 * deleting a reply reloads it.
	 */
	private void delete(final int topicOrReplyId, final boolean isTopic) {
		// The progress dialog is shown here on the UI thread and hidden in the posted runnable
		// once the call returns.
		popupMessage.setShowDialog(true, "删除中...");
		new Thread() {
			public void run() {
				int re;
				if (isCircle) {
					re = CircleServiceImpl.getInstance().deleteTopic(topicOrReplyId);
				} else {
					re = DiscussServiceImpl.getInstance().deleteTopic(topicOrReplyId);
				}
				// The service returns a count; only a value above 0 counts as success.
				final boolean success = re > 0;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						popupMessage.setShowDialog(false);
						if (success) {
							// The caller's list has changed.
							setResult(RESULT_OK);
							if (isTopic) {
								EventBusProvider.post(new TopicDeleteEvent());
								finish();
							} else {
								// Reloading drops the deleted reply and refreshes the topic's
								// reply count through page 1.
								listView.reLoadData();
							}
						} else {
							Toast.makeText(DiscussHomeActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A comment or reply was posted: reload the topic and its replies, and let the caller
		// refresh its list.
		if (resultCode == RESULT_OK && requestCode == rqstCode_form) {
			setResult(RESULT_OK);
			EventBusProvider.post(new TopicReplyEvent());
			listView.reLoadData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the progress dialog when the page is paused; the worker's later hide still runs
		// when the call returns.
		popupMessage.setShowDialog(false);
	}

	/**
	 * Renders each reply in the topic row layout and reads the list shared with the activity.
	 */
	class Madapter extends BaseAdapter {

		List<Reply> list;

		public Madapter(List<Reply> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reply row reuses the topic row layout; a reply has no picture, count or source.
			if (convertView == null) {
				convertView = inf.inflate(R.layout.wkt_discuss_listitem, parent, false);
				convertView.findViewById(R.id.wkt_discuss_content_img_iv).setVisibility(View.GONE);
				convertView.findViewById(R.id.wkt_discuss_reply_count_tv).setVisibility(View.GONE);
				convertView.findViewById(R.id.wkt_discuss_from_tv).setVisibility(View.GONE);
			}
			Reply r = list.get(position);
			// The tag is set again on every call because convertView is recycled and may still
			// carry an older reply.
			convertView.setTag(R.layout.wkt_discuss_listitem, r);
			HeadView hv = (HeadView) convertView.findViewById(R.id.wkt_discuss_head_iv);
			// The sender is dereferenced without a check, so each reply must have one.
			hv.setHeadView(r.getSender());
			TextView name = (TextView) convertView.findViewById(R.id.wkt_discuss_name_tv);
			name.setText(r.getSender().getName());
			TextView time = (TextView) convertView.findViewById(R.id.wkt_discuss_time_tv);
			time.setText(r.getDate());
			TextViewFixTouchConsume desc = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.wkt_discuss_content_tv);
			// Replies carry no at-user list.
			CharSequenceUtil.topicTextFormat(desc, r.getContent(), null);
			return convertView;
		}
	}
}
