/*
 * Lists a user's followed courses through CourseFragment's list hooks. initExtra reads the user id
 * from the intent extra "id" first, because the title and data hooks both branch on whether that
 * id equals the signed-in user's id.
 */
package com.lanterix.android.main.personal.course;

import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanterix.android.R;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.main.course.CourseFragment;
import com.lanterix.android.service.personal.PersonalService;
import com.lanterix.android.service.personal.impl.PersonalServiceImpl;
import com.lanterix.android.widegt.Titlebar;

import java.util.List;

public class PersonalCourseFragment extends CourseFragment {

	private int userId;

	@Override
	public int getLayoutResource() {
		return R.layout.wkt_base_list_fragment;
	}

	@Override
	public void initExtra() {
		// The intent must carry extras; a missing "id" key reads as 0.
		userId = getActivity().getIntent().getExtras().getInt("id");
	}

	@Override
	public void initViews(LayoutInflater inflater, View view) {
		Titlebar titlebar = (Titlebar) view.findViewById(R.id.bar);
		titlebar.getBackBtn();
		if (isMe()) {
			titlebar.setTitleName("我的关注");
		} else {
			titlebar.setTitleName("他的关注");
		}
	}

	@Override
	public List<?> getListData(int currentPage) {
		PersonalService ps = PersonalServiceImpl.getInstance();
		// The own list is fetched without a page number, while another user's list is paged by
		// currentPage.
		return isMe() ? ps.getMyCourses() : ps.getOtherCourses(userId, currentPage);
	}

	private boolean isMe() {
		return userId == StuApp.getUserDataHolder().getId();
	}

	@Override
	public PullToRefreshBase.Mode getMode() {
		// Pull from start is enabled only on the own list; another user's list gets a null mode.
		return isMe() ? PullToRefreshBase.Mode.PULL_FROM_START : null;
	}

}
