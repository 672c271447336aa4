/*
 * Pages a pull-to-refresh list. Pulling down reloads page 1, and pulling up asks for the next
 * page. Each fetch runs on a new thread that calls the bound IbindData callback. getData then
 * posts the list and adapter changes through a Handler created on the constructing thread. The
 * pageIndex, adapter and list fields are shared by all fetches, so BindRefreshEvent and setAdapter
 * must be called before any refresh or load starts.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.android.R;

import java.util.ArrayList;
import java.util.List;

public class WjPullToRefreshListView extends PullToRefreshListView {

	private int pageIndex = 1;
	private BaseAdapter adapter;
	private List<Object> list = new ArrayList<Object>();
	private boolean isArrayAdapter;

	/**
	 * Applies one fetched page. A null or empty result on a later page undoes the increment, so
	 * the next pull-up asks for the same index again (page 3 empty leaves pageIndex at 2). On page
	 * 1 the same result clears the list instead. The finally block posts onRefreshComplete even
	 * after an exception, so the refresh indicator always stops.
	 */
	private void getData(final List<?> templist) {
		try {
			if (templist == null) {
				// 如果数据放空了，恢复原来的边界
				if (pageIndex > 1) {
					pageIndex--;
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							list.clear();
							adapter.notifyDataSetChanged();
						}
					});
				}
				return;
			}
			if (pageIndex == 1) {
				// The handler runs posts in order, so on page 1 this clear runs before the append
				// posted below.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isArrayAdapter)
							((ArrayAdapter<?>) adapter).clear();
						else
							list.clear();
						adapter.notifyDataSetChanged();
					}
				});
			}
			if (!templist.isEmpty()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// An ArrayAdapter holds its own items, so they go through add. Otherwise
						// the shared list is changed in place.
						if (isArrayAdapter)
							for (Object object : templist) {
								((ArrayAdapter) adapter).add(object);
							}
						else
							list.addAll(templist);
						adapter.notifyDataSetChanged();
					}
				});
			} else {
				// 如果数据放空了，恢复原来的边界
				if (pageIndex > 1) {
					pageIndex--;
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							list.clear();
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onRefreshComplete();
				}
			});
		}
	}

	public WjPullToRefreshListView(Context context) {
		super(context);
		initView(context, null);
	}

	public WjPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, null);
	}

	public WjPullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		initView(context, null);
	}

	public WjPullToRefreshListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		initView(context, null);
	}

	private View loadingEmptyView;

	private void initView(Context context, ViewGroup parent) {
		loadingEmptyView = LayoutInflater.from(context).inflate(R.layout.wkt_list_loading, parent);
		setMode(Mode.BOTH);
		getRefreshableView().setFastScrollEnabled(true);
		setShowIndicator(false);
		// Each direction sets pageIndex on the UI thread and then fetches on a background thread.
		setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				new Thread() {
					public void run() {
						getData(bindData.getData(pageIndex));
					};
				}.start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				new Thread() {
					public void run() {
						getData(bindData.getData(pageIndex));
					};
				}.start();
			}
		});
	}

	private IbindData bindData;

	public interface IbindData {
		List<?> getData(int pageIndex);
	}

	public void BindRefreshEvent(IbindData ibindData) {
		this.bindData = ibindData;
	}

	private Handler handler = new Handler();

	@Override
	public void setAdapter(ListAdapter adapter) {
		// This flag decides in getData whether items go through the ArrayAdapter or the list. The
		// cast below needs a BaseAdapter.
		if (adapter instanceof ArrayAdapter)
			isArrayAdapter = true;
		super.setAdapter(adapter);
		this.adapter = (BaseAdapter) adapter;
	}

	/**
	 * Pass the same list the adapter reads, because getData changes it directly.
	 */
	public void setAdapter(ListAdapter adapter, List<?> list) {
		setAdapter(adapter);
		this.adapter = (BaseAdapter) adapter;
		this.list = (List<Object>) list;
	}

	private View emptyView;

	/**
	 * Swaps in the loading view as the empty view while page 1 loads. The original empty view is
	 * saved only once and restored afterwards.
	 */
	public void initLoadData(boolean isShowLoading) {
		if (isShowLoading) {
			if (emptyView == null)
				emptyView = getRefreshableView().getEmptyView();
			// 设置空view
			getRefreshableView().setEmptyView(loadingEmptyView);

			handler.post(new Runnable() {
				@Override
				public void run() {
					loadingEmptyView.setVisibility(View.VISIBLE);
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadingEmptyView.setVisibility(View.GONE);
				}
			});
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				pageIndex = 1;
				getData(bindData.getData(pageIndex));
				// Posted after getData's own posts, so the empty view is restored only after the
				// page has been applied.
				handler.post(new Runnable() {
					@Override
					public void run() {
						getRefreshableView().setEmptyView(emptyView);
						loadingEmptyView.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	public void reLoadData() {
		new Thread() {
			public void run() {
				pageIndex = 1;
				getData(bindData.getData(pageIndex));
			};
		}.start();
	}

	/**
	 * Uses the given callback for this load only, so later pulls still call bindData.
	 */
	public void initLoadData(final IbindData ibindData) {
		new Thread() {
			public void run() {
				pageIndex = 1;
				getData(ibindData.getData(pageIndex));
			};
		}.start();
	}
}
