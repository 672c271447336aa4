package com.lanterix.android.service.course.course.model;

import java.util.List;

/**
 * Homework list of a course with the user's progress and the homework count.
 */
public class HomeworkModel {
    /**
     * homeworkCount is the server's total and is not derived from this list.
     */
    private List<Homework> homeworks;
    private int homeworkProgress;//作业完成进度
    private int homeworkCount;//作业总数
    private int userType;//用户类型（1为管理者）

    public List<Homework> getHomeworks() {
        return homeworks;
    }

    public int getHomeworkProgress() {
        return homeworkProgress;
    }

    public int getHomeworkCount() {
        return homeworkCount;
    }

    public int getUserType() {
        return userType;
    }
}
