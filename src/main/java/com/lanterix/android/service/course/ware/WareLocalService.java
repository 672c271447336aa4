package com.lanterix.android.service.course.ware;

import com.lanterix.android.service.course.ware.model.FrameLocal;
import com.lanterix.android.service.course.ware.model.WareLocalModel;

import java.util.List;

/**
 * 与课件本地缓存相关的操作
 *
 */
public interface WareLocalService {
	/**
	 * 获得某个课件的帧列表
	 * @param courseId
	 * @param wareId
	 * @return 课件帧列表
	 */
	public List<FrameLocal> queryFrame(int courseId, int wareId);

	/**
	 * 获取某个课程下所有课件的本地缓存信息
	 * @param courseId
	 * @return 课件缓存列表
	 */
	public List<WareLocalModel> query(int courseId);
	
	/**
	 * 某个课件的本地缓存信息
	 * @param courseId
	 * @param wareId
	 * @return 课件缓存信息
	 */
	public WareLocalModel query(int courseId, int wareId);
	
	/**
	 * 设置阅读次数
	 * @param courseId
	 * @param wareId
	 * @param readCount 阅读次数
	 * @return true成功 false失败
	 */
	public boolean setReadCount(int courseId, int wareId, int readCount);
	
	/**
	 * 插入或更新课件帧JSON到本地
	 * @param wld
	 * @return true为成功，false为失败
	 */
	public boolean insertOrUpdate(WareLocalModel wld);
	
	/**
	 * 删除某个课程的所有课件
	 * @param courseId
	 * @return true为成功，false为失败
	 */
	public boolean delete(int courseId);
	
	/**
	 * 删除某个课件
	 * @param courseId 课程ID			
	 * @param wareId 课件ID
	 * @return boolean true成功 false失败
	 */
	public boolean delete(int courseId, int wareId);
}
