/*
 * Carries one course's display data as plain fields: title, cover, description, teacher info,
 * category, role, many counts and flags, and counters filled in only for display. Each field has a
 * getter and setter with no checks. The one derived value is the open-type label, looked up from a
 * fixed array by the stored index. The teachers list is kept and returned as the same reference,
 * so a caller's changes to it show up here.
 */
package com.lanterix.android.service.course.course.model;

import com.lanterix.android.app.model.User;

import java.util.List;

public class CourseModel {
    private int id;
    private String title;//课程名
    private String bookCover; //封面
    private String description;//简介
    private String teacherName;//教师
    private int unitCount; //单元数量
    private int wareCount;//课件总数
    private int wareProgress;//课件浏览数
    private int studentCount;//学生人数
    private int commentStar;//评论星级
    private int topicCount; //话题数
    private int homeworkCount; //作业总数
    private int selected;
    private int categoryId; //课程分类ID
    private String categoryName;//课程分类名
    private int courseRole;//课程角色

    /**
     * Held apart from teacherName and teacherDesc; nothing in this class keeps the list and those
     * strings in step, and it stays null until set.
     */
    private List<User> teachers; //教师列表
    private int openType; //下标对应 openTypeString
    private int examCount; //考试数量
    /**
     * Like hazNew and selected, this int is only stored and returned; no method here tests its
     * value.
     */
    private int canCommentStar; //当前用户对此课程是否可评分
    private int hazNew;//是否有更新
    private String teacherDesc;//老师职称

    //仅用于显示
    private int coursewareFinishedCount;//已完成课时
    private int homeworkFinishedCount;//已完成作业
    /**
     * Stored as given, not computed from homeworkFinishedCount and homeworkCount, so whoever fills
     * these fields must keep them consistent.
     */
    private int homeworkProgress;//作业完成进度
    private int examFinishedCount;//已完成考试

    /**
     * Like the fields above, a plain counter set from outside; no method here changes it.
     */
    private int downloadCount;//已缓存文件数


    /**
     * Position in this array is the openType code: code 0 takes the first label and code 4 the
     * last, and its length of five bounds the lookup below.
     */
    private static final String[] openTypeString = {
            "必选课程", "授权课程", "公开课程", "创建课程", "编辑课程"
    };


    public String getTeacherDesc() {
        return teacherDesc;
    }

    public void setTeacherDesc(String teacherDesc) {
        this.teacherDesc = teacherDesc;
    }

    public int getCanCommentStar() {
        return canCommentStar;
    }

    public void setCanCommentStar(int canCommentStar) {
        this.canCommentStar = canCommentStar;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public int getWareCount() {
        return wareCount;
    }

    public void setWareCount(int wareCount) {
        this.wareCount = wareCount;
    }

    public int getWareProgress() {
        return wareProgress;
    }

    public void setWareProgress(int wareProgress) {
        this.wareProgress = wareProgress;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getCommentStar() {
        return commentStar;
    }

    public void setCommentStar(int commentStar) {
        this.commentStar = commentStar;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getHomeworkCount() {
        return homeworkCount;
    }

    public void setHomeworkCount(int homeworkCount) {
        this.homeworkCount = homeworkCount;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCourseRole() {
        return courseRole;
    }

    public void setCourseRole(int courseRole) {
        this.courseRole = courseRole;
    }

    public int getOpenType() {
        return openType;
    }

    public String getOpenTypeToString() {
        // Guards both ends so an unknown code gives an empty string instead of an exception:
        // openType 2 returns the third label, while -1 or 5 fail the range test and return "".
        return (openType > -1 && openType < openTypeString.length) ? openTypeString[openType] : "";
    }

    /**
     * Any int is accepted and kept as is; an out-of-range code only shows up later as an empty
     * label.
     */
    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public int getExamCount() {
        return examCount;
    }

    public void setExamCount(int examCount) {
        this.examCount = examCount;
    }

    public int getHazNew() {
        return hazNew;
    }

    public void setHazNew(int hazNew) {
        this.hazNew = hazNew;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getCoursewareFinishedCount() {
        return coursewareFinishedCount;
    }

    public void setCoursewareFinishedCount(int coursewareFinishedCount) {
        this.coursewareFinishedCount = coursewareFinishedCount;
    }

    public int getHomeworkFinishedCount() {
        return homeworkFinishedCount;
    }

    public void setHomeworkFinishedCount(int homeworkFinishedCount) {
        this.homeworkFinishedCount = homeworkFinishedCount;
    }

    public int getHomeworkProgress() {
        return homeworkProgress;
    }

    public void setHomeworkProgress(int homeworkProgress) {
        this.homeworkProgress = homeworkProgress;
    }

    public int getExamFinishedCount() {
        return examFinishedCount;
    }

    public void setExamFinishedCount(int examFinishedCount) {
        this.examFinishedCount = examFinishedCount;
    }

    /**
     * Returns the stored reference itself, or null when setTeachers was never called, so callers
     * should check before iterating.
     */
    public List<User> getTeachers() {
        return teachers;
    }
    /**
     * Keeps the caller's list without copying, so later edits to that list are visible through
     * getTeachers.
     */
    public void setTeachers(List<User> teachers) {
        this.teachers = teachers;
    }
}
