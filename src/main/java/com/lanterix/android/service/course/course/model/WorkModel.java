/*
 * Tracks one answered question: its type, the picked ids and the correct ids, both kept as
 * comma-joined strings, plus index, score and correctness fields set from outside. Multiple-choice
 * questions grow or shrink their selection id by id, while other types replace it whole. Nothing
 * here compares selection with answer, so isCorrect and scoreAmount hold whatever the caller sets.
 */
package com.lanterix.android.service.course.course.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorkModel {
    /**
     * Starts as "" rather than null so the splitting and appending below never meet a null field.
     */
    private String selectedId = "";//用户选择ID
    private String answerId ="";//正确答案ID

    private boolean isCorrect;//是否正确
    private int index;
    private int groupIndex;//组Index
    private int scoreAmount;//结果分值
    private HeadingType headingType;//题型
    private Answer answer;
    private int id;
    private int version;//版本
    private int wareType;//课件类型

    public enum HeadingType {
        radio,
        check,
        judgment
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public int getScoreAmount() {
        return scoreAmount;
    }

    public void setScoreAmount(int scoreAmount) {
        this.scoreAmount = scoreAmount;
    }

    public String[] getSelectedId() {
        // An empty selection yields a one-element array holding "", not an empty array, so a
        // caller testing length sees 1.
        return selectedId.split(",");
    }

    public String getSelectedIdString() {
        return selectedId;
    }

    /**
     * @param selectedId  选定ID
     * @param isdel       是否是删除操作
     * @param headingType 题目的类型
     */
    public void setSelectedId(String selectedId, boolean isdel, HeadingType headingType) {
        // Null or empty input is ignored, so a non-check selection can't be cleared through this
        // method.
        if (selectedId == null || selectedId.length() == 0)
            return;
        if (headingType == HeadingType.check) {
            if (isdel) {
                // The id is removed as a whole list item with its comma. For example, "4,9" minus 4
                // gives "9".
                List<String> ids = new ArrayList<String>(Arrays.asList(this.selectedId.split(",")));
                // List.remove(Object) drops only the first equal item, so an id added twice stays
                // once after one delete.
                ids.remove(selectedId);
                this.selectedId = TextUtils.join(",", ids);
            } else {
                if (this.selectedId.length() > 0) {
                    // No duplicate check: adding 4 to "4" gives "4,4".
                    this.selectedId = this.selectedId + "," + selectedId;
                } else {
                    this.selectedId = selectedId;
                }
            }
        } else {
            this.selectedId = "" + selectedId;
        }
    }


    public String[] getAnswerId() {
        return answerId.split(",");
    }



    /**
     * Check questions append, so "2" then "5" gives "2,5", while other types replace the string.
     */
    public void setAnswerId(String answerId, HeadingType headingType) {
        if (answerId == null || answerId.length() == 0)
            return;
        if (headingType == HeadingType.check) {
            if (this.answerId.length() > 0) {
                this.answerId = this.answerId + "," + answerId;
            } else {
                this.answerId = answerId;
            }
        } else {

            this.answerId = "" + answerId;
        }
    }


    public void setHeadingType(HeadingType headingType) {
        this.headingType = headingType;
    }

    public HeadingType getHeadingType() {
        return this.headingType;
    }

    /** Whether a multiple-choice question among these has a box ticked. */
    public static boolean anyChecked(List<WorkModel> models) {
        // Stops at the first match; an empty list returns false, and each item's type comes from
        // the model itself.
        for (WorkModel m : models)
            if (m.getHeadingType() == HeadingType.check && m.getSelectedIdString().length() > 0)
                return true;
        return false;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    public void setWareType(int wareType) {
        this.wareType = wareType;
    }

    public int getWareType() {
        return this.wareType;
    }

    public Answer getAnswer() {
        // Created on first call with the id held at that moment; a later setId changes only this
        // model, not the Answer already made.
        if (answer == null) {
            answer = new Answer();
            answer.setId(this.id);
        }
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }
}
