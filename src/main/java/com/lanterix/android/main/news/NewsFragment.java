/*
 * Backs the news list screen on top of SpecialDailyFragment: it supplies the list layout, fetches
 * each requested page of items from the NewsService singleton and sets the screen's title text. It
 * needs no extra setup.
 */
package com.lanterix.android.main.news;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.main.square.SpecialDailyFragment;
import com.lanterix.android.service.news.NewsService;
import com.lanterix.android.service.news.impl.NewsServiceImpl;

import java.util.List;

public class NewsFragment extends SpecialDailyFragment {

    @Override
    public int getLayoutResource() {
        return R.layout.wkt_news_list_fragment;
    }

    @Override
    public void initExtra() {

    }

    @Override
    public List<?> getListData(int page) {
        NewsService newsService=NewsServiceImpl.getInstance();
        // The page number goes to the service unchanged, and the list holds whatever the service
        // returns for it.
        return newsService.getInfoList(page);
    }

    @Override
    public void initViews(LayoutInflater inflater, View v) {

        ((TextView)v.findViewById(R.id.wkt_news_title)).setText("新闻资讯");


    }
}
