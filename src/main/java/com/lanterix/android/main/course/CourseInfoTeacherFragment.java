/*
 * Shows the teacher's introduction on a course detail screen. The course JSON from the intent
 * extra "json" is parsed with Gson. If it parses, the teacher icon and name views are hidden and
 * only the teacher description text is filled.
 */
package com.lanterix.android.main.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.widegt.HeadView;

/**
 * 
 * 课程详情老师
 * 
 */

public class CourseInfoTeacherFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wkt_course_info_teacher_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String courseJsn = getActivity().getIntent().getStringExtra("json");
		CourseModel course = new Gson().fromJson(courseJsn, CourseModel.class);

		if (course != null) {
			HeadView hv = (HeadView) getView().findViewById(R.id.wkt_course_info_teacher_icon);
			TextView name = (TextView) getView().findViewById(R.id.wkt_course_info_teacher_name);

			// These use GONE rather than INVISIBLE, so the hidden icon and name take no space and
			// the description moves up.
			hv.setVisibility(View.GONE);
			name.setVisibility(View.GONE);

			TextView desc = (TextView) getView().findViewById(R.id.wkt_course_info_teacher_desc);

			String info = course.getTeacherDesc();

			// Empty or whitespace-only text falls back to a fixed placeholder.
			if (info == null || info.trim().length() == 0) {
				info = "暂无介绍";
			}

			desc.setText(info);
		}
	}
}
