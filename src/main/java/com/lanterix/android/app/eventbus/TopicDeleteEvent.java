package com.lanterix.android.app.eventbus;

/**
 * 删除话题的时候，发送该事件
 */
public class TopicDeleteEvent {
    /**
     * Marker event with no payload.
     */
    public TopicDeleteEvent(){
        // no code needed here
    }
}
