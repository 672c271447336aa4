/*
 * Watches connectivity broadcasts and detects a switch from Wi-Fi to mobile-only data. On that
 * switch it posts a NetChangeEvent through EventBusProvider and shows a toast. A repeat within 3
 * seconds of the previous switch is suppressed. lastNetType is refreshed on every broadcast so the
 * next one can compare against it.
 */
package com.lanterix.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanterix.android.app.eventbus.EventBusProvider;
import com.lanterix.android.app.eventbus.NetChangeEvent;

public class NetWorkChangeReceiver extends BroadcastReceiver {

    /**
     * 网络状态:-1 -> 无网络 ,0 -> 移动网络,1 -> WiFi
     */
    private int lastNetType;

    /**
     * Time of the last Wi-Fi-to-mobile switch. It is updated even when the event is suppressed, so
     * switches at 0 s, 2 s and 4 s post only once, because 4 - 2 is not more than 3000 ms.
     */
    private long lastEventTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            boolean isWIFI = false;
            boolean isMobile = false;
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isWIFI = (ni == null ? isWIFI : ni.isConnected());
            ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            isMobile = (ni == null ? isMobile : ni.isConnected());
            if(lastNetType == 1 && !isWIFI && isMobile){
                if(System.currentTimeMillis() - lastEventTime > 3000){
                    EventBusProvider.post(new NetChangeEvent(isWIFI, isMobile));
                    Toast.makeText(context,"你正在使用流量",Toast.LENGTH_SHORT).show();
                }

                lastEventTime = System.currentTimeMillis();
            }
            // Wi-Fi takes precedence when both networks are connected. The field starts at 0
            // (mobile), so the first broadcast can never trigger the event.
            lastNetType = isWIFI ? 1 : (isMobile ? 0 : -1);
        }
    }
}
