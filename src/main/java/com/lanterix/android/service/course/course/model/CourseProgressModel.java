/*
 * Persists, as one ORMLite row per course, which courseware, homework and exam ids have been
 * finished, each kept as a semicolon-joined string of ids. The finish methods append an id, the
 * has methods split the string and test whole items, and the count methods split and count. All
 * three read through getters that turn null into an empty string. These methods change only this
 * object's fields, so the row changes only when the object is written back.
 */
package com.lanterix.android.service.course.course.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

@DatabaseTable(tableName = "course_progress")
public class CourseProgressModel {
    /**
     * Passed to String.split as a regular expression; a semicolon has no special meaning there, so
     * it splits literally.
     */
    private static final String SPLIT_STR = ";";

    /**
     * generatedId lets ORMLite assign this key when the row is created, so a new object can leave
     * it at 0.
     */
    @DatabaseField(columnName = "_id", generatedId = true, dataType = DataType.INTEGER)
    private int id;


    @DatabaseField(columnName = "course_id", dataType = DataType.INTEGER)
    private int courseId;

    @DatabaseField(columnName = "courseware_finished", dataType = DataType.STRING, defaultValue = "")
    private String wareFinished;

    @DatabaseField(columnName = "homeworke_finished", dataType = DataType.STRING, defaultValue = "")
    private String homeworkeFinished;

    @DatabaseField(columnName = "exam_finished", dataType = DataType.STRING, defaultValue = "")
    private String examFinished;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getWareFinished() {
        // Mapping null to "" lets every split, count and append below treat a missing column value
        // as an empty list.
        return wareFinished == null ? "" : wareFinished;
    }

    public void setWareFinished(String wareFinished) {
        this.wareFinished = wareFinished;
    }

    public String getHomeworkeFinished() {
        return homeworkeFinished == null ? "" : homeworkeFinished;
    }

    public void setHomeworkeFinished(String homeworkeFinished) {
        this.homeworkeFinished = homeworkeFinished;
    }

    public String getExamFinished() {
        return examFinished == null ? "" : examFinished;
    }

    public void setExamFinished(String examFinished) {
        this.examFinished = examFinished;
    }

    /**
     * Counts the pieces between separators. For example, "3;7;9" gives 3, and "" gives 0.
     */
    public int getWareFinishedCount() {
        String[] arr = getWareFinished().split(SPLIT_STR);
        // The length test is needed because "".split(";") yields one empty element, which would
        // otherwise count as one finished item.
        return getWareFinished().length() == 0 ? 0 : arr.length;
    }

    public int getExamFinishedCount() {
        String[] arr = getExamFinished().split(SPLIT_STR);
        return getExamFinished().length() == 0 ? 0 : arr.length;
    }

    public int getHomeworkFinishedCount() {
        String[] arr = getHomeworkeFinished().split(SPLIT_STR);
        return getHomeworkeFinished().length() == 0 ? 0 : arr.length;
    }

    // compare whole ids, not substrings, so that id 1 does not match 12
    public boolean hasWareFinished(int wareId) {
        return Arrays.asList(getWareFinished().split(SPLIT_STR)).contains("" + wareId);
    }

    public boolean hasHomeworkFinished(int homeworkId) {
        return Arrays.asList(getHomeworkeFinished().split(SPLIT_STR)).contains("" + homeworkId);
    }

    public boolean hasExamFinished(int examId) {
        return Arrays.asList(getExamFinished().split(SPLIT_STR)).contains("" + examId);
    }


    /**
     * Appends without checking for duplicates, so finishing the same id twice stores it twice and
     * the count goes up by two. A null or empty field starts the list with the bare id.
     */
    public void finishWare(int wareId) {
        setWareFinished(getWareFinished().length() == 0 ? ("" + wareId) : (wareFinished + SPLIT_STR + wareId));
    }

    public void finishHomework(int homeworkId) {
        // The getter decides the branch, so a null field takes the first branch and the raw field
        // is read only when it is non-empty.
        setHomeworkeFinished(getHomeworkeFinished().length() == 0 ? ("" + homeworkId) : (homeworkeFinished + SPLIT_STR + homeworkId));
    }

    public void finishExam(int examId) {
        setExamFinished(getExamFinished().length() == 0 ? ("" + examId) : (examFinished + SPLIT_STR + examId));
    }
}
