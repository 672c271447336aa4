/*
 * Adds show and hide callbacks for a top view to a pull-to-refresh list.
 * initMyGroupMainNotifyTopFragment stores the list and a NotifyTop receiver, then installs two
 * listeners. A pull listener shows the top view when a pull starts. A scroll listener hides it
 * after scrolling down and shows it again when scrolling returns to the first item.
 */
package com.lanterix.android.main.course;

import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.android.app.BaseFragment;

public abstract class NotifyTopFragment extends BaseFragment {
	private PullToRefreshListView listView;
	NotifyTop notifyTop;

	public void setListView(PullToRefreshListView listView) {
		this.listView = listView;
	}

	public NotifyTop getNotifyTop() {
		return notifyTop;
	}

	public void setNotifyTop(NotifyTop notifyTop) {
		this.notifyTop = notifyTop;
	}

	public void initMyGroupMainNotifyTopFragment(PullToRefreshListView listView,
			NotifyTop notifyTop) {
		setListView(listView);
		setNotifyTop(notifyTop);
		if (this.listView != null) {
			this.listView
					.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
						@Override
						public void onPullEvent(
								PullToRefreshBase<ListView> refreshView,
								PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
							if (PullToRefreshBase.State.PULL_TO_REFRESH == state) {
								getNotifyTop().showTopView();
							}
						}
					});
			// onScroll only records the first visible item; the comparison happens in
			// onScrollStateChanged, against the value saved at the previous state change. Example:
			// saved 0 and now 5 hides the top view; saved 5 and now 0 shows it; saved 5 and now 2
			// does neither.
			this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				private int firstVisibleItem;
				private int oldFirstVisibleItem;

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (firstVisibleItem > oldFirstVisibleItem) {

						if (getNotifyTop() != null) {
							getNotifyTop().hideTopView();
						}

					}
					if (firstVisibleItem < oldFirstVisibleItem
							&& firstVisibleItem == 0) {

						if (getNotifyTop() != null) {
							getNotifyTop().showTopView();
						}

					}
					oldFirstVisibleItem = firstVisibleItem;
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					this.firstVisibleItem = firstVisibleItem;
				}
			});
		}
	}

	public interface NotifyTop {
		public void showTopView();

		public void hideTopView();

		public void updateTopCount(int index, int count);
	}
}
