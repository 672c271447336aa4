/*
 * Declares the data calls for the square screen: recommended courses, wwk categories, and two
 * paged queries. In each paged query, p is sent as the page query parameter, and the
 * implementation treats 1 as the first page.
 */
package com.lanterix.android.service.square;

import com.lanterix.android.service.course.course.model.CourseModel;
import com.lanterix.android.service.square.model.CourseRecommend;
import com.lanterix.android.service.square.model.WwkCategory;
import com.lanterix.android.service.square.model.WwkList;

import java.util.List;

public interface SquareService{
	public List<CourseRecommend> getCourseRecommend();
	public List<WwkCategory> getWwkCategories();
	public WwkList getWwkList(int category,int p);
	public List<CourseModel> getWwkCourse(int wwkc,int p);

}
