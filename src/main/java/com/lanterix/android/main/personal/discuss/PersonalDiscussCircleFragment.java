/*
 * Fills the circle tab of PersonalDiscussActivity with one user's topics, fetched page by page
 * from CircleService with list kind 1. Each fetch also pushes the total record count to the host's
 * circle tab title. Each row's source label opens circle detail for that topic's course.
 */
package com.lanterix.android.main.personal.discuss;

import android.view.View;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.main.course.discuss.TopicListFragment;
import com.lanterix.android.service.circle.CircleService;
import com.lanterix.android.service.circle.impl.CircleServiceImpl;
import com.lanterix.android.service.circle.model.Topic;
import com.lanterix.android.service.circle.model.TopicData;
import com.lanterix.android.to.ToActivity;

import java.util.List;

public class PersonalDiscussCircleFragment extends TopicListFragment {

	private int user;

	@Override
	public void initExtra() {
		user = getActivity().getIntent().getExtras().getInt("id");
	}

	@Override
	public List<?> getListData(int currentPage) {
		CircleService cs = CircleServiceImpl.getInstance();
		final TopicData td = cs.getTopicList(user, 1, currentPage);
		// A null result is passed on as null and leaves the tab count unchanged.
		if (td == null) {
			return null;
		} else {
			if (getActivity() != null) // the screen may have been left meanwhile
				((PersonalDiscussActivity) getActivity()).updateCircleCount(td.getRecordCount());
			return td.getPageData();
		}
	}

	@Override
	public void yourTurn(int position, final Topic t, View convertView) {
		TextView tv = (TextView) convertView.findViewById(R.id.wkt_discuss_from_tv);
		// The listener captures this row's topic, so a tap opens detail with its course id and
		// course name.
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToActivity.toCircleDetail(getActivity(), t.getCourseId(), t.getCourseName());
			}
		});
	}

	@Override
	public boolean isCircle() {
		return true;
	}

}
