/*
 * Stand-in for the share SDK's WeChat callback activity (WeChat cannot be had here):
 * a plain Activity that the app's WXEntryActivity extends.
 */
package com.baidu.sharesdk.weixin;

import android.app.Activity;

public class WXEventHandlerActivity extends Activity {
}
