package com.lanterix.android.service.course.course.model;

/**
 * One answer entry: the option or exercise id and its value ("Y"/"N", option ids or text).
 */
public class Answer {
    private int id;
    /**
     * One string holds every form: "Y"/"N", option ids, or free text.
     */
    private String answer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
