/*
 * Holds the outcome of one submitted homework: scores, counts, rates, times, the ids of the
 * neighbouring homework and a list of friends. Every value except message comes in when the object
 * is built and is only read afterwards. endTime is public and has no getter, so it is read as a
 * field.
 */
package com.lanterix.android.service.course.course.model;

import com.lanterix.android.app.model.User;

import java.util.List;

/**
 * Result of a submitted homework. message is set by the client only, when no result came back.
 */
public class HomeworkResult {
    private int nextHomeworkId;//下一个作业（0为没有）
    private int previousHomeworkId;//上一个作业（0为没有）
    private int overdue;//是否过期
    private String startTime;
    public String endTime;
    private int realScore;//实际得分
    private int maxScore;//最高得分
    private int score;//作业得分
    private int correctCount;//答对题数
    /**
     * Together with correctCount it gives the number of wrong answers; for example, 10 exercises
     * and 7 correct leave 3 wrong.
     */
    private int exerciseCount;//总题数
    private int scoringAverage;//得分率
    private int finishedAverage;//完成率
    private String submitTime;//提交时间
    /**
     * Users from the app model; nothing here fills the list, so it stays null unless the data
     * brings it.
     */
    private List<User> friends;
    private String message;

    public int getNextHomeworkId() {
        return nextHomeworkId;
    }

    public int getPreviousHomeworkId() {
        return previousHomeworkId;
    }

    public int getOverdue() {
        return overdue;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getRealScore() {
        return realScore;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public int getScore() {
        return score;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getExerciseCount() {
        return exerciseCount;
    }

    public int getScoringAverage() {
        return scoringAverage;
    }

    public int getFinishedAverage() {
        return finishedAverage;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public List<User> getFriends() {
        return friends;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The only setter in the class, used for the text shown in place of a result.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
