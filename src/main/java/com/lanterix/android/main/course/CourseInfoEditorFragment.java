/*
 * Shows the course's editing teachers as a horizontal row of avatar views. The course JSON from
 * the intent extra "json" is parsed with Gson, and its teacher list goes to hsvAdapter. hsvAdapter
 * either fills the scroll view's inner row or, when there are no teachers, reveals a fixed notice
 * instead.
 */
package com.lanterix.android.main.course;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.widegt.HeadView;

import java.util.List;

/**
 * 
 * 课程编辑老师
 * 
 */

public class CourseInfoEditorFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wkt_course_info_editor_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String courseJsn = getActivity().getIntent().getStringExtra("json");
		CourseModel course = new Gson().fromJson(courseJsn, CourseModel.class);

		if (course != null) {
			HorizontalScrollView teachers = (HorizontalScrollView) getView().findViewById(R.id.wkt_course_info_editors_hsv);
			
			hsvAdapter(getActivity(), course.getTeachers(), teachers);
		}
	}

	/**
	 * Expects the scroll view's only child to be a LinearLayout. That row is emptied first, so a
	 * repeated call does not stack duplicate avatars.
	 */
	private void hsvAdapter(Context context, List<User> dataList, HorizontalScrollView hsv) {
		// A null or empty list leaves the row untouched and makes the notice text visible.
		if (dataList == null || dataList.isEmpty()) {
			TextView desc = (TextView) getView().findViewById(R.id.wkt_course_info_editors_desc);
			desc.setText("无编辑老师");
			desc.setVisibility(View.VISIBLE);
			return;
		}
		LinearLayout teacherLl = (LinearLayout) hsv.getChildAt(0);
		teacherLl.removeAllViews();
		for (User user : dataList) {
			HeadView imgView = new HeadView(context);
			// Each avatar is a toPix(50) square. The right margin of 10 is in raw pixels, since
			// LayoutParams margins are pixel values.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(toPix(50), toPix(50));
			params.setMargins(0, 0, 10, 0);
			imgView.setLayoutParams(params);

			teacherLl.addView(imgView);

			imgView.setHeadView(user);
		}
	}
}
