/*
 * Minimal event object that carries one public message string set at construction.
 */
package com.lanterix.android.app.msgevent;

public class TestEvent {

    public TestEvent(String msg) {
        this.msg = msg;
    }
    public String msg;
}
