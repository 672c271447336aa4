/*
 * Lists courses page by page through BaseListFragment, filtered by a category drop-down and
 * ordered by a heat-period title drop-down. Either choice calls refreshPage, which reloads the
 * list through getListData. Each row caches its views in a Holder and also stores its CourseModel
 * under the layout id as a view tag. The item click reads that tag to open the course detail. A
 * search icon opens CourseSearchActivity with the keyword when it is not empty.
 */
package com.lanterix.android.main.course;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.main.BaseListFragment;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.CourseCategory;
import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.widegt.CategoryDrop;
import com.lanterix.android.widegt.TitleDrop;

import java.util.List;

public class CourseFragment extends BaseListFragment {
	private CourseService cs = CourseServiceImpl.getInstance();

	/**
	 * Filter state sent to getCourses. Category 0 means no category, order is an index into
	 * titles, and open stays 0 here.
	 */
	private int category = 0;
	private int order = 0;
	private int open = 0;
	private String[] titles = { "热度", "全部课程", "本日最热", "本周最热", "本月最热","本年最热" };
	private List<CourseCategory> catetoryList;

	@Override
	public int getLayoutResource() {
		return R.layout.wkt_course_fragment;
	}

	@Override
	public void initViews(LayoutInflater inflater, View view) {
		TitleDrop titlebar = (TitleDrop) view
				.findViewById(R.id.wkt_titlebar_course);
		// When order is 1 ("全部课程"), entry 0 ("热度") is shown as selected instead.
		titlebar.setTitleName(titles, order == 1 ? 0 : order, new int[] {},
				new TitleDrop.TitleItemClick() {

					@Override
					public void onTiemClick(View v, int position, String context) {
						if (context != null) {
							// Maps the clicked text back to its index. Text not found in titles
							// leaves order unchanged, but the page is still refreshed.
							for (int i = 0; i < titles.length; i++) {
								if (context.equals(titles[i])) {
									order = i;
									break;
								}
							}
						}
						refreshPage();
					}
				}, false);
		catetoryList = cs.getCategories();
		// Entry 0 is the "分类" placeholder at level 2 with id 0, so picking it clears the category
		// filter. The real categories follow, shifted by one: with three categories each array has
		// four entries, and category i sits at i+1.
		String[] cates = new String[catetoryList.size() + 1];
		cates[0] = "分类";
		int cate = 0;
		int[] level = new int[catetoryList.size() + 1];
		level[0] = 2;
		int[] ids = new int[catetoryList.size() + 1];
		ids[0] = 0;
		for (int i = 0; i < catetoryList.size(); i++) {
			CourseCategory cc = catetoryList.get(i);
			String name = cc.getTitle();
			cates[i + 1] = name;
			// Preselects the entry whose id matches the current filter. With no filter or no
			// match, entry 0 stays selected.
			if (category != 0 && cc.getId() == category) {
				cate = i + 1;
			}
			level[i + 1] = cc.getLevel();
			ids[i+1]=cc.getId();
		}
		CategoryDrop categoryDrop = (CategoryDrop) view
				.findViewById(R.id.wkt_titlebar_category);
		categoryDrop.setTitleName(cates, cate, level,ids, new CategoryDrop.TitleItemClick() {
			
			@Override
			public void onTiemClick(View v, int position, String context,
					int level,int id) {
				// Only level-2 entries change the filter; clicks on other levels are ignored.
				if (level == 2) {
					category=id;
					refreshPage();
				}	
			}
		},true);
		initSearchBar(view);
	}

	@Override
	public List<?> getListData(int pageIndex) {
		return cs.getCourses(category, pageIndex, order, open);
	}

	@Override
	public View getItemView(Object item, int position, View convertView,
			ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.wkt_course_item, parent, false);
			holder.name = (TextView) convertView
					.findViewById(R.id.wkt_special_course_name);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.wkt_special_course_cover);
			holder.intro = (TextView) convertView
					.findViewById(R.id.wkt_special_course_intro);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CourseModel course = (CourseModel) item;
		// Stored under a separate key because the plain tag holds the Holder. A recycled row gets
		// the current item's course each time it is bound.
		convertView.setTag(R.layout.wkt_course_item, course);
		holder.name.setText(course.getTitle());
		runOnUiThreadUpdateImageView(course.getBookCover(), holder.cover);
		holder.intro.setText(course.getDescription());
		return convertView;
	}

	@Override
	public void onItemClicked(AdapterView<?> parent, View view, int position,
			long id) {
		CourseModel course = (CourseModel) view.getTag(R.layout.wkt_course_item);
		ToActivity.toCourseDetail(getActivity(), course.getId());
	}

	static class Holder {
		TextView name;
		ImageView cover;
		TextView intro;
	}
	private void initSearchBar(View view){
		ImageView iv = (ImageView) view.findViewById(R.id.wkt_btn_search);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClick();
			}
		});
	}

	private void onSearchClick() {

		// The keyword field is looked up in the activity's view tree, not in this fragment's view.
		EditText keywordET = (EditText) getActivity().findViewById(
				R.id.wkt_et_keyword);
		String s = keywordET.getText().toString();
		// An empty keyword starts no search.
		if (s == null || s.length() <= 0) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(getActivity(), CourseSearchActivity.class);
		intent.putExtra("key", s);
		getActivity().startActivity(intent);
	}
}
