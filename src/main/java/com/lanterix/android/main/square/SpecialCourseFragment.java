/*
 * Lists an album's courses by reusing CourseFragment and changing only where the data comes from.
 * initExtra reads the album id from the host activity's intent, with a default of 1, and
 * getListData asks the square service for that album's courses one page at a time.
 */
package com.lanterix.android.main.square;

import com.lanterix.android.main.course.CourseFragment;
import com.lanterix.android.service.square.SquareService;
import com.lanterix.android.service.square.impl.SquareServiceImpl;

import java.util.List;

/**
 * 专辑课程列表页
 */
public class SpecialCourseFragment extends CourseFragment {
    
    private int id;
    
    @Override
    public int getLayoutResource() {
        return 0;
    }
    
    @Override
    public void initExtra() {
        id = getActivity().getIntent().getIntExtra("id", 1);
    }
    
    @Override
    public List<?> getListData(int pageIndex) {
        SquareService cs = SquareServiceImpl.getInstance();
        return cs.getWwkCourse(id, pageIndex);
    }
    
}
