package com.lanterix.android.service.course.course.model;

import com.lanterix.android.app.model.User;

/**
 * A course member with the rank and progress in the course.
 */
public class MemberRankModel extends User {
    /**
     * Both values are taken as the server sends them; progress is a percentage.
     */
    private int ranking;//排名
    private int progress;//进度（百分比）

    public int getRanking() {
        return ranking;
    }

    public int getProgress() {
        return progress;
    }
}
