/*
 * Persists one training course id in the given SharedPreferences and commits on every set; when no
 * id is stored, the getter returns 695.
 */
package com.lanterix.android.app.globaldata;

import android.content.SharedPreferences;

public class CourseInfoDataHolder extends GlobalDataHolderBase {

    //培训课程id
    private String TRAINING_COURSE_ID = "training_course_id";
    private static SharedPreferences.Editor editor;

    public CourseInfoDataHolder(SharedPreferences sp) {
        super(sp);
        editor = sp.edit();
    }

    public int getTrainCourseId() {
        return sp.getInt(TRAINING_COURSE_ID, 695);
    }

    public void setTrainCourseId(int courseId) {
        editor.putInt(TRAINING_COURSE_ID, courseId);
        editor.commit();
    }
}
