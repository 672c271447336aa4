/*
 * Hands WeChat callbacks to the share SDK's parent onCreate, then closes at once without showing a
 * screen.
 */
package com.lanterix.android.wxapi;

import android.os.Bundle;

import com.baidu.sharesdk.weixin.WXEventHandlerActivity;

/**
 * 微信关键activity，操作管理sdk 对请求响应监听处理
 */
public class WXEntryActivity extends WXEventHandlerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();//直接結束
    }
}
