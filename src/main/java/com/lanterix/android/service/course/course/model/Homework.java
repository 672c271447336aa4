/*
 * Maps one homework to a row of the ORMLite table "homework", keyed by its id column. Every field
 * except answer is a column, so answer is null on any homework loaded from the local table. The
 * fields are read through getters; ordno is the only field with a setter and has no getter, so it
 * is written here and read back only through table queries that sort on it.
 */
package com.lanterix.android.service.course.course.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Cached homework row. Local queries filter on the columns courseId and unit and sort by ordno.
 */
@DatabaseTable(tableName = "homework")
public class Homework {
    /**
     * id = true makes this the primary key of the table, so two stored homework rows can never
     * share an id.
     */
    @DatabaseField(id = true, dataType = DataType.INTEGER)
    private int id;
    @DatabaseField(dataType = DataType.INTEGER)
    private int courseId;
    @DatabaseField(dataType = DataType.INTEGER)
    private int unit;//章节
    @DatabaseField(dataType = DataType.INTEGER)
    private int ordno;//服务端列表中的顺序
    @DatabaseField(dataType = DataType.INTEGER)
    private int type;//作业类型
    @DatabaseField(dataType = DataType.STRING)
    private String title;
    @DatabaseField(dataType = DataType.STRING)
    private String startTime;
    @DatabaseField(dataType = DataType.STRING)
    private String endTime;
    @DatabaseField(dataType = DataType.INTEGER)
    private int finished;//是否完成
    @DatabaseField(dataType = DataType.INTEGER)
    private int overdue;//是否过期
    /**
     * LONG_STRING maps to a text column without the width limit ORMLite gives STRING, so long
     * descriptions fit.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String describe;//作业说明
    /**
     * Not a database column; only filled when the homework comes with the user's answers.
     */
    private List<Answer> answer;

    public int getId() {
        return id;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * Sets the position from the server list; it ends up in the ordno column that local queries
     * sort by.
     */
    public void setOrdno(int ordno) {
        this.ordno = ordno;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getFinished() {
        return finished;
    }

    public int getOverdue() {
        return overdue;
    }

    public String getDescribe() {
        return describe;
    }

    public List<Answer> getAnswer() {
        return answer;
    }
}
