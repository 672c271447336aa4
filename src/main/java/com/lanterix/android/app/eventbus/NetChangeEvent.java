/*
 * Event holding two flags, fixed in the constructor, that tell subscribers whether the connection
 * is Wi-Fi, mobile, or neither when both are false.
 */
package com.lanterix.android.app.eventbus;

/**
 * 网络状态改变的时候发送该事件
 */
public class NetChangeEvent {
    private boolean isUsingWIFI = false; // 网络是否为WiFi
    private boolean isUsingMobile = false; // 网络是否为移动网络

    public NetChangeEvent(boolean isUsingWiFi, boolean isUsingMobile){
        this.isUsingWIFI = isUsingWiFi;
        this.isUsingMobile = isUsingMobile;
    }

    public boolean isUsingWIFI(){return isUsingWIFI;}

    public boolean isUsingMobile(){return isUsingMobile;}
}
