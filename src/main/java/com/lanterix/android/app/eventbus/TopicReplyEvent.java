package com.lanterix.android.app.eventbus;

/**
 * 回复话题的时候发布此事件
 */
public class TopicReplyEvent {
    /**
     * Marker event with no payload.
     */
    public TopicReplyEvent(){
        //no code needed here
    }
}
