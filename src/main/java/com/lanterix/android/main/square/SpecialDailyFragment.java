/*
 * Lists an album's log entries and opens one in a detail page when it is tapped. initExtra reads
 * the album id (default 1) from the host intent, and getListData fetches one page of entries.
 * getItemView binds each entry to a recycled row, and onItemClicked reads the entry back from that
 * row to build the detail intent. SquareFragment extends this class and swaps in its own data
 * source.
 */
package com.lanterix.android.main.square;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.main.BaseListFragment;
import com.lanterix.android.service.square.SquareService;
import com.lanterix.android.service.square.impl.SquareServiceImpl;
import com.lanterix.android.service.square.model.WwkInfo;
import com.lanterix.android.service.square.model.WwkList;

import java.util.List;

/**
 * 专辑日志项，在专辑介绍左边的动态页面
 */
public class SpecialDailyFragment extends BaseListFragment {
    private int id;
    
    @Override
    public void initExtra() {
        id = getActivity().getIntent().getIntExtra("id", 1);
    }
    
    @Override
    public List<?> getListData(int pageIndex) {
        SquareService cs = SquareServiceImpl.getInstance();
        WwkList ls = cs.getWwkList(id, pageIndex);
        // A null response yields null here instead of failing on getList().
        return ls == null ? null : ls.getList();
    }
    
    @Override
    public View getItemView(Object item, int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = getActivity().getLayoutInflater().inflate(R.layout.wkt_special_daily_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.wkt_special_daily_title);
            holder.img = (ImageView) convertView.findViewById(R.id.wkt_special_daily_img);
            holder.intro = (TextView) convertView.findViewById(R.id.wkt_special_daily_intro);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        WwkInfo wwk = (WwkInfo) item;
        // The entry is stored on the row under a separate key, the layout id, so that the click
        // handler can recover it. The plain tag stays the Holder used for recycling.
        convertView.setTag(R.layout.wkt_special_daily_item, wwk);
        holder.title.setText(wwk.getTitle());
        runOnUiThreadUpdateImageView(wwk.getBookCover(), holder.img);
        holder.intro.setText(wwk.getIntro());
        return convertView;
    }
    
    @Override
    public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // This is null when the clicked view has no stored entry, for example a row not built by
        // getItemView. In that case nothing opens.
        WwkInfo wwk = (WwkInfo) view.getTag(R.layout.wkt_special_daily_item);
        if (wwk != null) {
            Intent itn = new Intent();
            itn.putExtra("title", wwk.getTitle());
            itn.putExtra("url", wwk.getUrl());
            itn.setClass(getActivity(), SpecialDetailActivity.class);
            getActivity().startActivity(itn);
        }
    }
    
    static class Holder {
        ImageView img;
        TextView  title;
        TextView  intro;
    }
    
}
