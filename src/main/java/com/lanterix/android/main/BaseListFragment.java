/*
 * Base for fragments that show a pull-to-refresh list: onCreateView builds or inflates the
 * WjPullToRefreshListView, and onActivityCreated wires it to the subclass. Subclasses supply page
 * data through getListData and row views through getItemView. They may also override the layout,
 * list id, mode, empty view and click hooks, whose defaults do nothing. The list view and the
 * internal adapter share one list object, so rows come from whatever that list holds. refreshPage
 * and getListView need onCreateView to have run first, since both use the list view it sets.
 */
package com.lanterix.android.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.widegt.WjPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment的基类
 *
 */
public abstract class BaseListFragment extends BaseFragment {

	/**
	 * Assigned in onCreateView on either path; null before that.
	 */
	private WjPullToRefreshListView refreshListView;
	private Madapter adp;
	private List<?> list = new ArrayList<Object>();
	
	/**
	 * Returning 0, the default, makes onCreateView use a bare list view as the whole fragment
	 * view, with no titlebar or other views.
	 */
	public int getLayoutResource(){
		return 0;
	}
	
	/**
	 * Read only when getLayoutResource is nonzero; 0 falls back to R.id.pull_to_refresh_listview.
	 */
	public int getListViewResource(){
		return 0;
	}
	
	public void initViews(LayoutInflater inflater, View view){
		
	}
	
	public void initExtra(){
		
	}
	
	public PullToRefreshBase.Mode getMode(){
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initExtra runs before any view exists, so overrides can prepare fields that the later
		// hooks read.
		initExtra();
		int resource=getLayoutResource();
		View view;
		if(resource!=0){
			view = inflater.inflate(resource, container,false);
			int resId=getListViewResource();
			if(resId==0){
				resId=R.id.pull_to_refresh_listview;
			}
			refreshListView=(WjPullToRefreshListView)view.findViewById(resId);
			// initViews is called only on the inflated-layout path; with the bare list view it
			// never runs.
			initViews(inflater, view);
		}else{
			refreshListView = new WjPullToRefreshListView(getActivity());
			view=refreshListView;
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshListView.BindRefreshEvent(new WjPullToRefreshListView.IbindData() {
			@Override
			public List<?> getData(int p) {
				return getListData(p);
			}
		});
		// Set before loading starts, so that the list puts it back when loading ends.
		View emptyView = getEmptyView();
		if(emptyView != null)
			refreshListView.getRefreshableView().setEmptyView(emptyView);
		refreshListView.initLoadData(true);
		PullToRefreshBase.Mode m=getMode();
		// A null mode keeps whatever mode the list view already has.
		if(m!=null){
			refreshListView.setMode(m);
		}
		// The same list instance goes to both the adapter and the list view, so getCount and
		// getView see the items that list holds.
		adp = new Madapter(list);
		refreshListView.setAdapter(adp, list);
		refreshListView.getRefreshableView().setFooterDividersEnabled(false);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onItemClicked(parent, view, position, id);
			}
		});
	}
	
	public void onItemClicked(AdapterView<?> parent, View view, int position,
								long id){
		
	}
	
	/**
	 * 获取指定页的数据
	 */
	public abstract List<?> getListData(int p);
	
	/**
	 * Called from the adapter's getView with the list element at index; convertView may be a
	 * recycled row to reuse.
	 */
	public abstract View getItemView(Object obj, int index, View convertView, ViewGroup parent);
	
	
	class Madapter extends BaseAdapter {

		List<?> list;

		public Madapter(List<?> l){
			list = l;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = list.get(position);
			return getItemView(obj, position, convertView, parent);
		}

	}
	
	/**
	 * 刷新当前页面，重新加载数据
	 */
	public void refreshPage() {
		refreshListView.reLoadData();
	}
	
	/**
	 * 获取listview
	 */
	public ListView getListView() {
		return refreshListView.getRefreshableView();
	}
	
	/**
	 * 
	 * @return 如果有数据为空的情况，应该写此方法返回带数据为空提示的view
	 */
	public View getEmptyView() {
		return null;
	}
}
