/*
 * Base list fragment that renders topics as rows and opens a topic's page when a row is tapped;
 * subclasses supply isCircle and may override yourTurn. getItemView reuses or inflates a row and
 * stores the Topic on it, using the layout id as the tag key. It then fills in the sender, date,
 * formatted content, an optional image, the reply count and the source course. onItemClicked reads
 * that tag back, so rows must come from getItemView.
 */
package com.lanterix.android.main.course.discuss;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.main.BaseListFragment;
import com.lanterix.android.service.circle.model.Topic;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.CharSequenceUtil;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.TextViewFixTouchConsume;

/**
 * 讨论Item
 * 
 */

public abstract class TopicListFragment extends BaseListFragment {
	
	/**
	 * Passed to the topic screen together with the topic id.
	 */
	public abstract boolean isCircle();

	@Override
	public void onItemClicked(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the tag that getItemView stored under this key.
		Topic t = (Topic) view.getTag(R.layout.wkt_discuss_listitem);
		ToActivity.discussHomeActivity(getActivity(), t.getId(),isCircle());
	}

	@Override
	public View getItemView(Object object, int position, View convertView,
			ViewGroup parent) {
		
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.wkt_discuss_listitem, parent, false);
		}

		final Topic t = (Topic) object;
		// Set on every bind, so a recycled row always carries its current topic.
		convertView.setTag(R.layout.wkt_discuss_listitem, t);
		HeadView hv = (HeadView) convertView
				.findViewById(R.id.wkt_discuss_head_iv);
		hv.setHeadView(t.getSender());

		TextView name = (TextView) convertView
				.findViewById(R.id.wkt_discuss_name_tv);
		name.setText(t.getSender().getName());

		TextView time = (TextView) convertView
				.findViewById(R.id.wkt_discuss_time_tv);
		time.setText(t.getDate());

		TextViewFixTouchConsume desc = (TextViewFixTouchConsume) convertView
				.findViewById(R.id.wkt_discuss_content_tv);
		CharSequenceUtil.topicTextFormat(desc, t.getContent(),t.getAtUsers());

		ImageView iv = (ImageView) convertView
				.findViewById(R.id.wkt_discuss_content_img_iv);
		final String imgUrl = t.getResourceUrl();
		// A null or blank URL hides the image. Otherwise the image is loaded, and a tap opens a
		// zoom view of the same URL.
		if (imgUrl == null || imgUrl.trim().length() == 0) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			runOnUiThreadUpdateImageView(imgUrl, iv);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToActivity.zoomImageViewActivity(getActivity(), imgUrl);
				}
			});
		}

		TextView replies = (TextView) convertView
				.findViewById(R.id.wkt_discuss_reply_count_tv);
		replies.setText("评论（" + t.getReplyCount() + "）");

		TextView tv = (TextView) convertView
				.findViewById(R.id.wkt_discuss_from_tv);
		// Topics with a course id of 0 or less show no source; others show the course name and
		// link to the course.
		if (t.getCourseId() <= 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText("来自: " + t.getCourseName());
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToActivity.toCourseDetail(getActivity(), t.getCourseId());
				}
			});
			tv.setVisibility(View.VISIBLE);
		}
		
		// Runs last so subclasses can override any visibility set above; the default hides the
		// source line again.
		yourTurn(position, t, convertView);

		return convertView;
	}

	/**
	 * 子类可重写以调整条目显示，默认隐藏来源
	 */
	public void yourTurn(int position, Topic t, View convertView) {
		TextView tv = (TextView) convertView
				.findViewById(R.id.wkt_discuss_from_tv);
		tv.setVisibility(View.GONE);
	}
}
