/*
 * Interface with a single accessor that returns an untyped receiver object.
 */
package com.lanterix.android.app.msgevent;

public interface ReceivePushMsg {
    public Object getReceiver();
}
