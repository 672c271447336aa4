/*
 * Lists course circles under a titlebar and reloads them only on a pull from the start. Each row
 * shows the circle's icon and title and stores its CourseCircle in the row's tag. A tap on a row
 * opens that circle's detail screen with its course id and title.
 */
package com.lanterix.android.main.circle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanterix.android.R;
import com.lanterix.android.main.BaseListFragment;
import com.lanterix.android.service.circle.CircleService;
import com.lanterix.android.service.circle.impl.CircleServiceImpl;
import com.lanterix.android.service.circle.model.CourseCircle;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.widegt.Titlebar;

import java.util.List;

/**
 * 圈子列表
 *
 */
public class CircleFragment extends BaseListFragment{

	@Override
	public int getLayoutResource() {
		return R.layout.wkt_base_list_fragment;
	}
	
	@Override
	public void initViews(LayoutInflater inflater, View view) {
		Titlebar bar = (Titlebar) view.findViewById(R.id.bar);
		bar.setTitleName(R.string.wkt_maintab_circle);
	}
	
	@Override
	public PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

	@Override
	public List<?> getListData(int p) {
		CircleService cs=CircleServiceImpl.getInstance();
		// The page number p is not passed on; every load asks the service for the whole circle
		// list.
		return cs.getCircleList();
	}

	@Override
	public View getItemView(Object obj, int index, View convertView,
			ViewGroup parent) {
		if(convertView==null){
			convertView=getActivity().getLayoutInflater().inflate(R.layout.wkt_circle_listitem, parent,false);
		}
		
		CourseCircle sm=(CourseCircle)obj;
		ImageButton image=(ImageButton)convertView.findViewById(R.id.wkt_circle_image);
		String imgUrl=sm.getIcon();
		runOnUiThreadUpdateImageView(imgUrl, image, R.drawable.wkt_circle_default);

		TextView text=(TextView)convertView.findViewById(R.id.wkt_circle_text);
		text.setText(sm.getTitle());
		// The tag is keyed by the layout id and rewritten on each bind, so a recycled row holds
		// the circle it currently shows.
		convertView.setTag(R.layout.wkt_circle_listitem, sm);
		return convertView;
	}
	
	@Override
	public void onItemClicked(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the circle from the clicked row's tag rather than by position.
		CourseCircle sm=(CourseCircle)view.getTag(R.layout.wkt_circle_listitem);
		ToActivity.toCircleDetail(getActivity(), sm.getCourseId(), sm.getTitle());
	}

}
