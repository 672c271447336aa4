/*
 * Runs every post, register and unregister call on one Otto bus by queueing it on a single shared
 * Handler. Callers on any thread can use these methods, and the bus itself is only touched on the
 * Handler's thread. All three methods share that one queue, so calls run in the order they were
 * made: a receiver registered before a post is in place when that event is delivered.
 */
package com.lanterix.android.app.eventbus;

import android.os.Handler;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 事件总线提供者
 *
 */
public final class EventBusProvider {
    /**
     * ThreadEnforcer.MAIN makes Otto reject calls made off the main thread, which is why each
     * access below goes through MAIN_HANDLER.
     */
    private static final Bus BUS_MAIN = new Bus(ThreadEnforcer.MAIN);
    private static final Handler MAIN_HANDLER = new Handler();

    /**
     * 发送一个事件到总线
     * @param event Object
     */
    public static void post(final Object event) {
        if (event != null) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BUS_MAIN.post(event);
                    } catch (Exception ignore) {
                        //no code needed here
                    }
                }
            });
        }
    }

    /**
     * 注册一个事件接受回调
     * @param receiver Object
     */
    public static void register(final Object receiver) {
        if (null != receiver) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BUS_MAIN.register(receiver);
                    } catch (Exception ignore) {
                    //no code needed here
                    }
                }
            });
        }
    }

    /**
     * 反注册一个事件接受回调
     * @param receiver Object
     */
    public static void unregister(final Object receiver) {
        if (null != receiver) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unregistering is queued too, so an event posted just before this call
                        // can still reach the receiver.
                        BUS_MAIN.unregister(receiver);
                    } catch (Exception ignore) {
                        //no code needed here
                    }
                }
            });
        }
    }
}
