package com.lanterix.android.app.eventbus;

/**
 * Marker event with no payload; only its type matters to subscribers.
 */
public class ExamFinishEvent {
    public ExamFinishEvent(){
        // No code needed here
    }
}
