/*
 * Shows a sign-up web page in a WebView and hands the signed-in user's token and id to the page as
 * cookies. onCreate builds the address from a fixed base plus the "url" extra, puts the "title"
 * extra in the title bar, and makes the back button step back through the page history before
 * leaving. synCookies runs before loadUrl so that the first request already carries both cookies.
 */
package com.lanterix.android.main.personal.signup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.globaldata.UserInfoDataHolder;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.widegt.Titlebar;

/**
 * 报名系统页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class SignupActivity extends BaseActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wkt_webview);
        String title = getIntent().getExtras().getString("title");
        // The extra becomes the fragment part of the address: the extra "list" sent by
        // SquareFragment ends the address with "#list".
        String url = "http://portal.example/res/html/xindex.htm#" + getIntent().getExtras().getString("url");
        
        Titlebar bar = (Titlebar) findViewById(R.id.bar);
        ImageButton backBtn = bar.getBackBtn();
        bar.setTitleName(title);
        
        bar.setTitleName(title);
        
        final WebView webView = (WebView) findViewById(R.id.wkt_webview);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first walks the WebView's own history. The keyboard is hidden and the
                // screen is closed only when no earlier page remains.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    InputMethodUtil.hideInputMethod(SignupActivity.this, v);
                    SignupActivity.this.finish();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        synCookies(this, url);
        webView.loadUrl(url);
       
        
    }
    /**
     * 同步验证信息
     * @param context
     * @param url 你要登入的网页地址
     */
    private void synCookies(Context context, String url) {
        // Both cookies are set for the same address that is then loaded.
        // CookieSyncManager.createInstance must run before getInstance().sync(), and sync pushes
        // the cookies to storage.
        UserInfoDataHolder user = StuApp.getUserDataHolder();
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "token=" + user.getToken());
        cookieManager.setCookie(url, "uid=" + user.getId());
        CookieSyncManager.getInstance().sync();
    }
}
