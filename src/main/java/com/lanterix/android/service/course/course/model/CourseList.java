package com.lanterix.android.service.course.course.model;

import java.util.List;

/**
 * One page of courses with the total count.
 */
public class CourseList {
    /**
     * Total across all pages, not the size of pageData.
     */
    private int recordCount;
    private List<CourseModel> pageData;

    public int getRecordCount() {
        return recordCount;
    }

    public List<CourseModel> getPageData() {
        return pageData;
    }
}
