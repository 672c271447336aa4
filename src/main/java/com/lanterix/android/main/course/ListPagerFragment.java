/*
 * Provides a reusable paged list fragment around a PullToRefreshListView. Callers supply an
 * ArrayAdapter and a PagePuller through instantiate or chained setters, and onViewCreated applies
 * that configuration in initListView. Pull-down loads page one and pull-up loads the next page.
 * Each fetch runs on a single background executor, and its result is posted through
 * StuApp.HANDLER_MAIN, where the adapter is cleared or appended and the refresh indicator is
 * stopped. A host activity implementing NotifyTop also gets top-view callbacks.
 */
package com.lanterix.android.main.course;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.android.R;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.widegt.ListEmptyView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 
 * 封装底部刷新分页Fragment
 */

public class ListPagerFragment extends NotifyTopFragment {
    private DividerInfo dividerInfo;
    private View emptyV;
    private View loadingV;

    /** 头视图集合 */
    private ArrayList<FixedViewItem> headerList = new ArrayList<FixedViewItem>();
    private PullToRefreshListView listview;
    /** PullToRefreshListView数据的适配器 */
    private ArrayAdapter adp;
    private PagePuller dataPuller;
    private AbsListView.OnScrollListener scrolis;
    /**
     * Index 0 is header dividers, 1 is footer dividers and 2 is dividers between items; by default
     * only item dividers show.
     */
    private boolean[] dividersEnable = new boolean[] { false, false, true };
    private AdapterView.OnItemClickListener itemclick;
    private AdapterView.OnItemLongClickListener longclick;
    private boolean customEmptyV = false;
    /**
     * The last page that returned data; it stays 0 until the first non-empty load.
     */
    private int curPage = 0;
    private PullToRefreshBase.Mode pullMode = PullToRefreshBase.Mode.BOTH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.wkt_widget_listpager_frag_mcampus, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listview = (PullToRefreshListView) view.findViewById(R.id.listview);
        loadingV = view.findViewById(R.id.loading_v);
        initListView();

        // 置顶效果
        try {
            // Only hosts that implement NotifyTop get the show and hide callbacks. Any exception
            // while wiring them is printed and the list still works.
            if (getActivity() != null
                    && getActivity() instanceof NotifyTopFragment.NotifyTop) {
                initMyGroupMainNotifyTopFragment(listview,
                        (NotifyTopFragment.NotifyTop) getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // While firstStart is true, each start either loads page one or, if the adapter already
        // holds items, just sets curPage to 1 so the next pull-up asks for page 2. After the first
        // onDestroyView it is false, and starts load nothing.
        if (firstStart) {
            if (adp != null && !adp.isEmpty()) {// app contains cache data
                curPage = 1;
            } else {
                loadPage();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstStart = false;
    }

    private boolean firstStart = true;

    /**
     * The loading view and the list swap visibility; updateList undoes this when the first result
     * arrives.
     */
    private void showLoading(boolean show) {
        loadingV.setVisibility(show ? View.VISIBLE : View.GONE);
        listview.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies all stored configuration to the new list. Setters that only store a field, such as
     * pull mode, dividers and headers, take effect only if called before this runs.
     */
    private void initListView() {
        ListView lv = listview.getRefreshableView();
        listview.setShowIndicator(false);
        lv.setSelector(android.R.color.transparent);
        listview.setMode(pullMode);
        initEmptyView();
        initListener();
        initHeader();
        initDividers();
        listview.setAdapter(adp);
    }

    private void initListener() {
        listview.setOnItemClickListener(itemclick);
        listview.setOnScrollListener(scrolis);
        listview.setOnRefreshListener(onRefresh);
        listview.getRefreshableView().setOnItemLongClickListener(longclick);
    }

    private void initHeader() {
        ListView lv = listview.getRefreshableView();
        for (int i = 0, s = headerList.size(); i < s; i++) {// 插入头
            FixedViewItem h = headerList.get(i);
            lv.addHeaderView(h.view, h.data, h.isSelectable);
        }
    }

    private void initDividers() {
        ListView lv = listview.getRefreshableView();
        lv.setHeaderDividersEnabled(dividersEnable[0]);
        lv.setFooterDividersEnabled(dividersEnable[1]);
        // Turning item dividers off removes both drawable and height. When they are on, a custom
        // divider from setDividers is applied only if one was given; otherwise the list keeps its
        // default.
        if (!dividersEnable[2]) {
            lv.setDivider(null);
            lv.setDividerHeight(0);
        } else if (dividerInfo != null) {
            lv.setDivider(dividerInfo.d);
            lv.setDividerHeight(dipToPixels(dividerInfo.hDP));
        }
    }

    private void initEmptyView() {
        if (listview != null) {
            // The default empty view is built only when no custom one was set, so
            // setEmptyView(null) leaves the list with no empty view at all.
            if (!customEmptyV && emptyV == null)
                emptyV = createEmptyView();
            listview.setEmptyView(emptyV);// 没有数据则显示emptyview,自定义与否
        }
    }

    private View createEmptyView() {
        ListEmptyView emptyView = null;
        if (getActivity() == null) {
            emptyView = null;
        } else {
            emptyView = new ListEmptyView(getActivity());
            emptyView.setTitle("暂时无内容, 去最新讨论看看吧~");
            emptyView.setImgSrc(R.drawable.wkt_nodata_topic);
        }
        return emptyView;
    }

    /**
     * One worker thread, so page fetches run in submission order and never overlap; a refresh
     * queued behind a next-page fetch runs after it.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    private void pageOne_() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                pageOne();
            }
        });
    }

    private void nextPage_() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                nextPage();
            }
        });
    }

    private void pageOne() {
        if (dataPuller == null || adp == null)
            return;
        List d = dataPuller.getData(1);
        // curPage and the refresh time change only when page one has data, but the list is still
        // cleared on an empty result.
        if (d != null && !d.isEmpty()) {
            curPage = 1;
            _updateRefreshTime();
        }
        _updateList(d, true);
    }

    private void nextPage() {
        if (dataPuller == null || adp == null)
            return;
        // Example: with curPage 2 this asks for page 3. Data moves curPage to 3, while an empty or
        // null result leaves it at 2, so the next pull-up asks for page 3 again.
        List d = dataPuller.getData(curPage + 1);
        if (d != null && !d.isEmpty()) {
            curPage++;
        }
        _updateList(d, false);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            pageOne_();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            nextPage_();
        }

    };

    private void _updateRefreshTime() {
        StuApp.HANDLER_MAIN.post(new Runnable() {
            @Override
            public void run() {
                updateRefreshTime();
            }
        });
    }

    private void updateRefreshTime() {
        // "hh" is a 12-hour field with no AM/PM, so 14:05 shows as 02:05. The label is set only on
        // the pull-down header.
        listview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                "上次刷新: "
                        + DateFormat.format("hh:mm",
                                System.currentTimeMillis()).toString());
    }

    private void _updateList(final List list, final boolean clear) {
        StuApp.HANDLER_MAIN.post(new Runnable() {
            @Override
            public void run() {
                updateList(list, clear);
            }
        });
    }

    private void updateList(List list, boolean clear) {
        // The loading view is hidden and the refresh completed before the empty check, so an empty
        // result still stops the spinner.
        if (loadingV.getVisibility() == View.VISIBLE) {
            showLoading(false);
        }
        setRefreshOK();
        // clear is true only for page one, so a refresh replaces the items while later pages
        // append.
        if (clear)
            adp.clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0, s = list.size(); i < s; i++) {
            adp.add(list.get(i));
        }
    }

    private void setRefreshOK() {
        listview.onRefreshComplete();
    }

    /**
     * Example: 1.5 dp at density 2.0 gives 3 px. The cast truncates, so 0.4 dp at density 2.0
     * gives 0.
     */
    private int dipToPixels(float hDP) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                hDP, getResources().getDisplayMetrics());
        return (int) px;
    }

    private static class FixedViewItem {
        View view;
        boolean isSelectable;
        Object data;
    }

    /**
     * A custom item divider: the drawable and its height in dp, converted to pixels in
     * initDividers.
     */
    private static class DividerInfo {
        Drawable d;
        float hDP;
    }

    /**
     * Stores the adapter and puller directly in fields; other settings can be chained on the
     * result before the fragment is shown.
     */
    public static ListPagerFragment instantiate(ArrayAdapter adapter,
            PagePuller datePuller) {
        ListPagerFragment f = new ListPagerFragment();
        f.adp = adapter;
        f.dataPuller = datePuller;
        return f;
    }

    /** 设置 已构造的Adpter */
    public ListPagerFragment setAdapter(ArrayAdapter adapter) {
        this.adp = adapter;
        if (listview != null) {
            listview.setAdapter(adp);
        }
        return this;
    }

    /*
     * 设置可否下拉刷新、上拉加载
     */
    public ListPagerFragment setPullEnable(boolean canPullDown, boolean canPullUp) {
        // Each combination maps to one mode; for example, (false, true) gives PULL_FROM_END. The
        // mode is only read in initListView, so later calls do not change a visible list.
        if (canPullDown && canPullUp) {
            pullMode = PullToRefreshBase.Mode.BOTH;
        } else if (canPullDown && !canPullUp) {
            pullMode = PullToRefreshBase.Mode.PULL_FROM_START;
        } else if (!canPullDown && canPullUp) {
            pullMode = PullToRefreshBase.Mode.PULL_FROM_END;
        } else if (!canPullDown && !canPullUp) {
            pullMode = PullToRefreshBase.Mode.DISABLED;
        }
        return this;
    }

    /*
     * 设置分割线: 头部、底部、列表项之间
     */
    public ListPagerFragment setDividersEnabled(boolean header, boolean footer,
            boolean other) {
        dividersEnable[0] = header;
        dividersEnable[1] = footer;
        dividersEnable[2] = other;
        return this;
    }

    public ListPagerFragment setDividers(Drawable d, float hDP) {
        this.dividerInfo = new DividerInfo();
        dividerInfo.d = d;
        dividerInfo.hDP = hDP;
        return this;
    }

    public ListPagerFragment setOnScrollListener(AbsListView.OnScrollListener lis) {
        this.scrolis = lis;
        if (listview != null) {
            listview.setOnScrollListener(this.scrolis);
        }
        return this;
    }

    public ListPagerFragment setOnItemClickListener(
            AdapterView.OnItemClickListener lis) {
        this.itemclick = lis;
        if (listview != null) {
            listview.setOnItemClickListener(this.itemclick);
        }
        return this;
    }

    public ListPagerFragment setOnItemLongClickListener(
            AdapterView.OnItemLongClickListener longLis) {
        this.longclick = longLis;
        if (listview != null) {
            listview.getRefreshableView().setOnItemLongClickListener(
                    this.longclick);
        }
        return this;
    }

    public ListPagerFragment setEmptyView(View v) {
        // Marks the empty view as custom, so initEmptyView never swaps in the default one.
        customEmptyV = true;
        this.emptyV = v;
        initEmptyView();
        return this;
    }

    public ListPagerFragment setPagePuller(PagePuller datePuller) {
        this.dataPuller = datePuller;
        return this;
    }

    public ListPagerFragment addHeaderView(View v) {
        addHeaderView(v, null, true);
        return this;
    }

    public ListPagerFragment addHeaderView(View v, Object data, boolean isSelectable) {
        if (v == null)
            return this;
        FixedViewItem headItem = new FixedViewItem();
        headItem.view = v;
        headItem.data = data;
        headItem.isSelectable = isSelectable;
        // Headers are only added to the ListView in initHeader, so ones added after the view
        // exists appear only when the view is re-created.
        headerList.add(headItem);
        return this;
    }

    /**
     * Shows the full loading view instead of the list, then fetches page one in the background.
     * Does nothing without a puller and an adapter.
     */
    public void loadPage() {
        if (dataPuller == null || adp == null)
            return;
        showLoading(true);
        pageOne_();
    }

    public void refreshPage() {
        if (dataPuller == null || adp == null)
            return;
        // Shows the pull-to-refresh header spinner rather than the loading view while page one
        // reloads.
        listview.setRefreshing();
        pageOne_();
    }

    public ListView getListView() {
        return listview == null ? null : listview.getRefreshableView();
    }

    /**
     * Returns the items of page pg, counting from 1; null or empty means there is no data for that
     * page.
     */
    public static interface PagePuller {
        List getData(int pg);
    }
}
