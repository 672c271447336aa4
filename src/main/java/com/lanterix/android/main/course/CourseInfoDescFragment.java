/*
 * Shows the course description on a course detail screen. The course arrives as JSON in the host
 * activity's intent extra "json" and is parsed with Gson into a CourseModel. Once the activity
 * exists, its description is written into the layout's text view.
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

/**
 * 
 * 课程详情简介
 * 
 */

public class CourseInfoDescFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wkt_course_info_desc_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String courseJsn = getActivity().getIntent().getStringExtra("json");
		
		CourseModel course = new Gson().fromJson(courseJsn, CourseModel.class);
		
		if (course != null) {
			
			TextView desc = (TextView) getView().findViewById(R.id.wkt_course_info_desc);
			
			String info = course.getDescription();
			
			// A null or whitespace-only description is replaced by a fixed placeholder, so the
			// field is never left blank.
			if (info == null || info.trim().length() == 0) {
				info = "暂无介绍";
			}
			
			desc.setText(info);
		}
	}
}
