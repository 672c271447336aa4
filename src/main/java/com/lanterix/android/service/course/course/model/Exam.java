/*
 * ORMLite row in table exam that caches one piece of course material: its course and unit, sort
 * number, title, file format, size, version and download address. id is the primary key, so
 * createOrUpdate replaces the row with the same id. The class offers getters only.
 */
package com.lanterix.android.service.course.course.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached course material row. Local queries filter on the columns courseId and unit and sort by
 * unit or ordno.
 */
@DatabaseTable(tableName = "exam")
public class Exam {
    /**
     * Field names also serve as column names, so renaming a field changes the column that
     * string-based queries refer to.
     */
    @DatabaseField(id = true, dataType = DataType.INTEGER)
    private int id;
    @DatabaseField(dataType = DataType.INTEGER)
    private int courseId;
    @DatabaseField(dataType = DataType.INTEGER)
    private int unit;//章节
    /**
     * Has no getter; queries sort on it by its column name.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int ordno;//排序号
    @DatabaseField(dataType = DataType.STRING)
    private String title;
    @DatabaseField(dataType = DataType.STRING)
    private String format;//文件格式
    /**
     * As an int, the byte count tops out at 2147483647, about 2 GB.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int size;//文件大小（字节）
    @DatabaseField(dataType = DataType.INTEGER)
    private int version;
    @DatabaseField(dataType = DataType.STRING)
    private String url;//下载地址

    public int getId() {
        return id;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getUnit() {
        return unit;
    }

    public String getTitle() {
        return title;
    }

    public String getFormat() {
        return format;
    }

    public int getSize() {
        return size;
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
