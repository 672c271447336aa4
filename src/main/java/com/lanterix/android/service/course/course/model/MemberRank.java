/*
 * Groups a ranking list with a total record count and a separate own-rank value, all stored as
 * given.
 */
package com.lanterix.android.service.course.course.model;

import java.util.List;

public class MemberRank {
    /**
     * Kept apart from rankings, so it need not equal the list's size.
     */
    private int recordCount;
    private List<MemberRankModel> rankings;
    private int myRanking;//我的排名

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public List<MemberRankModel> getRankings() {
        return rankings;
    }

    public void setRankings(List<MemberRankModel> rankings) {
        this.rankings = rankings;
    }

    public int getMyRanking() {
        return myRanking;
    }

    public void setMyRanking(int myRanking) {
        this.myRanking = myRanking;
    }

}
