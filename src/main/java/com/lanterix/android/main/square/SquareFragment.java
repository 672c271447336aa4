/*
 * Builds the main square screen: a search box, a sign-up link, a banner pager of recommended
 * courses, and a paged news list below them. The list keeps SpecialDailyFragment's row and tap
 * handling. initViews wires these parts, then pullNews fetches recommendations on a background
 * thread, and initPager fills the banner on the UI thread. When the list stops scrolling, the
 * banner either shrinks to zero height or grows back to the height recorded at its first draw,
 * animated through AnimHeight. Each banner page is a NewsPageFrag that opens either a course or a
 * web link.
 */
package com.lanterix.android.main.square;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.main.course.CourseSearchActivity;
import com.lanterix.android.main.personal.signup.SignupActivity;
import com.lanterix.android.service.news.NewsService;
import com.lanterix.android.service.news.impl.NewsServiceImpl;
import com.lanterix.android.service.square.SquareService;
import com.lanterix.android.service.square.impl.SquareServiceImpl;
import com.lanterix.android.service.square.model.CourseRecommend;
import com.lanterix.android.to.ToActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SquareFragment extends SpecialDailyFragment {

    @Override
    public int getLayoutResource() {
        return R.layout.wkt_square_fragment;
    }

    private SquareService squareService = SquareServiceImpl.getInstance();
    private List<CourseRecommend> news = new ArrayList<CourseRecommend>();
    private View header = null;


    @Override
    public void initExtra() {
    }

    /**
     * Replaces the album source: rows come from the news service page by page, while row layout
     * and tap handling stay as in SpecialDailyFragment.
     */
    @Override
    public List<?> getListData(int pageIndex) {
        NewsService is = NewsServiceImpl.getInstance();
        return is.getInfoList(pageIndex);
    }

    @Override
    public void initViews(LayoutInflater inflater, View view) {
        initSearchBar(view);
        ListView listView = getListView();
        header = view.findViewById(R.id.wkt_square_news);
        // The first draw with a non-zero height fixes header_height, which is the size
        // showHeaderView animates back to. Later draws leave it unchanged, so collapsing the
        // header does not overwrite it. Returning true lets every draw go ahead.
        header.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (header.getHeight() > 0 && header_height == 0) {
                    header_height = header.getHeight();
                }
                return true;
            }
        });

        View signup = view.findViewById(R.id.wkt_signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itn = new Intent();
                itn.putExtra("title", getResources().getString(R.string.wkt_signup));
                // SignupActivity appends this value to its base address after '#'.
                itn.putExtra("url", "list");
                itn.setClass(getActivity(), SignupActivity.class);
                getActivity().startActivity(itn);
            }
        });
        listView.setOnScrollListener(onScroll);
        View newstitle_layout = header.findViewById(R.id.wkt_square_newstitle_layout);
        newstitle_layout.setBackgroundColor(getResources().getColor(R.color.wkt_course_bg_newsdesc));
        // This is started last, after header is set, because initPager looks up views inside
        // header.
        pullNews();
    }

    /**
     * Only pulling from the end of the list is enabled; pulling at the top does nothing.
     */
    @Override
    public PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    public void setCoverImg(String url, ImageView iv) {
        runOnUiThreadUpdateImageView(url, iv);
    }


    void pullNews() {
        new Thread() {
            @Override
            public void run() {
                // The new list replaces the field that Adp and OnPagerChange read. The banner is
                // built only when the list holds at least one entry.
                news = squareService.getCourseRecommend();
                // A screen left meanwhile has no activity and no banner to fill.
                final Activity activity = getActivity();
                if (news != null && !news.isEmpty() && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPager();
                        }
                    });

                }

            }
        }.start();
    }

    void initPager() {
        TextView newstitle = (TextView) header.findViewById(R.id.wkt_square_newstitle);
        // news.get(0) has an element because pullNews posts this only for a non-empty list, so the
        // caption starts with the first page's description.
        newstitle.setText(news.get(0).getDesc());
        ViewPager newspager = (ViewPager) header.findViewById(R.id.wkt_square_newspager);
        newspager.setAdapter(new Adp(getChildFragmentManager()));
        newspager.setCurrentItem(0);

        CirclePageIndicator indicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
        indicator.setViewPager(newspager);
        // The listener is set on the indicator, which holds the pager's listener slot once
        // setViewPager is called. Page changes therefore reach OnPagerChange through the
        // indicator.
        indicator.setOnPageChangeListener(new OnPagerChange());
        indicator.setCurrentItem(0);
    }

    private class Adp extends FragmentPagerAdapter {
        public Adp(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the recommendation at its position. The pager asks for positions 0 to
            // getCount()-1.
            NewsPageFrag f = (NewsPageFrag) NewsPageFrag.instantiate(getActivity(), NewsPageFrag.class.getName());
            CourseRecommend cr = news.get(position);
            f.setCourseRecommend(cr);
            return f;
        }

        @Override
        public int getCount() {
            return news.size();
        }
    }

    private class OnPagerChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the caption in step with the banner: selecting page 2 shows the description of
            // news.get(2).
            TextView newstitle = (TextView) getView().findViewById(R.id.wkt_square_newstitle);
            newstitle.setText(news.get(position).getDesc());
        }
    }

    private void initSearchBar(View view) {
        final EditText et = (EditText) view.findViewById(R.id.wkt_et_keyword);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. An empty box starts no search but
                // still consumes the action by returning true. Other actions return false, so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = et.getText().toString();
                    if (s != null && s.length() > 0) {
                        Intent itn = new Intent();
                        itn.setClass(getActivity(), CourseSearchActivity.class);
                        itn.putExtra("key", s);
                        getActivity().startActivity(itn);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * These hold the latest values from onScroll and are read when scrolling stops.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * First visible position at the previous stop, used to tell which way the last scroll went.
     */
    private int tempirstVisibleItem;
    // 停止滚动时，向上翻回则显示头部，向下翻且列表超出一屏则收起头部
    private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Example: if the list stopped at row 3 last time and now stops at row 0 or again
                // at row 3, the header is shown. If it now stops at row 7, the header is hidden,
                // but only when the list does not fit on one screen (visible count below total).
                if (tempirstVisibleItem >= firstVisibleItem) {
                    showHeaderView();
                } else {
                    if (visibleItemCount < totalItemCount) {

                        hideHeaderView();
                    }
                }
                tempirstVisibleItem = firstVisibleItem;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            SquareFragment.this.firstVisibleItem = firstVisibleItem;
            SquareFragment.this.totalItemCount = totalItemCount;
            SquareFragment.this.visibleItemCount = visibleItemCount;
        }
    };

    private void hideHeaderView() {
        // Animates through AnimHeight.setHeight from the current height down to 0 over 200 ms.
        // ObjectAnimator reads the start value from getHeight.
        ObjectAnimator anim = ObjectAnimator.ofInt(new AnimHeight(header), "height", 0).setDuration(200);
        anim.start();
    }

    private int header_height;

    private void showHeaderView() {
        // Grows the header back to header_height over 400 ms. If no draw has recorded a height
        // yet, header_height is 0, so this also collapses the header.
        ObjectAnimator anim = ObjectAnimator.ofInt(new AnimHeight(header), "height", header_height).setDuration(400);
        anim.start();
    }

    /**
     * Gives ObjectAnimator a "height" property. The animator finds setHeight and getHeight by
     * name, so renaming them stops the animation.
     */
    class AnimHeight {
        View view;

        public AnimHeight(View view) {
            super();
            this.view = view;
        }

        public void setHeight(int height) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Width is pinned to the current width so that only the height changes on each frame.
            layoutParams.width = view.getWidth();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
            view.invalidate();
        }

        public int getHeight() {
            return view.getHeight();
        }
    }


    public static class NewsPageFrag extends BaseFragment {

        public static final String EXTAR_IMGURL = "a";
        public static final String EXTAR_TEXT = "b";

        private CourseRecommend cr;

        void setCourseRecommend(CourseRecommend c) {
            this.cr = c;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.wkt_square_newspager, container, false);
            // Without a recommendation, the page is only the inflated layout, with no image and no
            // click handling.
            if (cr != null) {
                v.setOnClickListener(onclick);
                ImageView iv = (ImageView) v.findViewById(R.id.img);
                runOnUiThreadUpdateImageView(cr.getImgUrl(), iv);
            }
            return v;
        }

        private View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cr != null) {
                    // A course item opens the course detail screen by its id. A web item opens the
                    // link in an outside viewer, with the user id appended as mUid.
                    if (cr.getType() == CourseRecommend.TYPE_COURSE) { //课程
                        ToActivity.toCourseDetail(getActivity(), cr.getCourseId());
                    } else if (cr.getType() == CourseRecommend.TYPE_WEB) { //网页
                        try {
                            String url;
                            // Picks the joiner for mUid. A link that already has a query gets '&',
                            // so page?x=1 becomes page?x=1&mUid=7; otherwise '?' starts the query.
                            if (cr.getLinkUrl().indexOf("?") != -1) {
                                url = cr.getLinkUrl() + "&mUid=" + StuApp.getUserDataHolder().getId();
                            } else {
                                url = cr.getLinkUrl() + "?mUid=" + StuApp.getUserDataHolder().getId();
                            }
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(viewIntent);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                    }
                }
            }
        };

    }


}
