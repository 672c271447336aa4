package com.lanterix.android.service.course.course.model;

/**
 * One chapter entry of a unit filter: -1 is "all", 0 is "general" and n is chapter n.
 */
public class Unit {
    private int id;
    private String name;

    /**
     * There are no getters or setters, so both fields stay fixed after construction.
     */
    public Unit(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
