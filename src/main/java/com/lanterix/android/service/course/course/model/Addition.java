package com.lanterix.android.service.course.course.model;

/**
 * One option of an exercise.
 */
public class Addition {
    /**
     * The id an Answer records when this option is chosen.
     */
    private int id;
    private String description;//选项内容

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
