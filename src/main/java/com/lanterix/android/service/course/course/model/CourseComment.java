/*
 * Holds one course comment's star rating and support count as plain ints with no range checks, and
 * returns exactly what the setters stored.
 */
package com.lanterix.android.service.course.course.model;

public class CourseComment {
    private int commentStar; //用户评分
    private int supportCount;//点赞人数

    public int getCommentStar() {
        return commentStar;
    }

    public void setCommentStar(int commentStar) {
        this.commentStar = commentStar;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }
}
