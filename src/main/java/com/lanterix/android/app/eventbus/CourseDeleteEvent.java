package com.lanterix.android.app.eventbus;

/**
 * 删除课程时发布该事件
 */
public class CourseDeleteEvent {
    /**
     * Carries no data; its arrival alone tells subscribers a course was removed.
     */
    public CourseDeleteEvent(){
        //no code needed here
    }
}
