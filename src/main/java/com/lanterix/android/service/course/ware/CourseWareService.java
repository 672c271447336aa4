package com.lanterix.android.service.course.ware;

import com.lanterix.android.service.course.course.model.Unit;
import com.lanterix.android.service.course.ware.model.CourseWareModel;
import com.lanterix.android.service.course.ware.model.ExerModel;
import com.lanterix.android.service.course.ware.model.ExerResult;
import com.lanterix.android.service.course.ware.model.FrameInfo;
import com.lanterix.android.service.course.ware.model.Praise;

import java.util.List;

/**
 * Service for courseware lists, frames, exercises, praise and usage tracking.
 */
public interface CourseWareService {
	
	/**
	 * 根据课程ID获取其所有课件, 该接口会一次性取出该课程所有课件并暂存到本地, 再根据分页参数返回
	 * @param rootCourseId 课程ID
	 * @param page 想要显示的页码(从1开始)
	 * @param pageSize 一页多少条数据
	 * @param unitId 想要显示的章节ID(-1表示取全部章节)
	 * @return 分页后的数据
	 */
	public CourseWareModel getCourseWare(int rootCourseId, int page, int pageSize, int unitId);
	
	/**
	 * 取课程的章节列表, 章节在getCourseWare方法中生成, 应先调用该方法
	 * @return 课程的所有章节
	 */
	public List<Unit> getUnits();
	
	/**
	 * 根据课件ID获取其课件帧列表
	 * @param courseWareId 课件ID
	 * @return 课件帧列表
	 */
	public List<FrameInfo> getFrameInfo(int courseWareId);
	
	/**
	 * 获取训练数据
	 * @param courseId 课程Id
	 * @param courseWareId 课件Id
	 * @return 训练数据
	 */
	public ExerModel getExers(int courseId, int courseWareId);
	
	/**
	 * 提交习题结果
	 * @param courseId
	 * @param courseWareId
	 * @param correct 正确个数
	 * @param score 总得分
	 * @param type 习题类型
	 * @return 处理结果
	 */
	public ExerResult submitExer(int courseId, int courseWareId, int correct, int score, int type);

	/**
	 * 查看习题结果
	 * @param courseId
	 * @param courseWareId
	 * @return 查看结果
	 */
	public ExerResult checkExer(int courseId, int courseWareId);
	
	/**
	 * 从服务器删除答题记录
	 * @param courseId
	 * @param courseWareId
	 * @param type 习题类型
	 */
	public void deleteExer(int courseId, int courseWareId, int type);
	/**
	 * 跟踪课件下载
	 * @param courseId
	 * @param courseWareId
	 */
	public void traceCoursewareDownload(int courseId, int courseWareId);
	
	/**
	 * 跟踪课件打开
	 * @param courseId
	 * @param courseWareId
	 */
	public void traceCoursewareOpen(int courseId, int courseWareId);
	
	/**
	 * 点赞
	 * @param courseId
	 * @param courseWareId
	 * @return 点赞结果
	 */
	public Praise praise(int courseId, int courseWareId);
}
