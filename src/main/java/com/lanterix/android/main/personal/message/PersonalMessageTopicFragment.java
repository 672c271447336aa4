/*
 * Supplies the topic tab's pages by fetching the current user's reply list with type 2. It reports
 * the total record count to the course tab's title and returns the page's rows, or null when
 * nothing comes back; isCircle is false here.
 */
package com.lanterix.android.main.personal.message;

import com.lanterix.android.app.StuApp;
import com.lanterix.android.service.circle.CircleService;
import com.lanterix.android.service.circle.impl.CircleServiceImpl;
import com.lanterix.android.service.circle.model.TopicAndReplyData;

import java.util.List;

public class PersonalMessageTopicFragment extends MessageListFragment {
	public List<?> getListData(int pageIndex) {
		CircleService cs = CircleServiceImpl.getInstance();
		int uid = StuApp.getUserDataHolder().getId();
		TopicAndReplyData td = cs.getRepliesList(uid, 2, pageIndex);
		if (td == null) {
			return null;
		}
		if (getActivity() != null) // the screen may have been left meanwhile
			((PersonalMessageActivity) getActivity()).updateTopicCount(td.getRecordCount());
		return td.getPageData();
	}

	@Override
	public boolean isCircle() {
		return false;
	}
}
