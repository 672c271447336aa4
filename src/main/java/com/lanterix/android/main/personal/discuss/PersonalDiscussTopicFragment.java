/*
 * Fills the topic tab of PersonalDiscussActivity with one user's topics from CircleService using
 * list kind 2, and pushes each fetch's total record count to the topic tab title; isCircle returns
 * false here.
 */
package com.lanterix.android.main.personal.discuss;

import com.lanterix.android.main.course.discuss.TopicListFragment;
import com.lanterix.android.service.circle.CircleService;
import com.lanterix.android.service.circle.impl.CircleServiceImpl;
import com.lanterix.android.service.circle.model.TopicData;

import java.util.List;

public class PersonalDiscussTopicFragment extends TopicListFragment {

	private int user;

	@Override
	public void initExtra() {
		user = getActivity().getIntent().getExtras().getInt("id");
	}

	@Override
	public List<?> getListData(int currentPage) {
		CircleService cs = CircleServiceImpl.getInstance();
		final TopicData td = cs.getTopicList(user, 2, currentPage);
		if (td == null) {
			return null;
		} else {
			if (getActivity() != null) // the screen may have been left meanwhile
				((PersonalDiscussActivity) getActivity()).updateTopicCount(td.getRecordCount());
			return td.getPageData();
		}
	}

	@Override
	public boolean isCircle() {
		return false;
	}

}
