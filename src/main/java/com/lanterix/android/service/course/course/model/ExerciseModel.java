/*
 * Holds one homework together with its list of exercises; both fields are only read through
 * getters, and nothing here fills or checks them.
 */
package com.lanterix.android.service.course.course.model;

import java.util.List;

/**
 * A homework with its exercises.
 */
public class ExerciseModel {
    private Homework homework;
    private List<Exercise> exercises;

    public Homework getHomework() {
        return homework;
    }

    public List<Exercise> getExercises() {
        return exercises;
    }
}
