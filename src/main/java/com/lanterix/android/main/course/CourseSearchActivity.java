/*
 * Hosts course search results in a single-fragment activity. The fragment reuses the
 * CourseFragment list machinery: it reads the keyword from the intent, supplies its own layout and
 * title, and allows only pull-up loading. Each page is fetched through CourseService's search, and
 * every fetch also updates a result-count label.
 */
package com.lanterix.android.main.course;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.main.BaseSingleFragmentActivity;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.CourseList;
import com.lanterix.android.widegt.Titlebar;

import java.util.List;

/**
 * 
 * 课程搜索结果
 * 
 */

public class CourseSearchActivity extends BaseSingleFragmentActivity {

    @Override
    public BaseFragment getFragment() {
        return new CourseSearchFragment();
    }

    /**
     * Search result list driven by CourseFragment; the keyword comes from the intent's "key"
     * extra. Public and static, so that the system can make it again when it restores the screen.
     */
    public static class CourseSearchFragment extends CourseFragment {

        private String extra_keyword;

        @Override
        public void initExtra() {
            // Null when the intent has no "key" extra; the value is passed unchanged to every
            // search call.
            extra_keyword = getActivity().getIntent().getStringExtra("key");
        }

        @Override
        public int getLayoutResource() {
            return R.layout.wkt_course_search_result_activity;
        }

        @Override
        public void initViews(LayoutInflater inflater, View v) {
            Titlebar titlebar = (Titlebar) v.findViewById(R.id.bar);
            titlebar.setTitleName("搜索结果");
            titlebar.getBackBtn();
        }

        @Override
        public PullToRefreshBase.Mode getMode() {
            // Pull-up only, so results grow page by page from the end, with no pull-down refresh.
            return PullToRefreshBase.Mode.PULL_FROM_END;
        }

        @Override
        public List<?> getListData(int page) {
            CourseService cs = CourseServiceImpl.getInstance();
            CourseList cl = cs.searchCourses(0, page, 0, 0, extra_keyword);

            // A null result counts as zero hits and yields a null page, so the label reads zero
            // and no items are returned. Otherwise the label shows the total record count, not the
            // size of this page.
            int count = cl == null ? 0 : cl.getRecordCount();
            setResultCount(count);
            return cl == null ? null : cl.getPageData();
        }

        void setResultCount(final int count) {
            // Once the screen is left, the fragment has no activity, and there is no count to show.
            final Activity activity = getActivity();
            if (activity == null)
                return;
            // The label update is posted to the UI thread, so this method works when called from a
            // background thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TextView resultCountTV = (TextView) activity.findViewById(R.id.wkt_result_count_tv);
                    resultCountTV.setText("共有" + count + "个搜索结果");
                }
            });
        }
    }
}
