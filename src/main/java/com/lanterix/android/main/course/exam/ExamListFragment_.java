package com.lanterix.android.main.course.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.android.R;

/**
 * ExamListFragment with its view: inflates the layout, binds the sort buttons and runs the base's
 * init steps in the order of the "_" subclass convention (arguments and initData on create,
 * initView once the view exists, synExams in the background).
 */
public final class ExamListFragment_ extends ExamListFragment {

	/**
	 * Null until onCreateView. findViewById returns null before then.
	 */
	private View contentView_;

	private void init_(Bundle savedInstanceState) {
		// The course id comes from the "courseId" argument set by CourseDetailActivity.
		Bundle args_ = getArguments();
		if (args_ != null && args_.containsKey("courseId")) {
			// When the argument is absent, courseId keeps the value it already had.
			courseId = args_.getInt("courseId");
		}
		initData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ runs before super.onCreate, as initData builds the adapter and commits the list
		// fragment into content_fl, which is added once the view exists.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only when the base supplies no view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.exam_list_mcampus, container, false);
		}
		return contentView_;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so contentView_ is already set for the lookups.
		afterSetContentView_();
	}

	/**
	 * Searches only this fragment's content view. It returns null before the view exists.
	 */
	public View findViewById(int id) {
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	private void afterSetContentView_() {
		orderby_unit = (TextView) findViewById(R.id.orderby_unit);
		orderby_date = (TextView) findViewById(R.id.orderby_date);
		// Each sort button is bound only if the layout contains it.
		if (orderby_unit != null) {
			orderby_unit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					orderByUnit();
				}
			});
		}
		if (orderby_date != null) {
			orderby_date.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					orderByDate();
				}
			});
		}
		// Runs after the sort buttons are bound.
		initView();
	}

	/**
	 * The count is fetched over the network, so it runs off the UI thread; getExamData waits for
	 * it, and updateTopCount posts to the UI thread itself.
	 */
	@Override
	void synExams() {
		// Each call starts a new thread. Calls are not serialized.
		new Thread() {
			@Override
			public void run() {
				// Calls the base version, not this override, which would start another thread
				// forever.
				ExamListFragment_.super.synExams();
			}
		}.start();
	}
}
