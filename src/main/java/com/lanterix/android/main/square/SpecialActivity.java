/*
 * Shows an album screen with a title, a cover image from the "image" extra, and two tabs. The
 * "type" extra picks the left tab: 2 gives an introduction page, and any other value, including
 * the default 1, gives the album's log list. The right tab is always the course list. The
 * fragments in the tabs read their own extras, such as the album id, from this activity's intent.
 */
package com.lanterix.android.main.square;

import android.os.Bundle;
import android.widget.ImageView;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.widegt.TabView;
import com.lanterix.android.widegt.Titlebar;

/**
 * 专辑页面，有2种状态：专辑系列介绍，专辑日志
 */
public class SpecialActivity extends BaseActivity {
    private TabView tab;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wkt_square_special_main);
        
        String strTitle = getIntent().getStringExtra("title");
        String url = getIntent().getExtras().getString("image");
        int type = getIntent().getExtras().getInt("type", 1);
        
        Titlebar bar = (Titlebar) findViewById(R.id.bar);
        bar.getBackBtn(); //后退图标
        bar.setTitleName(strTitle);
        
        ImageView iv = (ImageView) findViewById(R.id.wkt_special_picture);
        runOnUiThreadUpdateImageView(url, iv);
        
        tab = (TabView) findViewById(R.id.tab);
        if (type == 2)
            tab.addTab(R.string.wkt_square_special_union, new SpecialIntroFragment());
        else
            tab.addTab(R.string.wkt_square_special_daily, new SpecialDailyFragment());
        tab.addTab(R.string.wkt_square_special_course, new SpecialCourseFragment());
        tab.show(getSupportFragmentManager());
        
    }
    
    /**
     * Renames tab 0, which is the left tab. It does nothing if called before onCreate has created
     * the tabs.
     */
    public void setLeftTabTitle(String title) {
        if (tab != null) {
            tab.setTabTitle(0, title);
        }
    }
    
}
