/*
 * Shows an album's introduction as a web page, in a WebView that is the fragment's whole view.
 * Once the view exists, a background thread fetches page 1 of the album's list for the id in the
 * host intent (default 1). It takes the first entry and passes that entry's address back to the UI
 * thread to load. The host must be a SpecialActivity, because onCreateView casts to it.
 */
package com.lanterix.android.main.square;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.service.square.impl.SquareServiceImpl;
import com.lanterix.android.service.square.model.WwkInfo;
import com.lanterix.android.service.square.model.WwkList;

import java.util.List;

/**
 * 专辑介绍，以网页显示
 */
public class SpecialIntroFragment extends BaseFragment {
    private SpecialActivity act;
    private WebView wv;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = (SpecialActivity) getActivity();
        wv = new WebView(act);
        return wv;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final int id = act.getIntent().getIntExtra("id", 1);
        new Thread() {
            @Override
            public void run() {
                // This runs off the UI thread because it calls the service. If no entry comes
                // back, nothing is loaded and the page stays blank.
                final WwkInfo wwk = getWwkInfo(id);
                if(wwk !=  null){
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           showPage(wwk.getUrl());
                        }
                    });
                }
            }
        }.start();
    }
    
    private WwkInfo getWwkInfo(int id) {
        WwkInfo info = null;
        WwkList ls = SquareServiceImpl.getInstance().getWwkList(id, 1);
        if (ls != null) {
            List<WwkInfo> wwks = ls.getList();
            if (wwks != null && wwks.size() != 0)
                info = wwks.get(0);
        }
        return info;
    }
    
    private void showPage(String url) {
        if (url != null && wv != null) {
            wv.loadUrl(url);
        }
    }
    
}
