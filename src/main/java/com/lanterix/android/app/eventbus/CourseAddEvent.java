package com.lanterix.android.app.eventbus;

/**
 * 课程添加事件通知
 */
public class CourseAddEvent {
    /**
     * Carries no data; subscribers react only to the event's type being posted.
     */
    public CourseAddEvent(){
        // No code needed here
    }
}
