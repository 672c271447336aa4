package com.lanterix.android.service.course.course.model;

import java.util.List;

/**
 * Course material list with the total count.
 */
public class ExamModel {
    private List<Exam> examinations;
    /**
     * Total number of materials as the server sends it, kept apart from the size of the
     * examinations list.
     */
    private int examinationCount;//资料总数

    public List<Exam> getExaminations() {
        return examinations;
    }

    public int getExaminationCount() {
        return examinationCount;
    }
}
