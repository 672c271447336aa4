/*
 * Lists the discussion topics of the course whose id comes from the host activity's "id" extra,
 * loading them page by page through the discussion service. Each loaded page also pushes the total
 * topic count to the host's topic tab when the host implements NotifyTop. Row rendering and clicks
 * come from TopicListFragment, and isCircle passes false to the topic screen.
 */
package com.lanterix.android.main.course.discuss;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lanterix.android.R;
import com.lanterix.android.main.course.CourseDetailActivity;
import com.lanterix.android.main.course.NotifyTopFragment;
import com.lanterix.android.service.circle.model.Topic;
import com.lanterix.android.service.course.discuss.DiscussService;
import com.lanterix.android.service.course.discuss.impl.DiscussServiceImpl;
import com.lanterix.android.service.course.discuss.model.TopicModel;
import com.lanterix.android.widegt.ListEmptyView;

import java.util.List;

/**
 * 课程讨论
 * 
 */

public class DiscussFragment extends TopicListFragment {

	private int courseId;

	@Override
	public void initExtra() {
		courseId = getActivity().getIntent().getIntExtra("id", 0);
	}

	@Override
	public List<?> getListData(int pageIndex) {
		List<Topic> list = null;
		// Without a course id, no request is made and the list stays null.
		if (courseId != 0) {
			DiscussService ds = DiscussServiceImpl.getInstance();
			TopicModel tm = ds.getTopicsByCourse(courseId, pageIndex);
			if (tm != null) {
				// The count is refreshed on every page load, not just the first.
				updateActivityTopicCount(tm.getCount());
				list = tm.getTopics();
			}
		}
		return list;
	}
	private void updateActivityTopicCount(int count) {
		Activity a = getActivity();
		// Hosts that do not implement NotifyTop are skipped.
		if (a instanceof NotifyTopFragment.NotifyTop) {
			NotifyTopFragment.NotifyTop nt = ((NotifyTopFragment.NotifyTop) a);
			nt.updateTopCount(CourseDetailActivity.MYGROUP_TAB_TOPIC, count);
		}
	}

	@Override
	public boolean isCircle() {
		return false;
	}

	@Override
	public View getEmptyView() {
		// 未判断网络连接问题
		ListEmptyView emptyView = new ListEmptyView(getActivity());
		// Shown when the course has no topics.
		emptyView.setTitle("暂无讨论");
		emptyView.setImgSrc(R.drawable.wkt_nodata_topic);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return emptyView;
	}

}
