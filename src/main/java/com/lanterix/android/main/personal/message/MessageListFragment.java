/*
 * Base list for replies to the user's topics, where each row shows the topic's sender, time,
 * formatted text and optional image, plus the reply's text and time. Subclasses supply the data
 * and isCircle, which decides how a tapped row's topic is opened. getItemView stores each row's
 * TopicAndReply as a view tag, and onItemClicked reads it back from the tapped view, so a click
 * relies on the row having been bound first.
 */
package com.lanterix.android.main.personal.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.main.BaseListFragment;
import com.lanterix.android.service.circle.model.Reply;
import com.lanterix.android.service.circle.model.Topic;
import com.lanterix.android.service.circle.model.TopicAndReply;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.CharSequenceUtil;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.TextViewFixTouchConsume;

public abstract class MessageListFragment extends BaseListFragment {

	// 是否为圈子的话题列表
	public abstract boolean isCircle();

	@Override
	public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the view's tag, keyed by the same layout id used in getItemView,
		// rather than from the position.
		TopicAndReply tr = (TopicAndReply) view.getTag(R.layout.wkt_topic_list_item);
		ToActivity.discussHomeActivity(getActivity(), tr.getTopic().getId(), isCircle());
	}

	public View getItemView(Object item, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.wkt_topic_list_item, parent, false);
		}

		TopicAndReply tr = (TopicAndReply) item;
		// The layout resource id doubles as the tag key, which setTag(int, Object) accepts because
		// it is an application resource id. It must match the key read in onItemClicked.
		convertView.setTag(R.layout.wkt_topic_list_item, tr);

		Topic t = tr.getTopic();
		HeadView hv = (HeadView) convertView.findViewById(R.id.wkt_topic_head_iv);
		hv.setHeadView(t.getSender());

		TextView name = (TextView) convertView.findViewById(R.id.wkt_topic_name_tv);
		name.setText(t.getSender().getName());
		TextView time = (TextView) convertView.findViewById(R.id.wkt_topic_time_tv);
		time.setText(t.getDate());

		TextViewFixTouchConsume desc = (TextViewFixTouchConsume) convertView
				.findViewById(R.id.wkt_topic_content_tv);

		CharSequenceUtil.topicTextFormat(desc, t.getContent(), t.getAtUsers());

		final ImageView iv = (ImageView) convertView.findViewById(R.id.wkt_topic_content_img_iv);
		final String imgUrl = t.getResourceUrl();
		// A blank URL such as "  " trims to length 0 and hides the image just as null does. Both
		// branches set visibility because a recycled row may carry the other state.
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

		Reply r = tr.getReply();
		TextViewFixTouchConsume rdesc = (TextViewFixTouchConsume) convertView
				.findViewById(R.id.wkt_topic_reply_content_tv);
		// Reply text is formatted without at-users, unlike the topic text above.
		CharSequenceUtil.topicTextFormat(rdesc, r.getContent(), null);
		TextView rtime = (TextView) convertView.findViewById(R.id.wkt_topic_reply_time_tv);
		rtime.setText(r.getDate());
		return convertView;
	}

}
