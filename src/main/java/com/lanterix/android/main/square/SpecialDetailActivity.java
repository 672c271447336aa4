/*
 * Shows one album log entry as a web page. The title bar shows the "title" extra and the WebView
 * loads the "url" extra; SpecialDailyFragment sets both from the tapped entry. Unlike
 * SignupActivity, this screen sets no cookies and does not turn on JavaScript.
 */
package com.lanterix.android.main.square;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.widegt.Titlebar;

public class SpecialDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wkt_special_daily_detail);
        
        String title = getIntent().getExtras().getString("title");
        String url = getIntent().getExtras().getString("url");
        
        Titlebar bar = (Titlebar) findViewById(R.id.bar);
        bar.getBackBtn();
        bar.setTitleName(title);
        
        bar.setTitleName(title);
        WebView webView = (WebView) findViewById(R.id.wkt_special_detail_content);
        webView.loadUrl(url);
        
    }
}
