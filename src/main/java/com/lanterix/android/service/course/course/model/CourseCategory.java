package com.lanterix.android.service.course.course.model;

import java.util.List;

/**
 * Course category tree node. level is set by the client to the depth of the node.
 */
public class CourseCategory {
    private int id;
    private String title;//分类名
    /**
     * Not sent by the server. The client sets it to the node's depth.
     */
    private int level;//层级
    /**
     * The tree recurses through this list. A leaf has a null or empty list.
     */
    private List<CourseCategory> list;//子分类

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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<CourseCategory> getList() {
        return list;
    }
}
