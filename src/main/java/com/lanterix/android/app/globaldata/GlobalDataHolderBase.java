/*
 * Base for the holders: keeps the SharedPreferences that subclasses read, and wipes every key on
 * request.
 */
package com.lanterix.android.app.globaldata;

import android.content.SharedPreferences;

public abstract class GlobalDataHolderBase {

    protected SharedPreferences sp;

    public GlobalDataHolderBase(SharedPreferences sp) {
        this.sp = sp;
    }

    public void clearShaed() {
        sp.edit().clear().commit();
    }
}
